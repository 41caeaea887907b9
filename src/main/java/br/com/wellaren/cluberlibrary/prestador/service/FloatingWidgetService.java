/*
 * Shows a draggable floating view over other apps and opens the app when that view is tapped while
 * the app is in the background. onCreate adds the view only when overlay drawing is allowed,
 * registers a local receiver for ACTION_FLOATING_WIDGET_CLOSE, and attaches a touch listener that
 * either moves the view or treats a short touch as a click. A close broadcast calls stopSelf, and
 * onDestroy then removes the view and unregisters the receiver. START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppOpenActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;

public class FloatingWidgetService extends Service {

    private static final String TAG = FloatingWidgetService.class.getSimpleName();

    /**
     * Lets other code see whether the service is alive. It is set on create and cleared on
     * destroy, even when no overlay could be shown.
     */
    public static boolean mCreated = false;

    private WindowManager mWindowManager;
    private View mFloatingView;
    /**
     * Shared with the touch listener, which changes x and y directly and pushes them to the window
     * manager on each move.
     */
    private WindowManager.LayoutParams params;

    @Override
    public IBinder onBind(Intent intent) {
        // Because this throws, the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCreated = true;

        try {
            if (AppUtil.canDrawOverlays(this)) {

                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mEncerrarReceiver,
                        new IntentFilter("ACTION_FLOATING_WIDGET_CLOSE"));

                //getting the widget layout from xml using layout inflater
                mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget_layout, null);

                //setting the layout parameters
                int layout_params = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                // TYPE_SYSTEM_ALERT is the fallback; on Android O and later, overlay permission
                // switches the window to TYPE_APPLICATION_OVERLAY.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Settings.canDrawOverlays(this)) {
                        layout_params = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    }
                }

                // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath while the view
                // floats above it.
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        layout_params,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

                params.gravity = Gravity.TOP | Gravity.LEFT;
                // Starting offset in pixels from the top-left corner, since gravity is TOP|LEFT.
                params.x = 25;
                params.y = 100;

                //adding an touchlistener to make drag movement of the floating widget
                mWindowManager.addView(mFloatingView, params);
                mFloatingView.findViewById(R.id.floating_widget_view).setOnTouchListener(new View.OnTouchListener() {

                    float touchX, touchY;
                    int x_axis, y_axis;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //remember the initial position.
                                x_axis = params.x;
                                y_axis = params.y;

                                //get the touch location
                                touchX = event.getRawX();
                                touchY = event.getRawY();

                                return true;
                            case MotionEvent.ACTION_UP:

                                // A touch counts as a click when each raw-pixel delta, cut to an
                                // int, lies between -9 and 9. For example, down at (300, 500) and
                                // up at (305, 503) gives (5, 3), which is a click.
                                int x_diff = (int) (event.getRawX() - touchX);
                                int y_diff = (int) (event.getRawY() - touchY);

                                // The click opens the app only when it is not already in the
                                // foreground. FLAG_ACTIVITY_NEW_TASK is required because the
                                // activity is started from a service rather than an activity.
                                if (x_diff > -10 && x_diff < 10 && y_diff > -10 && y_diff < 10 && !MyLifecycleHandler.isApplicationInForeground()) {
                                    // on click
                                    startActivity(new Intent(getApplicationContext(), AppOpenActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                                return true;
                            // Moves the view by the finger's total travel since ACTION_DOWN. With
                            // the view at (25, 100), down at (300, 500) and a move to (340, 470),
                            // the new position is (65, 70).
                            case MotionEvent.ACTION_MOVE:

                                //Calculate the X and Y coordinates of the view.
                                params.x = x_axis + (int) (event.getRawX() - touchX);
                                params.y = y_axis + (int) (event.getRawY() - touchY);

                                //Update the layout with new X & Y coordinate
                                mWindowManager.updateViewLayout(mFloatingView, params);
                                return true;
                            default:
                                return false;
                        }

                    }
                });
            }
        } catch (Exception e) {
            // A failure while building the overlay is only printed, and the service keeps running
            // without a visible view.
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mEncerrarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mEncerrarReceiver: " + intent.getAction());

            if (intent.getAction().equals("ACTION_FLOATING_WIDGET_CLOSE")) {
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mCreated = false;

        // mFloatingView stays null when overlay drawing was not allowed, so there is nothing to
        // remove in that case.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mEncerrarReceiver);
    }
}
