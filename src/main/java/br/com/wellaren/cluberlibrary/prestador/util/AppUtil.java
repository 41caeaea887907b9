/*
 * Static helpers for the provider app: locale-aware number and date formatting, server clock and
 * time-zone correction, map geometry, and Android intents for maps, browser, dialer, settings and
 * web views. They also cover dialogs and pickers bound to EditText fields, device info and an
 * encrypted payload holder. Most parse and format helpers follow one pattern: a public overload
 * builds a DecimalFormat or SimpleDateFormat and hands it to a private worker that returns null
 * instead of throwing. The pickers read an EditText with the same default-locale patterns they
 * later write back, so field text round-trips. Server-time and map-choice helpers read values from
 * the app SharedPreferences.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.fragment.MyDatePickerDialog;
import br.com.wellaren.cluberlibrary.prestador.interfaces.TextFinishCallback;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.WebViewActivity;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Holds only static methods and one nested class; apart from the log tag it keeps no state between
 * calls, and the static initializer loads the native library before any method can run.
 */
public class AppUtil
{
    /**
     * Tag for the LogUtil warnings and errors written when a parse, format or PendingIntent send
     * fails.
     */
    private static final String TAG = AppUtil.class.getSimpleName();

    //region Number

    public static String formatDecimal(double d)
    {
        // Default-locale number format, so separators follow the device: in a locale with dot
        // grouping and comma decimals, 1234.5 becomes 1.234,50. Setting both minimum and maximum
        // to 2 always prints exactly two decimals.
        DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getNumberInstance();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        return formatDecimal(d, decimalFormat);
    }

    /**
     * Prints exactly decDigits decimals; DecimalFormat rounds half-even by default, so with 1
     * digit 0.25 gives 0.2 and 0.75 gives 0.8 in a dot-decimal locale.
     */
    public static String formatDecimal(double d, int decDigits)
    {
        DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getNumberInstance();
        decimalFormat.setMaximumFractionDigits(decDigits);
        decimalFormat.setMinimumFractionDigits(decDigits);

        return formatDecimal(d, decimalFormat);
    }

    /**
     * Lets the fraction length vary between the bounds: with min 0 and max 2, 5.0 prints as 5 and
     * 5.257 as 5.26.
     */
    public static String formatDecimal(double value, int minDecimalDigits, int maxDecimalDigits)
    {
        DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getNumberInstance();
        decimalFormat.setMaximumFractionDigits(maxDecimalDigits);
        decimalFormat.setMinimumFractionDigits(minDecimalDigits);

        return formatDecimal(value, decimalFormat);
    }

    /**
     * Shared by every public formatDecimal overload, which differ only in how they set the
     * fraction digits.
     */
    private static String formatDecimal(double d, DecimalFormat decimalFormat)
    {
        return decimalFormat.format(d);
    }

