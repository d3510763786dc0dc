/*
 * Shows a system date picker dialog seeded with a given or current date and forwards the chosen
 * date to a caller-supplied listener. The static show methods pack year, month and day into the
 * fragment arguments, and onCreateDialog reads them back to build the dialog. The fragment itself
 * receives the dialog's date-set callback and passes it on to the stored listener, if there is
 * one.
 */
package com.oblavex.app.common.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked date; monthOfYear is zero-based, as the dialog reports it.
     */
    public interface DateChangeListener {
        void onDateChange(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private DateChangeListener mDateChangeListener;

    public static void show(FragmentManager fragmentManager, int year, int month, int day,
                            DateChangeListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setArguments(bundle);
        datePicker.show(fragmentManager, DatePickerFragment.class.getSimpleName());
        datePicker.setDateChangeListener(listener);
    }

    public static void show(FragmentManager fragmentManager, DateChangeListener listener) {
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so March is
        // passed as 2.
        final Calendar calendar = Calendar.getInstance();
        show(fragmentManager, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int year = bundle.getInt("year");
        int month = bundle.getInt("month");
        int day = bundle.getInt("day");
        // Passing this as the callback routes the user's confirmation to onDateSet below.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // With no listener set, the selection is dropped silently.
        if(mDateChangeListener != null){
            mDateChangeListener.onDateChange(view, year, monthOfYear, dayOfMonth);
        }
    }

    public void setDateChangeListener(DateChangeListener dateChangeListener){
        mDateChangeListener = dateChangeListener;
    }
}
