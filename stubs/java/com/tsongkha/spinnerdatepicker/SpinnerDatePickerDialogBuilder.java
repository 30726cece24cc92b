// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker), not served by any registry:
// builds the DatePickerDialog. Without a default date it starts on today; months count from 0.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

public class SpinnerDatePickerDialogBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private boolean showDaySpinner = true;
    private Calendar defaultDate = Calendar.getInstance();
    private Long minDate;
    private Long maxDate;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showDaySpinner(boolean showDaySpinner) {
        this.showDaySpinner = showDaySpinner;
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthIndexed0, int day) {
        defaultDate = dayAt(year, monthIndexed0, day);
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int monthIndexed0, int day) {
        minDate = dayAt(year, monthIndexed0, day).getTimeInMillis();
        return this;
    }

    /** The whole day given is allowed. */
    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthIndexed0, int day) {
        Calendar end = dayAt(year, monthIndexed0, day);
        end.add(Calendar.DAY_OF_MONTH, 1);
        maxDate = end.getTimeInMillis() - 1;
        return this;
    }

    public DatePickerDialog build() {
        if (context == null) throw new IllegalArgumentException("Context must be set");
        return new DatePickerDialog(context, callback, showDaySpinner,
                defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH), minDate, maxDate);
    }

    private static Calendar dayAt(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
