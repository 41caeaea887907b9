/*
 * Builds the dialog with a null listener so the base class never reports a date itself, then swaps
 * in a DatePicker created with the spinner style and keeps the caller's listener. onClick then
 * reads the date from that spinner picker, and getDatePicker hands it out, so the spinner is the
 * only picker that matters.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import br.com.wellaren.cluberlibrary.prestador.R;

/**
 * DatePickerDialog for API 24, where the dialog ignores the spinner mode of its theme: the
 * dialog's own picker is replaced by one built in spinner mode, and the chosen date is read from
 * it.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    private final DatePicker spinnerPicker;
    private final OnDateSetListener onDateSetListener;

    public MyDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, DatePicker.OnDateChangedListener onDateChangedListener, int year, int month, int dayOfMonth) {
        // The real listener is passed as null here; it is kept in onDateSetListener and called
        // from onClick.
        super(context, themeResId, null, year, month, dayOfMonth);

        onDateSetListener = listener;
        // The style resource given as defStyleRes makes this picker a spinner whatever the dialog
        // theme says.
        spinnerPicker = new DatePicker(getContext(), null, 0, R.style.MyDatePickerSpinner);
        spinnerPicker.setCalendarViewShown(false);
        spinnerPicker.init(year, month, dayOfMonth, onDateChangedListener);
        // The spinner replaces the dialog's own picker as its content.
        setView(spinnerPicker);
    }

    @Override
    public DatePicker getDatePicker() {
        // Overridden so anyone who reads or changes the date through getDatePicker gets the
        // visible spinner and not the replaced picker.
        return spinnerPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            if (onDateSetListener != null) {
                // clearFocus commits a value still being typed into a spinner field before the
                // year, month and day are read.
                spinnerPicker.clearFocus();
                onDateSetListener.onDateSet(spinnerPicker, spinnerPicker.getYear(), spinnerPicker.getMonth(), spinnerPicker.getDayOfMonth());
            }
        } else if (which == BUTTON_NEGATIVE) {
            // Any other button does nothing here.
            cancel();
        }
    }
}