    /**
     * Returns null instead of throwing when the text does not start with a number or is null.
     * DecimalFormat.parse reads only the leading number and ignores what follows, so 12,5kg parses
     * as 12.5 in a comma-decimal locale.
     */
    private static Double parseDecimal(String d, DecimalFormat decimalFormat)
    {
        try
        {
            return decimalFormat.parse(d).doubleValue();
        }
        catch (ParseException e)
        {
            LogUtil.w(TAG, "ParseException: " + e.getMessage());
        }
        catch (NullPointerException e)
        {
            LogUtil.w(TAG, "NullPointerException: " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the device locale's separators, matching formatDecimal output, so a formatted value
     * parses back to the same number up to its shown decimals.
     */
    public static Double parseDecimal(String d)
    {
        DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getNumberInstance();

        return parseDecimal(d, decimalFormat);
    }

    /**
     * Two-place form of round(value, places); 1.005 gives 1.01 because the rounding works on the
     * decimal string.
     */
    public static double round(double value)
    {
        return round(value, 2);
    }

    /**
     * Builds the BigDecimal from the printed decimal string rather than the double, so 2.675
     * becomes 2.68, where the exact binary value just below 2.675 would give 2.67. HALF_UP sends
     * ties away from zero, so -1.005 becomes -1.01. A negative places value rounds to tens,
     * hundreds and so on: 125 with -1 gives 130.
     */
    public static double round(double value, int places)
    {
        BigDecimal bd = new BigDecimal(String.valueOf(value));

        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);

        return bd.doubleValue();
    }

    //endregion

    //region Date

    public static Date convertJsonToDateTime(String jsonDateTime)
    {
        try
        {
            // Keeps every digit and drops everything else, so a wrapped value such as
            // /Date(123456)/ yields 123456 milliseconds since the epoch. Signs are dropped and any
            // extra digits join the same number, so the input should carry only the millisecond
            // count.
            jsonDateTime = jsonDateTime.replaceAll("[^0-9]", "");

            long milliseconds = Long.parseLong(jsonDateTime);

            return new Date(milliseconds);
        }
        catch (NumberFormatException e)
        {
            // A string with no digits is left empty, which Long.parseLong rejects; the method then
            // returns null.
            LogUtil.w(TAG, "NumberFormatException: " + e.getMessage());
        }
        catch (NullPointerException e)
        {
            LogUtil.w(TAG, "NullPointerException: " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wraps the Date in a default-zone GregorianCalendar. A null date throws inside setTime and
     * comes back as null, which the pickers treat as a signal to start from the current time.
     */
    public static Calendar convertDateTimeToCalendar(Date dateTime)
    {
        try
        {
            Calendar calendar = new GregorianCalendar();

            calendar.setTime(dateTime);

            return calendar;
        }
        catch (NullPointerException e)
        {
            LogUtil.w(TAG, "NullPointerException: " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    //region Web format

    // Date

    public static String formatDateWeb(Date date)
    {
        // Fixed year-month-day order that ignores the device's date order, unlike the
        // short-pattern helpers below. Each call makes a new SimpleDateFormat because instances
        // are not thread-safe.
        return formatDate(date, new SimpleDateFormat("yyyy-MM-dd"));
    }

    public static Date parseDateWeb(String date)
    {
        // Returns null when the text does not begin with a matching date; anything after the day,
        // such as a time, is ignored.
        return parseDate(date, new SimpleDateFormat("yyyy-MM-dd"));
    }

    // DateTime

    public static String formatDateTimeWeb(Date date)
    {
        // Same fixed layout plus a 24-hour HH:mm:ss time, so 2 PM prints as 14:00:00.
        return formatDate(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The seconds field is required: text with only hours and minutes fails to parse and yields
     * null.
     */
    public static Date parseDateTimeWeb(String date)
    {
        return parseDate(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    //endregion

    //region Date Short Int 4 Year Digits

    public static String formatDate(Date date)
    {
        // Device short date pattern widened to a four-digit year, so parseDate reads the text
        // back.
        return formatDateTime(date, getPatternDateShort4YearDigit());
    }

    /**
     * Hours and minutes on a 24-hour clock; seconds and the date part are dropped.
     */
    public static String formatTime(Date date)
    {
        return formatDate(date, new SimpleDateFormat("HH:mm"));
    }

    /**
     * Because the pattern has four year letters, a two-digit year such as 05 is read literally as
     * year 5 rather than in the current century.
     */
    public static Date parseDate(String date)
    {
        return parseDateTime(date, getPatternDateShort4YearDigit());
    }

    //endregion

    //region DateTime Short Int 4 Year Digits

    public static String formatDateTime(Date date)
    {
        // Device short date-and-time pattern with a four-digit year; parseDateTime uses the same
        // pattern, so picker text round-trips.
        return formatDateTime(date, getPatternDateTimeShort4YearDigit());
    }

    /**
     * A malformed pattern throws IllegalArgumentException here, because the SimpleDateFormat is
     * built before the null-returning worker runs.
     */
    public static String formatDateTime(Date date, String pattern)
    {
        return formatDate(date, new SimpleDateFormat(pattern));
    }

    private static String getPatternDateShort4YearDigit()
    {
        // Takes the default locale's SHORT date pattern and widens a standalone two-letter year,
        // so dd/MM/yy becomes dd/MM/yyyy. The word boundaries keep the regex from touching a
        // pattern that already has yyyy. The cast relies on the locale's DateFormat being a
        // SimpleDateFormat.
        return ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT)).toPattern().replaceAll("\\byy\\b", "yyyy");
    }

    private static String getPatternDateTimeShort4YearDigit()
    {
        // Same widening for the combined short date and time pattern, so dd/MM/yy HH:mm becomes
        // dd/MM/yyyy HH:mm; the time part, including any AM/PM marker, comes from the locale.
        return ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toPattern().replaceAll("\\byy\\b", "yyyy");
    }

    /**
     * Reads text written by formatDateTime(Date); text holding only a date lacks the time part and
     * parses to null.
     */
    public static Date parseDateTime(String dateTime)
    {
        return parseDateTime(dateTime, getPatternDateTimeShort4YearDigit());
    }

    /**
     * Unparseable text gives null, but a malformed pattern throws, because the format is built
     * outside the try.
     */
    public static Date parseDateTime(String dateTime, String pattern)
    {
        return parseDate(dateTime, new SimpleDateFormat(pattern));
    }

    //endregion

    private static String formatDate(Date date, DateFormat dateFormat)
    {
        try
        {
            // Every format path ends here; a null date throws NullPointerException at getTime,
            // which is logged and turned into a null result.
            return dateFormat.format(date.getTime());
        }
        catch (NullPointerException e)
        {
            LogUtil.w(TAG, "NullPointerException: " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private static Date parseDate(String dateTime, DateFormat dateFormat)
    {
        try
        {
            // Every date parse path ends here. Only a matching prefix is needed; text that fails
            // at its start throws ParseException and null is returned.
            return dateFormat.parse(dateTime);
        }
        catch (ParseException e)
        {
            LogUtil.w(TAG, "ParseException: " + e.getMessage());
        }
        catch (NullPointerException e)
        {
            LogUtil.w(TAG, "NullPointerException: " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Current device time shifted forward by the stored server offset, with no time-zone step.
     */
    public static Date dateServerApp(Context context)
    {
        return dateServer(context, new Date(), false, false);
    }

    /**
     * Both flags set: the stored offset and the zone difference are both subtracted from the given
     * date.
     */
    public static Date dateServerWeb(Context context, Date date)
    {
        return dateServer(context, date, true, true);
    }

    /**
     * The Context overloads only fetch the app SharedPreferences and pass them to the version that
     * does the arithmetic.
     */
    public static Date dateServer(Context context, Date date, boolean convertFromWebserviceToApp, boolean convertFromServerToApp)
    {
        return dateServer(SharedPreferencesUtil.getAppSharedPreferences(context), date, convertFromWebserviceToApp, convertFromServerToApp);
    }

    public static Date dateServerApp(SharedPreferences appSharedPreferences)
    {
        return dateServer(appSharedPreferences, new Date(), false, false);
    }

    public static Date dateServerWeb(SharedPreferences appSharedPreferences, Date date)
    {
        return dateServer(appSharedPreferences, date, true, true);
    }

    /**
     * Shifts a date by SEGUNDOS_DIFERENCA_SERVIDOR seconds, then optionally by the
     * server-to-device zone difference in milliseconds. The first flag sets the direction of both
     * shifts: true subtracts and false adds. The second flag only turns the zone step on. A null
     * date stands for the current time.
     */
    public static Date dateServer(SharedPreferences appSharedPreferences, Date date, boolean convertFromWebserviceToApp, boolean convertFromServerToApp)
    {
        if (date == null)
        {
            date = new Date();
        }

        // A missing key reads as 0, so with nothing stored the date only moves by the zone step,
        // if that step is enabled.
        long secondDifferenceServer = appSharedPreferences.getLong("SEGUNDOS_DIFERENCA_SERVIDOR", 0);

        long dateMilliseconds;

        // With an offset of 30 and the first flag true, 10:00:30 becomes 10:00:00; with the flag
        // false, it becomes 10:01:00.
        if (convertFromWebserviceToApp)
        {
            dateMilliseconds = date.getTime() - (secondDifferenceServer * 1000);
        }
        else
        {
            dateMilliseconds = date.getTime() + (secondDifferenceServer * 1000);
        }

        // The zone correction uses the same direction as the offset step and is skipped entirely
        // when the second flag is false.
        if (convertFromServerToApp)
        {
            if (convertFromWebserviceToApp)
            {
                dateMilliseconds -= getDiferencaFusoServerApp(appSharedPreferences);
            }
            else
            {
                dateMilliseconds += getDiferencaFusoServerApp(appSharedPreferences);
            }
        }

        return new Date(dateMilliseconds);
    }

    /**
     * The server zone is stored as whole hours under FUSO_HORARIO_SERVIDOR, 0 if missing, so a
     * half-hour zone cannot be expressed here.
     */
    public static int getDiferencaFusoServerApp(SharedPreferences appSharedPreferences)
    {
        int jsonServerFuso = appSharedPreferences.getInt("FUSO_HORARIO_SERVIDOR", 0);

        return getDiferencaFusoServerApp(jsonServerFuso);
    }

    public static int getDiferencaFusoServerApp(int jsonServerFuso)
    {
        // Hours become milliseconds: -3 becomes -10800000. The int holds hour counts up to about
        // 596 before it overflows.
        int servidorFuso = jsonServerFuso * 60 * 60 * 1000; // Hora * Minuto * Segundo * Milisegundo

        Integer appFuso = getTimeZoneOffset();

        // Result is server minus device offset: server -3 with the device at UTC gives -10800000.
        // When the device has the same offset, or the offset lookup failed, the result is 0.
        if (appFuso != null && appFuso != servidorFuso)
            return servidorFuso - appFuso;

        return 0;
    }

    /**
     * Offset of the default zone at this instant in milliseconds, daylight saving included; null
     * only if the lookup throws.
     */
    public static Integer getTimeZoneOffset()
    {
        try
        {
            TimeZone timeZone = TimeZone.getDefault();

            return timeZone.getOffset(new Date().getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Every timeDif method computes start minus end, so the result is positive when start is
     * later. Integer division truncates toward zero: 119 seconds gives 1 minute and -119 gives -1.
     * Null arguments throw.
     */
    public static long timeDifInSeconds(Date start, Date end)
    {
        return (start.getTime() - end.getTime()) / 1000;
    }

    public static long timeDifInMinutes(Date start, Date end)
    {
        return (start.getTime() - end.getTime()) / 60000;
    }

    /**
     * Keeps the fraction: 90000 ms gives 1.5 minutes.
     */
    public static double timeDifInMinutesDouble(Date start, Date end)
    {
        return (double)(start.getTime() - end.getTime()) / 60000;
    }

    /**
     * Whole hours truncated toward zero: 7199 seconds give 1.
     */
    public static long timeDifInHours(Date start, Date end)
    {
        return (start.getTime() - end.getTime()) / 3600000;
    }

    /**
     * Opposite order from the timeDif methods: to minus from, counted in whole 24-hour blocks and
     * truncated toward zero, so 47 hours is 1 day. If either date is null, the result is 0 rather
     * than an exception.
     */
    public static int getDaysDifference(Date from, Date to)
    {
        if ((from != null) && (to != null))
            return (int)((to.getTime() - from.getTime()) / (1000 * 60 * 60 * 24));

        return 0;
    }

    //endregion

    //region String

    public static boolean isNumberValid(String s)
    {
        try
        {
            // Accepts comma-decimal text: every dot is removed as grouping and the comma becomes
            // the decimal point, so 1.234,5 is valid as 1234.5 and 1.5 is read as 15. Null input
            // ends in the generic catch and returns false.
            Double.parseDouble(replaceDecimalPoints(s));

            return true;
        }
        catch (NumberFormatException e) { }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Turns comma-decimal text into the form Double.parseDouble accepts: 1.234,56 becomes 1234.56.
     * Dot-decimal input loses its point, so 3.5 becomes 35.
     */
    public static String replaceDecimalPoints(String s)
    {
        return removeGroupPointsLocal(s).replace(',', '.');
    }

    /**
     * Swaps every dot for a comma without adding grouping: 1234.5 becomes 1234,5.
     */
    public static String replaceDecimalPointsToLocal(String s)
    {
        return s.replace('.', ',');
    }

    /**
     * Removes every dot wherever it sits, treating each one as a thousands separator.
     */
    public static String removeGroupPointsLocal(String s)
    {
        return s.replace(".", "");
    }

    //endregion

    //region Application

    public static void openApplication(Context context)
    {
        // Builds a launcher-style intent for NavigationActivity and fires it at once through a
        // PendingIntent instead of calling startActivity.
        Intent intent = new Intent(context, NavigationActivity.class);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_IMMUTABLE exists from API 23, and recent platforms require a mutability flag on
        // every PendingIntent, so it is added whenever available.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, flag);

        try
        {
            pi.send();
        }
        catch (PendingIntent.CanceledException e)
        {
            // A cancelled PendingIntent is only logged, and the app is not opened.
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * False only on low-RAM devices running API 29 or later; every other device reports true.
     */
    public static boolean isSystemAlertWindowEnabled(Context context)
    {
        return (!((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
    }

    /**
     * Before API 23 the overlay permission is granted at install, so true is returned without
     * asking Settings.
     */
    public static boolean canDrawOverlays(Context context)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(context) : true;
    }

    /**
     * Matches by fully qualified class name. From API 26 getRunningServices lists only the
     * caller's own services, which still covers checking one of this app's services.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses startService, which on API 26 and later throws IllegalStateException when the app is in
     * the background.
     */
    public static void startServiceIfNotRunning(Context context, Class<?> serviceClass)
    {
        if (!isMyServiceRunning(context, serviceClass))
        {
            context.startService(new Intent(context, serviceClass));
        }
    }

    /**
     * With requireAll true, both the GPS and network providers must be enabled; with false, either
     * one is enough.
     */
    public static boolean isGpsOn(Context context, boolean requireAll)
    {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if (requireAll)
        {
            if (isGpsOn(context, locationManager, LocationManager.GPS_PROVIDER) && isGpsOn(context, locationManager, LocationManager.NETWORK_PROVIDER))
                return true;
        }
        else
        {
            if (isGpsOn(context, locationManager, LocationManager.GPS_PROVIDER) || isGpsOn(context, locationManager, LocationManager.NETWORK_PROVIDER))
                return true;
        }

        return false;
    }

    /**
     * Looks the LocationManager up when null is passed, so callers may skip fetching it.
     */
    public static boolean isGpsOn(Context context, LocationManager locationManager, String locationProvider)
    {
        if (locationManager == null)
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(locationProvider);
    }

    public static String urlAdmin(Context context, @StringRes int urlPage)
    {
        return urlAdmin(context, SharedPreferencesUtil.getAppSharedPreferences(context), urlPage);
    }

    /**
     * Appends the page path from the string resource directly to the stored ADM_URL with no
     * separator; with no stored base URL, only the resource text is returned.
     */
    public static String urlAdmin(Context context, SharedPreferences appSharedPreferences,  @StringRes int urlPage)
    {
        return appSharedPreferences.getString("ADM_URL", "") + context.getString(urlPage);
    }

    /**
     * Failures such as a null url or no app to handle it are printed and do not propagate to the
     * caller.
     */
    public static void openWebPage(Context context, String url)
    {
        try
        {
            Uri webpage = Uri.parse(url);

            context.startActivity(new Intent(Intent.ACTION_VIEW, webpage));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void openWebView(Activity activity, String url)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("EXTRA_URL", url);

        activity.startActivity(intent);
    }

    /**
     * Sends an int as EXTRA_ACTION instead of an address; startActivity is used, so no result
     * comes back despite the parameter name.
     */
    public static void openWebView(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("EXTRA_ACTION", requestCode);

        activity.startActivity(intent);
    }

    /**
     * The result reaches the caller's onActivityResult under requestCode.
     */
    public static void openWebViewForResult(Activity activity, String url, boolean webapiPage, Serializable serializable, int requestCode)
    {
        activity.startActivityForResult(intentWebViewForResult(activity, url, webapiPage, serializable), requestCode);
    }

    /**
     * EXTRA_WEBAPI is always set, while EXTRA_OBJECT is attached only for a non-null object, so
     * the receiving side must allow it to be absent.
     */
    public static Intent intentWebViewForResult(Activity activity, String url, boolean webapiPage, Serializable serializable)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_WEBAPI", webapiPage);

        if (serializable != null)
            intent.putExtra("EXTRA_OBJECT", serializable);

        return intent;
    }

    /**
     * NEW_TASK opens the browser in its own task. There is no resolve check here, so a device with
     * no handler throws ActivityNotFoundException.
     */
    public static void openInBrowser(Activity activity, String redirectUrl)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));

        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(browserIntent);
    }

    /**
     * Rasterises a vector drawable at its intrinsic size into an ARGB bitmap for use as a map
     * icon. The bounds must be set before draw or nothing is painted. A drawable without an
     * intrinsic size reports -1, and createBitmap then throws.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResourceId)
    {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResourceId);

        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Decodes the encoded polyline format: each point is a signed delta from the previous one,
     * scaled by 100000 and stored in 5-bit chunks.
     */
    public static List<LatLng> decodePoly(String encodedString)
    {
        List<LatLng> latLngList = new ArrayList<>();

        int index = 0;
        int length = encodedString.length();
        int lat = 0;
        int lng = 0;

        while (index < length)
        {
            int b;
            int shift = 0;
            int result = 0;

            do
            {
                // Each char minus 63 gives a 6-bit value: the low 5 bits are data, and bit 0x20
                // says another chunk follows. Chunks arrive low-order first, hence the growing
                // shift. A string that ends mid-value throws StringIndexOutOfBoundsException.
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);

            // Zigzag sign: the low bit marks a negative value, so result 4 gives 2 and result 3
            // gives ~1, which is -2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));

            // Running sums: each pair is an offset from the previous point, so decoding must run
            // in order from the start of the string.
            lat += dlat;
            shift = 0;
            result = 0;

            do
            {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);

            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));

            lng += dlng;

            // Five decimal places: an accumulated 3850000 becomes 38.5 degrees.
            double latD = (double)lat / 100000;
            double lngD = (double)lng / 100000;

            LatLng p = new LatLng(latD, lngD);

            latLngList.add(p);
        }

        return latLngList;
    }

    /**
     * Each array entry is a "lat,lng" string, and fields after the second are ignored. A bad
     * number or missing comma throws, and no partial list is returned.
     */
    public static List<LatLng> decodePolyHere(JSONArray coordinates) throws Exception
    {
        List<LatLng> latLngList = new ArrayList<>();

        String  latLng;
        double  lat, lng;
        String  strArray[];

        for (int i = 0; i < coordinates.length(); i++)
        {
            latLng = coordinates.getString(i);

            strArray = latLng.split(",");

            lat = Double.parseDouble(strArray[0]);
            lng = Double.parseDouble(strArray[1]);

            latLngList.add(new LatLng(lat, lng));
        }

        return latLngList;
    }

    public static TextWatcher nextField(final EditText next, final int MAX)
    {
        return nextField(next, MAX, null, null);
    }

    /**
     * Fires only when the length becomes exactly MAX, so text pasted past MAX does not move focus.
     * The callback receives current, which is null when the two-argument overload is used.
     */
    public static TextWatcher nextField(final EditText next, final int MAX, final EditText current, final TextFinishCallback callback)
    {
        return new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                if((s != null) && (s.toString().length() == MAX))
                {
                    if (next != null)
                        next.requestFocus();

                    if (callback != null)
                        callback.onFinish(current);
                }
            }
        };
    }

    /**
     * The plain variants show a message with no buttons, closed by back or an outside tap.
     * BadTokenException, raised when the context's window is gone, is ignored, so the call then
     * does nothing.
     */
    public static void showAlertDialog(Context context, @StringRes int resStringId)
    {
        try
        {
            new AlertDialog.Builder(context).setMessage(resStringId).show();
        }
        catch (WindowManager.BadTokenException e) { }
    }

    public static void showAlertDialog(Context context, String s)
    {
        try
        {
            new AlertDialog.Builder(context).setMessage(s).show();
        }
        catch (WindowManager.BadTokenException e) { }
    }

    /**
     * Adds an OK button with no listener, which only dismisses the dialog.
     */
    public static void showAlertDialogOK(Context context, @StringRes int resStringId)
    {
        try
        {
            new AlertDialog.Builder(context).setMessage(resStringId).setPositiveButton("OK", null).show();
        }
        catch (WindowManager.BadTokenException e) { }

    }

    public static void showAlertDialogOK(Context context, String s)
    {
        try
        {
            new AlertDialog.Builder(context).setMessage(s).setPositiveButton("OK", null).show();
        }
        catch (WindowManager.BadTokenException e) { }

    }

    /**
     * Not cancelable, so back and outside taps cannot close it and pressing OK, which runs
     * okClick, is the only way out.
     */
    public static void showAlertDialogOK(Context context, @StringRes int resStringId, DialogInterface.OnClickListener okClick)
    {
        try
        {
            new AlertDialog.Builder(context).setMessage(resStringId).setCancelable(false).setPositiveButton("OK", okClick).show();
        }
        catch (WindowManager.BadTokenException e) { }

    }

    public static void showAlertDialogOK(Context context, String s, DialogInterface.OnClickListener okClick)
    {
        try
        {
            new AlertDialog.Builder(context).setMessage(s).setCancelable(false).setPositiveButton("OK", okClick).show();
        }
        catch (WindowManager.BadTokenException e) { }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission;
     * nothing happens when no app can handle it.
     */
    public static void dialPhoneNumber(Context context, String phoneNumber)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);

        intent.setData(Uri.parse("tel:" + phoneNumber));

        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
    }

    /**
     * Density is the scale over 160 dpi: at 2.0, 16 dp becomes 32 px, rounded to the nearest whole
     * pixel.
     */
    public static int convertDpToPx(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Inverse of convertDpToPx: at density 3.0, 50 px gives 17 dp after rounding 16.67.
     */
    public static int convertPxToDp(Context context, float px)
    {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static void showDatePicker(final Context context, final EditText editText)
    {
        showDatePicker(context, editText, false);
    }

    /**
     * flagTime picks which pattern reads the field and which writes the result. Empty or
     * unparseable text makes the picker start at the current date.
     */
    private static void showDatePicker(final Context context, final EditText editText, final boolean flagTime)
    {
        String date = editText.getText().toString();

        Date dateTime;

        if (flagTime)
            dateTime = parseDateTime(date);
        else
            dateTime = parseDate(date);

        Calendar calendar = convertDateTimeToCalendar(dateTime);

        if (calendar == null)
            calendar = GregorianCalendar.getInstance();

        // Final copy so the listener can change it. The listener sets only the date fields, so any
        // hour and minute read from the field survive.
        final Calendar calendarAux = calendar;

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                calendarAux.set(Calendar.YEAR, year);
                calendarAux.set(Calendar.MONTH, monthOfYear);
                calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (flagTime)
                {
                    // The text is written before the time picker opens because showTimePicker
                    // parses the field again, so it starts on the chosen date with the earlier
                    // time.
                    editText.setText(formatDateTime(calendarAux.getTime()));

                    showTimePicker(context, editText, false);
                }
                else
                    editText.setText(formatDate(calendarAux.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Always parses with the date-time pattern, even when onlyTime is true; a field holding only
     * HH:mm then fails to parse and the picker starts at the current time.
     */
    public static void showTimePicker(final Context context, final EditText editText, final boolean onlyTime)
    {
        String dateTime = editText.getText().toString();

        Calendar calendar = convertDateTimeToCalendar(parseDateTime(dateTime));

        if (calendar == null)
            calendar = GregorianCalendar.getInstance();

        final Calendar calendarAux = calendar;

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                calendarAux.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarAux.set(Calendar.MINUTE, minute);
                // Seconds are zeroed so the stored value matches the minute-precision text.
                calendarAux.set(Calendar.SECOND, 0);

                if (onlyTime)
                    editText.setText(formatTime(calendarAux.getTime()));
                else
                    editText.setText(formatDateTime(calendarAux.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }

    public static void showDateTimePicker(final Context context, final EditText editText)
    {
        showDatePicker(context, editText, true);
    }

    /**
     * Themed date-only picker. API 24 alone gets MyDatePickerDialog with an extra null argument;
     * every other version gets the standard dialog with the same theme.
     */
    public static void showDatePickerSpinner(final Context context, final EditText editText)
    {
        Date date = parseDate(editText.getText().toString());

        Calendar calendar = convertDateTimeToCalendar(date);

        if (calendar == null)
            calendar = GregorianCalendar.getInstance();

        DatePickerDialog datePicker;

        final Calendar calendarAux = calendar;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
            datePicker = new MyDatePickerDialog(context, R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    calendarAux.set(Calendar.YEAR, year);
                    calendarAux.set(Calendar.MONTH, monthOfYear);
                    calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    editText.setText(formatDate(calendarAux.getTime()));
                }
            }, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        else
            datePicker = new DatePickerDialog(context, R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    calendarAux.set(Calendar.YEAR, year);
                    calendarAux.set(Calendar.MONTH, monthOfYear);
                    calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    editText.setText(formatDate(calendarAux.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.show();
    }

    /**
     * Location.bearingTo gives degrees east of true north along the great-circle path, from -180
     * to 180.
     */
    public static float getBearing(LatLng beginLatLng, LatLng endLatLng)
    {
        Location beginLocation = new Location(LocationManager.GPS_PROVIDER);

        beginLocation.setLatitude(beginLatLng.latitude);
        beginLocation.setLongitude(beginLatLng.longitude);

        Location endLocation = new Location(LocationManager.GPS_PROVIDER);

        endLocation.setLatitude(endLatLng.latitude);
        endLocation.setLongitude(endLatLng.longitude);

        return beginLocation.bearingTo(endLocation);
    }

    /**
     * Flat approximation by quadrant, giving 0 to 360. From (0,0) to (1,1), atan(1/1) gives 45.
     * Due east gives 90 and due north gives 360, not 0. Equal points make 0/0, a NaN, which is
     * returned as -1.
     */
    public static float bearingBetweenLocations(LatLng latLng1,LatLng latLng2)
    {
        double lat = Math.abs(latLng1.latitude - latLng2.latitude);
        double lng = Math.abs(latLng1.longitude - latLng2.longitude);

        float bearing;

        // Bearing by quadrant of the end point relative to the begin point
        if (latLng1.latitude < latLng2.latitude && latLng1.longitude < latLng2.longitude)
            bearing = (float)Math.toDegrees(Math.atan(lng / lat));
        else if (latLng1.latitude >= latLng2.latitude && latLng1.longitude < latLng2.longitude)
            bearing = (float)((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        else if (latLng1.latitude >= latLng2.latitude && latLng1.longitude >= latLng2.longitude)
            bearing = (float)(Math.toDegrees(Math.atan(lng / lat)) + 180);
        else if (latLng1.latitude < latLng2.latitude && latLng1.longitude >= latLng2.longitude)
            bearing = (float)((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        else
            bearing = -1;

        if (Float.isNaN(bearing))
            return -1;

        return bearing;
    }

    /**
     * Snaps p onto the polyline segment PolyUtil finds within 25 metres along geodesics. If no
     * segment is that close, or the list is null or has fewer than two points, p comes back
     * unchanged.
     */
    public static LatLng closestPointToLine(LatLng p, List<LatLng> polyline)
    {
        if ((polyline != null) && (polyline.size() > 1))
        {
            int index = PolyUtil.locationIndexOnPath(p, polyline, true, 25D);

            // locationIndexOnPath returns -1 when nothing is within tolerance, and the upper bound
            // keeps index + 1 inside the list.
            if ((index >= 0) && (index <= polyline.size() - 2))
            {
                p = closestPointToLine(p, polyline.get(index), polyline.get(index + 1));
            }
        }

        return p;
    }

    /**
     * Projects p onto segment a-b, treating latitude and longitude as flat coordinates. Example: a
     * (0,0), b (0,2), p (1,1) gives u = 2/4 = 0.5 and the point (0,1).
     */
    public static LatLng closestPointToLine(LatLng p, LatLng a, LatLng b)
    {
        // Equal ends would make the denominator below zero.
        if (a.equals(b))
            return a;

        // Convert coordinates to radians
        double p_lat = Math.toRadians(p.latitude);
        double p_lon = Math.toRadians(p.longitude);
        double a_lat = Math.toRadians(a.latitude);
        double a_lon = Math.toRadians(a.longitude);
        double b_lat = Math.toRadians(b.latitude);
        double b_lon = Math.toRadians(b.longitude);

        double ap_lat = p_lat - a_lat;
        double ap_lon = p_lon - a_lon;
        double ab_lat = b_lat - a_lat;
        double ab_lon = b_lon - a_lon;

        // Dot product of AP and AB over the squared length of AB: 0 at a and 1 at b. The ratio has
        // no unit, so a value computed in radians applies unchanged to degrees.
        double u = (ap_lat * ab_lat + ap_lon * ab_lon) / (ab_lat * ab_lat + ab_lon * ab_lon);

        // Values outside 0 to 1 fall beyond an end, so the nearer endpoint is returned.
        if (u <= 0)
            return a;

        if (u >= 1)
            return b;

        return new LatLng(a.latitude + (b.latitude - a.latitude) * u, a.longitude + (b.longitude - a.longitude) * u);
    }

    /**
     * From 100 m up, kilometres are shown: 250 becomes 0.25, passed to distance_km, whose format
     * string sets the precision. Below 100, the whole metre count goes to distance_meters.
     */
    public static String getDistanceText(Resources resources, int distanceInMeters)
    {
        String distanceText;

        if (distanceInMeters >= 100)
        {
            distanceText = String.format(resources.getString(R.string.distance_km), (float)distanceInMeters / 1000);
        }
        else
        {
            distanceText = String.format(resources.getString(R.string.distance_meters), distanceInMeters);
        }

        return distanceText;
    }

    /**
     * Splits the seconds into hours and the remaining minutes; leftover seconds are dropped.
     * Anything under 60 seconds shows one minute. 3725 gives 1 hour and 2 minutes, exactly 3600
     * gives only the hours text, and 59 gives 1 minute.
     */
    public static String getDurationText(Resources resources, int durationInSeconds)
    {
        int     seconds = durationInSeconds % 60;
        int     minutes = durationInSeconds / 60 % 60;
        int     hours = durationInSeconds / 3600;

        String  durationHours = "";
        String  durationTime = "";

        if (durationInSeconds < 60)
        {
            minutes = 1;
        }
        else if (hours > 0)
        {
            // The quantity selects the plural form, and the same number is passed again as the
            // format argument.
            durationHours = resources.getQuantityString(R.plurals.duration_hours, hours, hours);
        }

        if (minutes > 0)
        {
            durationTime = durationHours + (!durationHours.isEmpty() ? " " : "");

            durationTime += resources.getQuantityString(R.plurals.duration_minutes, minutes, minutes);
        }
        else
        {
            durationTime = durationHours;
        }

        return durationTime;
    }

    /**
     * Same split as getDurationText, but minutes use the short duration_minutes_short format
     * instead of a plural.
     */
    public static String getDurationShortText(Resources resources, int durationInSeconds)
    {
        int     seconds = durationInSeconds % 60;
        int     minutes = durationInSeconds / 60 % 60;
        int     hours = durationInSeconds / 3600;

        String  durationHours = "";
        String  durationTime = "";

        if (durationInSeconds < 60)
        {
            minutes = 1;
        }
        else if (hours > 0)
        {
            durationHours = resources.getQuantityString(R.plurals.duration_hours, hours, hours);
        }

        if (minutes > 0)
        {
            durationTime = durationHours + (!durationHours.isEmpty() ? " " : "");

            durationTime += String.format(resources.getString(R.string.duration_minutes_short), minutes);
        }
        else
        {
            durationTime = durationHours;
        }

        return durationTime;
    }

    //endregion

    //region Device

    public static String getAppVersion()
    {
        // Build code after b, then -v and the version name, with a -debug suffix shortened to d.
        return "b" + AppConfig.AppBuild.VERSION_CODE + "-v" + AppConfig.AppBuild.VERSION_NAME.replace("-debug", "d");
    }

    public static String getAndroidVersion()
    {
        return "API " + Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE;
    }

    /**
     * Avoids repeating the maker when the model already begins with it, compared
     * case-insensitively. With maker abc, model "abc X1" gives "Abc X1", and model "X1" also gives
     * "Abc X1".
     */
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return capitalize(model);

        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Uppercases only the first character and leaves the rest; null or empty input gives an empty
     * string.
     */
    private static String capitalize(String s)
    {
        if (s == null || s.length() == 0)
            return "";

        char first = s.charAt(0);

        if (Character.isUpperCase(first))
            return s;

        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * NFD splits accented letters into a base letter and a combining mark, and the regex drops
     * every non-ASCII char, so Ação equals ACAO. Characters with no ASCII base vanish entirely. A
     * null argument throws from Normalizer.
     */
    public static boolean equalsIgnoreCaseAndSpecial(String str1, String str2)
    {
        String strNorm1 = Normalizer.normalize(str1, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        String strNorm2 = Normalizer.normalize(str2, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        return strNorm1.equalsIgnoreCase(strNorm2);
    }

    /**
     * Plain-text ACTION_SEND wrapped in a chooser titled with title, so the user picks the target
     * app each time.
     */
    public static void shareText(Context context, String title, String text)
    {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * The geo URI with a q query places a marker at the point; a toast reports when no app handles
     * geo URIs.
     */
    public static void openMapsDefault(Context context, String lat, String lng)
    {
        Intent request = null;

        Uri defaultMapUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, defaultMapUri);

        if (mapIntent.resolveActivity(context.getPackageManager()) != null)
            request = mapIntent;

        if (request != null)
            context.startActivity(request);
        else
            Toast.makeText(context, context.getString(R.string.msg_app_mapa_indisponivel), Toast.LENGTH_LONG).show();
    }

    /**
     * One URI per target: a generic geo URI, URIs for the three package-bound intents, and a web
     * fallback. The generic geo string also serves as the first package-bound URI.
     */
    public static void openMaps(Context context, String lat, String lng)
    {
        String uriDefault  = "geo:"  + lat + "," + lng;
        String uriGoogle   = "geo:"  + lat + "," + lng;
        String uriWaze     = "waze://?ll=" + lat + "," + lng;
        String uriHereWeGo = "https://share.here.com/l/" + lat + "," + lng;
        String uriWeb      = "https://www.google.com/maps/@?api=1&map_action=map&center=" + lat + "," + lng;

        openMapsIntent(context, uriDefault, uriGoogle, uriWaze, uriHereWeGo, uriWeb);
    }

    /**
     * Navigation forms: each URI asks for driving directions to the point rather than just showing
     * it.
     */
    public static void openMapsNavigation(Context context, String lat, String lng)
    {
        String uriDefault  = "geo:"    + lat + "," + lng + "?q=" + lat + "," + lng;
        String uriGoogle   = "google.navigation:q=" + lat + "," + lng + "&mode=d";
        String uriWaze     = "waze://?ll=" + lat + "," + lng + "&navigate=yes";
        String uriHereWeGo = "https://share.here.com/r/mylocation/" + lat + "," + lng + "?m=d";
        String uriWeb      = "https://www.google.com/maps/dir/?api=1&origin=&destination=" + lat + "," + lng + "&travelmode=driving";

        openMapsIntent(context, uriDefault, uriGoogle, uriWaze, uriHereWeGo, uriWeb);
    }

    /**
     * Choice order: the generic geo intent unless preferences pick a package-bound one, or, with
     * APP_MAPA_SELECIONAR set, a chooser of the supported apps that handle geo. If that has no
     * handler, the web URI is tried, then a toast. Package-bound intents carry the app-specific
     * URI, so navigation requests reach the app in its own format.
     */
    private static void openMapsIntent(Context context, String uriDefault, String uriGoogle, String uriWaze, String uriHereWeGo, String uriWeb)
    {
        Uri defaultMapUri = Uri.parse(uriDefault);
        Intent defaultMapIntent = new Intent(Intent.ACTION_VIEW, defaultMapUri);

        Uri googleUri = Uri.parse(uriGoogle);
        Intent googleIntent = new Intent(Intent.ACTION_VIEW, googleUri);

        googleIntent.setPackage("com.google.android.apps.maps");

        Uri wazeUri = Uri.parse(uriWaze);
        Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeUri);

        wazeIntent.setPackage("com.waze");

        Uri hereWeGoUri = Uri.parse(uriHereWeGo);
        Intent hereWeGoIntent = new Intent(Intent.ACTION_VIEW, hereWeGoUri);

        hereWeGoIntent.setPackage("com.here.app.maps");

        Uri webUri = Uri.parse(uriWeb);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);

        PackageManager packageManager = context.getPackageManager();

        Intent chosenIntent = null;
        Intent requestIntent = defaultMapIntent;

        // Apps registered for the generic geo intent; the chooser list is built only from these.
        List<ResolveInfo> oActivities = packageManager.queryIntentActivities(defaultMapIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (oActivities != null)
        {
            SharedPreferences appSharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());

            boolean selecionarMapa = appSharedPreferences.getBoolean("APP_MAPA_SELECIONAR", AppConfig.Defaults.APP_MAPA_SELECIONAR);
            // Both settings fall back to AppConfig.Defaults when they have not been stored.
            String appMapaId = appSharedPreferences.getString("APP_MAPA", AppConfig.Defaults.APP_MAPA);

            if (!selecionarMapa)
            {
                // APP_MAPA 1 follows the system's default geo handler: if that is one of the three
                // supported packages its package-bound intent is used, otherwise the generic geo
                // intent stays.
                if (TextUtils.equals(appMapaId, "1"))
                {
                    String packageName="";

                    ResolveInfo resolveInfo = packageManager.resolveActivity(defaultMapIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (resolveInfo != null && resolveInfo.activityInfo != null)
                    {
                        packageName = resolveInfo.activityInfo.packageName;
                    }

                    if (!packageName.equalsIgnoreCase("com.google.android.apps.maps"))
                    {
                        if (packageName.equalsIgnoreCase("com.waze"))
                        {
                            requestIntent = wazeIntent;
                        }
                        else if (packageName.equalsIgnoreCase("com.here.app.maps"))
                        {
                            requestIntent = hereWeGoIntent;
                        }
                    }
                    else
                    {
                        requestIntent = googleIntent;
                    }
                }
                else if (TextUtils.equals(appMapaId, "2") && googleIntent.resolveActivity(context.getPackageManager()) != null)
                {
                    // Values 2, 3 and 4 pick one package only if it resolves; an uninstalled
                    // choice leaves the generic geo intent.
                    requestIntent = googleIntent;
                }
                else if (TextUtils.equals(appMapaId, "3") && wazeIntent.resolveActivity(context.getPackageManager()) != null)
                {
                    requestIntent = wazeIntent;
                }
                else if (TextUtils.equals(appMapaId, "4") && hereWeGoIntent.resolveActivity(context.getPackageManager()) != null)
                {
                    requestIntent = hereWeGoIntent;
                }
            }
            else
            {
                List<Intent> launchIntents = new ArrayList<>();

                for (ResolveInfo info : oActivities)
                {
                    String packageName = info.activityInfo.packageName;

                    // Reset on each pass so an unsupported package adds nothing.
                    chosenIntent = null;

                    if (packageName.equalsIgnoreCase("com.google.android.apps.maps"))
                        chosenIntent = googleIntent;
                    else if (packageName.equalsIgnoreCase("com.waze"))
                        chosenIntent = wazeIntent;
                    else if (packageName.equalsIgnoreCase("com.here.app.maps"))
                        chosenIntent = hereWeGoIntent;

                    if(chosenIntent != null)
                    {
                        // setClassName pins the exact activity found in the query, so the chooser
                        // entry launches it directly.
                        chosenIntent.setClassName(packageName, info.activityInfo.name);
                        launchIntents.add(chosenIntent);
                    }
                }

                requestIntent = null;

                if (launchIntents.size() > 0)
                {
                    // createChooser takes one primary intent, so the last is removed and the rest
                    // go in EXTRA_INITIAL_INTENTS, showing each supported app once. With none
                    // supported, requestIntent stays null and the generic geo intent is used
                    // below.
                    requestIntent = Intent.createChooser(launchIntents.remove(launchIntents.size() - 1), context.getString(R.string.map_chooser));
                    requestIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, launchIntents.toArray(new Parcelable[launchIntents.size()]));
                }
            }
        }

        Intent request = defaultMapIntent;

        if (requestIntent != null)
            request = requestIntent;

        // If the chosen intent has no handler, the web URL is tried, then a toast if even that
        // fails.
        if (request.resolveActivity(packageManager) == null)
            request = webIntent;

        if (request != null && request.resolveActivity(packageManager) != null)
            context.startActivity(request);
        else
            Toast.makeText(context, context.getString(R.string.msg_app_mapa_indisponivel), Toast.LENGTH_LONG).show();
    }

    /**
     * Blocking TCP connect to a fixed address on port 53 with the given timeout; success means a
     * route is open. It must run off the main thread: Android throws NetworkOnMainThreadException
     * there, and that is not an IOException.
     */
    public static boolean isOnline(int milliseconds)
    {
        try
        {
            Socket sock = new Socket();

            SocketAddress socketAddress = new InetSocketAddress("8.8.8.8", 53);

            sock.connect(socketAddress, milliseconds);
            sock.close();

            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();

            return false;
        }
    }
    /**
     * Three-second timeout.
     */
    public static boolean isOnline()
    {
        return isOnline(3000);
    }

    /**
     * Exception text followed by one stack frame per line; causes are not included.
     */
    public static String getTextException(Exception e)
    {
        StringBuilder textException = new StringBuilder();

        textException.append(e.toString());

        StackTraceElement[] arr = e.getStackTrace();

        if (arr != null && arr.length > 0)
        {
            for (int i = 0; i < arr.length; i++)
            {
                textException.append("\n").append(arr[i].toString());
            }
        }

        return textException.toString();
    }

    /**
     * True only when all three checked string resources are non-empty.
     */
    public static boolean hasFacebookProject(Resources resources)
    {
        if (TextUtils.isEmpty(resources.getString(R.string.facebook_app_id)))
            return false;

        if (TextUtils.isEmpty(resources.getString(R.string.fb_login_protocol_scheme)))
            return false;

        if (TextUtils.isEmpty(resources.getString(R.string.facebook_client_token)))
            return false;

        return true;
    }

    /**
     * Returns whether a settings screen was started; false means no activity handles the general
     * settings action.
     */
    public static boolean openSettings(Activity activity)
    {
        boolean result = false;

        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * Falls back to the general settings screen when the application list cannot open.
     */
    public static boolean openAppSettings(Activity activity)
    {
        boolean result = false;

        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivity(intent);
            result = true;
        }
        else
        {
            result = openSettings(activity);
        }

        return result;
    }

    /**
     * Tries this app's own detail page first, then the application list, then general settings,
     * returning true as soon as one starts.
     */
    public static boolean openDevAppSettings(Activity activity)
    {
        boolean result = false;

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivity(intent);
            result = true;
        }
        else
        {
            result = openAppSettings(activity);
        }

        return result;
    }

    /**
     * Empty text gives GONE, which also frees the layout space.
     */
    public static void setVisibleTextView(TextView tv)
    {
        tv.setVisibility(TextUtils.isEmpty(tv.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the system resources, so no Context is needed; the value is in pixels.
     */
    public static int getScreenWidth()
    {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight()
    {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    //endregion

    public static String minutesToStringTimeFormat(Resources resources, int minutes)
    {
        // Splits into hours and leftover minutes: 135 gives 2 and 15, passed to time_mmss as its
        // two arguments.
        int h = minutes / 60;
        int m = minutes % 60;

        return resources.getString(R.string.time_mmss, h, m);
    }

    /**
     * Null or empty counts as Brazil, as do the two- and three-letter codes and both spellings,
     * compared case-insensitively.
     */
    public static boolean isBrasil(String strPais)
    {
        if (TextUtils.isEmpty(strPais) || strPais.equalsIgnoreCase("br") || strPais.equalsIgnoreCase("bra") || strPais.equalsIgnoreCase("brasil") || strPais.equalsIgnoreCase("brazil"))
            return true;

        return false;
    }

    /**
     * Passes an empty country, which isBrasil treats as Brazil, so the result is
     * AppConfig.Defaults.LOCALE.
     */
    public static Locale getLocale(SharedPreferences prefsAplicativo)
    {
        return getLocale("");
    }

    /**
     * A non-Brazil two-letter code picks the first available locale with that country, compared
     * case-insensitively, or the default if none matches; any other length keeps the default. Null
     * counts as Brazil, so it never reaches length().
     */
    public static Locale getLocale(final String strPais)
    {
        Locale locale = AppConfig.Defaults.LOCALE;

        try
        {
            if (!isBrasil(strPais))
            {
                if (strPais.length() == 2)
                {
                    locale = FluentIterable.from(Locale.getAvailableLocales()).firstMatch(new Predicate<Locale>()
                    {

                        @Override
                        public boolean apply(final Locale input)
                        {
                            return input.getCountry().equalsIgnoreCase(strPais);
                        }
                    }).or(AppConfig.Defaults.LOCALE);
                }
            }
        }
        catch (Exception e) { }

        return locale;
    }

    /**
     * Null in, null out. Values come in index order, which for SparseArray is ascending key order,
     * and the keys themselves are dropped.
     */
    public static <T> List<T> asList(SparseArray<T> array)
    {
        if (array == null)
            return null;

        List<T> list = new ArrayList<T>(array.size());

        for (int i = 0; i < array.size(); i++)
        {
            list.add(array.valueAt(i));
        }

        return list;
    }

    public static String getVersaoFinalizarOffLine()
    {
        return AppConfig.AppBuild.VERSION_NAME.replace("-debug", "") + " (225)";
    }

    public static String nativeToUpperTrim(String str)
    {
        return nativeToUpperTrim(str, false);
    }

    /**
     * Null or empty input returns an empty string without calling native code. Otherwise the text
     * round-trips through UTF-8: a well-formed string comes back unchanged, while an unpaired
     * surrogate becomes '?'. trim reaches the native code as 1 or 0.
     */
    public static String nativeToUpperTrim(String str, boolean trim)
    {
        if (TextUtils.isEmpty(str)) return "";

        Charset charset = Charset.forName("UTF-8");

        byte[] bytes = str.getBytes(charset);

        return toUpperTrimNative(new String(bytes, charset), trim ? 1 : 0);
    }

    public static String nativeToLowerTrim(String str)
    {
        return nativeToLowerTrim(str, false);
    }

    /**
     * When the text ends with a double quote, one quote is removed from each end where present, so
     * a quoted "abc" and abc" both become abc. Then the same UTF-8 round trip and native call as
     * nativeToUpperTrim follow.
     */
    public static String nativeToLowerTrim(String str, boolean trim)
    {
        String result = "";

        if (TextUtils.isEmpty(str))
            return result;

        if (str.endsWith("\""))
        {
            str = StringUtils.removeStart(str, "\"");
            str = StringUtils.removeEnd(str, "\"");
        }

        Charset charset = Charset.forName("UTF-8");

        byte[] bytes = str.getBytes(charset);

        result = toLowerTrimNative(new String(bytes, charset), trim ? 1 : 0);

        return result;
    }

    /**
     * Implemented in the native library loaded by the static initializer; trim arrives as 1 or 0.
     */
    private static native String toLowerTrimNative(String str, int trim);

    private static native String toUpperTrimNative(String str, int trim);

    /**
     * Returns the value if positive, otherwise 1: 0 and -3 both give 1. NaN also gives 1, because
     * the comparison is false.
     */
    public static double CoalesceUm (double variavel)
    {
        if (variavel > 0)
            return variavel;
        else
            return 1;

    }

    /**
     * Supplied by the native library; their values are not visible from Java.
     */
    public static native String getVersaoAppUsername();
    public static native String getVersaoAppPassword();
    public static native String getVersaoAppUrl();

    /**
     * Serializable carrier that keeps its data only in encrypted form, gzip-compressed to Base64
     * before encryption when flagG is set. Reading reverses the same steps, so the flag decides
     * both the write and the read path.
     */
    public static class Payload implements Serializable
    {
        /**
         * Set only by the constructors and never changed, so the compression choice stays the same
         * for writing and reading.
         */
        private boolean flagG = false;

        /**
         * Copied into each instance's version when it is created; instances created earlier keep
         * the number they had.
         */
        private static int currentVersion = 1;

        // Versão
        private int version = currentVersion;

        // Dados
        private String serializedData;

        /**
         * flagG is assigned before setSerializedData because that method reads it to decide on
         * compression.
         */
        public Payload(String serializedData, boolean flagG)
        {
            this.flagG = flagG;

            setSerializedData(serializedData);
        }

        /**
         * Leaves serializedData null until setSerializedData is called.
         */
        public Payload(boolean flagG)
        {
            this.flagG = flagG;
        }

        public boolean isFlagG()
        {
            return flagG;
        }

        public int getVersion()
        {
            return version;
        }

        public String getSerializedData()
        {
            return serializedData;
        }

        /**
         * Reverses setSerializedData: decrypt first, then decompress when flagG is set. Any
         * IOException yields an empty string.
         */
        public String getDecryptedData()
        {
            String decryptedData = "";

            try
            {
                decryptedData = CryptoSecurity.decrypt(serializedData);

                if (this.flagG)
                    decryptedData = GzipUtil.decompress(decryptedData);
            }
            catch (IOException e)
            {
                e.printStackTrace();

                decryptedData = "";
            }

            return decryptedData;
        }

        /**
         * Compresses to Base64 text when flagG is set, then encrypts. If either step throws
         * IOException, the stored value becomes an empty string rather than the plain input.
         */
        public void setSerializedData(String serializedData)
        {
            String encryptedData = "";

            try
            {
                if (this.flagG)
                    serializedData = GzipUtil.compressToBase64String(serializedData);

                encryptedData = CryptoSecurity.encrypt(serializedData);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            this.serializedData = encryptedData;
        }
    }

    /**
     * Loads the library that backs the native methods of this class. If it is missing, loading this
     * class fails with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("util_lib");
    }
}
