/*
 * Turns a Material text field into a read-only date chooser, or a date-and-time chooser when
 * flagTime is set. A tap opens the platform date dialog, which starts at the date parsed from the
 * field's current text. The chosen value is written back as formatted text and also reported to an
 * optional listener. Drawing makes the field non-focusable but clickable, so the dialogs take the
 * place of typing. A single Calendar field carries the picked date from the date dialog into the
 * time dialog, so the time step depends on the date step that runs first and seeds that field.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.fragment.MyDatePickerDialog;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateEditText extends TextInputEditText {

    private CharSequence mHint;
    /**
     * Working copy of the selection, shared by both dialogs' callbacks. showDatePicker replaces it
     * on every open, and the date callback and then the time callback mutate that same instance.
     */
    private Calendar calendarAux;
    /**
     * When true, the text is parsed and formatted as a date-time and a time dialog follows the
     * date dialog. When false, only the date is picked.
     */
    private boolean flagTime;
    /**
     * Optional callback, may be null. Every path that writes a picked value checks it before
     * calling.
     */
    private OnDateSelectedListener onDateSelectedListener;

    public DateEditText(final Context context) {
        super(context);
        mHint = getHint();
    }

    public DateEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mHint = getHint();
    }

    public DateEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHint = getHint();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A non-focusable field keeps the soft keyboard from opening and stops typed input, while
        // clickable keeps taps reaching the listener that opens the picker.
        setFocusable(false);
        setClickable(true);
        setLongClickable(false);
        // Runs on every draw. setOnClickListener replaces the previous listener, so there is only
        // ever one.
        configureOnClickListener();

        // Puts a drop-down arrow at the end of the field as a hint that it opens a picker. Only
        // once: setting a drawable asks for a new layout and draw, which would redraw endlessly.
        if (getCompoundDrawables()[2] == null)
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp),
                null
            );
    }

    private void configureOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDatePicker();
            }
        });
    }

    private void showDatePicker() {
        final String dateAsString = getText().toString();
        // The text is read with the same format the field writes, date-time or date only, so a
        // value this view wrote reopens at that value.
        final Calendar calendar = AppUtil.convertDateTimeToCalendar((flagTime) ? AppUtil.parseDateTime(dateAsString) : AppUtil.parseDate(dateAsString));
        // When the conversion yields null, the dialog starts at the current date and time instead.
        calendarAux = (calendar != null) ? calendar : GregorianCalendar.getInstance();

        final DatePickerDialog datePickerDialog = new DatePickerDialog(
            getContext(),
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                    // DatePicker months are zero-based, like Calendar.MONTH, so they are stored
                    // unchanged: January arrives as 0.
                    calendarAux.set(Calendar.YEAR, year);
                    calendarAux.set(Calendar.MONTH, monthOfYear);
                    calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // In date-time mode nothing is written yet. The text and the listener are
                    // updated only after a time is also chosen.
                    if (flagTime) {
                        showTimePicker();
                    } else {
                        setText(AppUtil.formatDate(calendarAux.getTime()));
                        if (onDateSelectedListener != null) {
                            // The listener receives this view and the same instant that was just
                            // formatted into the text.
                            onDateSelectedListener.onDateSelectedListener(DateEditText.this, calendarAux.getTime());
                        }
                    }
                }
            }, calendarAux.get(Calendar.YEAR),
            calendarAux.get(Calendar.MONTH),
            calendarAux.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    /**
     * Runs only from the date callback, after calendarAux already holds the picked year, month and
     * day. Only the hour and minute are touched here.
     */
    private void showTimePicker() {
        final String dateTimeAsString = getText().toString();
        final Calendar calendar = AppUtil.convertDateTimeToCalendar(AppUtil.parseDateTime(dateTimeAsString));
        // If the current text holds a date-time, its hour and minute seed the dialog. Otherwise
        // calendarAux keeps the time it already had, which is the current time when the text did
        // not convert.
        if (calendar != null) {
            calendarAux.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            calendarAux.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        }

        // The final true argument selects the 24-hour clock view.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(
            getContext(),
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
                    calendarAux.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendarAux.set(Calendar.MINUTE, minute);
                    // Seconds are zeroed, so the reported Date matches the minute-precision text.
                    // Without this, a seed taken from the current time would leak its seconds into
                    // the result.
                    calendarAux.set(Calendar.SECOND, 0);

                    setText(AppUtil.formatDateTime(calendarAux.getTime()));
                    if (onDateSelectedListener != null) {
                        onDateSelectedListener.onDateSelectedListener(DateEditText.this, calendarAux.getTime());
                    }
                }
            },
            calendarAux.get(Calendar.HOUR_OF_DAY),
            calendarAux.get(Calendar.MINUTE),
            true
        );

        timePickerDialog.show();
    }

    @SuppressWarnings("unused")
    private void showDatePickerSpinner() {
        final String dateAsString = getText().toString();
        final Calendar calendar = AppUtil.convertDateTimeToCalendar(AppUtil.parseDate(dateAsString));
        calendarAux = (calendar != null) ? calendar : GregorianCalendar.getInstance();

        DatePickerDialog datePicker;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            datePicker = new MyDatePickerDialog(
                getContext(),
                R.style.CustomDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
                        calendarAux.set(Calendar.YEAR, year);
                        calendarAux.set(Calendar.MONTH, month);
                        calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        setText(AppUtil.formatDate(calendarAux.getTime()));
                        if (onDateSelectedListener != null) {
                            onDateSelectedListener.onDateSelectedListener(DateEditText.this, calendarAux.getTime());
                        }
                    }
                },
                null,
                calendarAux.get(Calendar.YEAR),
                calendarAux.get(Calendar.MONTH),
                calendarAux.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            datePicker = new DatePickerDialog(
                getContext(),
                R.style.CustomDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
                        calendarAux.set(Calendar.YEAR, year);
                        calendarAux.set(Calendar.MONTH, month);
                        calendarAux.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        setText(AppUtil.formatDate(calendarAux.getTime()));
                        if (onDateSelectedListener != null) {
                            onDateSelectedListener.onDateSelectedListener(DateEditText.this, calendarAux.getTime());
                        }
                    }
                },
                calendarAux.get(Calendar.YEAR),
                calendarAux.get(Calendar.MONTH),
                calendarAux.get(Calendar.DAY_OF_MONTH)
            );
        }
        datePicker.show();
    }

    /**
     * Passing null removes the callback, since each caller checks for null.
     */
    public void setOnDateSelectedListener(final OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * Called after the text has been set, with the field as view. The reported Date carries only
     * the date part unless flagTime is set.
     */
    public interface OnDateSelectedListener {
        void onDateSelectedListener(View view, Date date);
    }

}
