/*
 * A dialog fragment that opens a date picker on the day of a stored Calendar and, on confirmation,
 * reports the picked day as a Date to an optional callback. The calendar has to be set before the
 * dialog is created.
 */
package com.brirotor.health.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date dialog that opens on the given day and hands the picked day to its callback.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface ICallback {
        void onDateSet(Date date);
    }

    private ICallback iCallback;
    /**
     * Defaults to now, so the dialog opens on today when no calendar is set.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    public void setiCallback(ICallback iCallback) {
        this.iCallback = iCallback;
    }

    public void setCurrentCalendar(Calendar currentCalendar) {
        this.currentCalendar = currentCalendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The clone keeps the stored calendar's time of day and time zone, and the stored calendar
        // stays unchanged. set(year, month, day) changes only the date fields, with month
        // zero-based as the picker gives it.
        Calendar picked = (Calendar) currentCalendar.clone();
        picked.set(year, month, dayOfMonth);
        // Without a callback the picked date is dropped.
        if (iCallback != null) {
            iCallback.onDateSet(picked.getTime());
        }
    }
}
