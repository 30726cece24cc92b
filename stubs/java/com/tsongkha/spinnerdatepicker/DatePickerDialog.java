// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker), not served by any registry:
// an AlertDialog around a spinner-mode DatePicker; its positive button calls the OnDateSetListener
// with the picked date (month counted from 0).
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        /**
         * The listener gets an android.widget.DatePicker in this stub, unlike the library, whose
         * OnDateSetListener is passed the library's own com.tsongkha.spinnerdatepicker.DatePicker
         * view.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callback;

    DatePickerDialog(Context context, OnDateSetListener callback, boolean showDaySpinner,
                     int year, int monthOfYear, int dayOfMonth, Long minDate, Long maxDate) {
        super(context);
        this.callback = callback;
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        if (minDate != null) datePicker.setMinDate(minDate);
        if (maxDate != null) datePicker.setMaxDate(maxDate);
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
        if (!showDaySpinner) {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            View day = dayId == 0 ? null : datePicker.findViewById(dayId);
            if (day != null) day.setVisibility(View.GONE);
        }
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /** The positive button reports the picked date; the others only close the dialog. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            datePicker.clearFocus();
            callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
