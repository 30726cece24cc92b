// Stand-in for SingleDateAndTimePicker (com.github.florent37.singledateandtimepicker), not served
// by any registry: a row of WheelPickers (day, hour, minute, AM/PM) that picks a date and time.
// Without a minimum or maximum date the days run a year before and after the selected day;
// getDate() is kept within the minimum and maximum.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    private static final int UNBOUNDED_DAYS = 365;

    /** One column of the picker: its values are set from outside. */
    private final class Column extends WheelPicker<String> {
        private final int kind;
        private List<String> items;

        Column(Context context, int kind) {
            super(context);
            this.kind = kind;
        }

        void show(List<String> items, int position) {
            this.items = items;
            refreshing = true;
            try {
                updateAdapter();
                scrollTo(position);
            } finally {
                refreshing = false;
            }
        }

        @Override
        protected void init() {}

        @Override
        protected List<String> generateAdapterValues() {
            return items == null ? Collections.<String>emptyList() : items;
        }

        @Override
        protected String initDefault() {
            return null;
        }

        @Override
        protected void onItemSelected(int position, String item) {
            if (!refreshing) onColumnSelected(kind, position);
        }
    }

    private static final int DAYS = 0;
    private static final int HOURS = 1;
    private static final int MINUTES = 2;
    private static final int AM_PM = 3;

    private final Calendar selected = Calendar.getInstance();
    private final List<Long> dayStarts = new ArrayList<>();
    private final Column days;
    private final Column hours;
    private final Column minutes;
    private final Column amPm;
    private boolean refreshing;
    private boolean isAmPm;
    private int stepMinutes = 1;
    private Date minDate;
    private Date maxDate;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        days = addColumn(context, DAYS, 2f);
        hours = addColumn(context, HOURS, 1f);
        minutes = addColumn(context, MINUTES, 1f);
        amPm = addColumn(context, AM_PM, 1f);
        refresh();
    }

    public void setDisplayDays(boolean displayDays) {
        days.setVisibility(displayDays ? VISIBLE : GONE);
    }

    public void setIsAmPm(boolean isAmPm) {
        this.isAmPm = isAmPm;
        refresh();
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = Math.max(1, Math.min(stepMinutes, 60));
        refresh();
    }

    public void setDefaultDate(Date date) {
        selected.setTime(date);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        refresh();
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        refresh();
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        refresh();
    }

    /** The picked date and time, within the minimum and maximum dates. */
    public Date getDate() {
        long time = selected.getTimeInMillis();
        if (minDate != null && time < minDate.getTime()) time = minDate.getTime();
        if (maxDate != null && time > maxDate.getTime()) time = maxDate.getTime();
        return new Date(time);
    }

    private Column addColumn(Context context, int kind, float weight) {
        Column column = new Column(context, kind);
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return column;
    }

    private void onColumnSelected(int kind, int position) {
        int hour = selected.get(Calendar.HOUR_OF_DAY);
        switch (kind) {
            case DAYS: {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(dayStarts.get(position));
                selected.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                break;
            }
            case HOURS:
                selected.set(Calendar.HOUR_OF_DAY, isAmPm ? position + (hour >= 12 ? 12 : 0) : position);
                break;
            case MINUTES:
                selected.set(Calendar.MINUTE, position * stepMinutes);
                break;
            default:
                selected.set(Calendar.HOUR_OF_DAY, hour % 12 + (position == 1 ? 12 : 0));
                break;
        }
    }

    /** Shows the selected date and time in the columns, after any setting changed. */
    private void refresh() {
        selected.set(Calendar.MINUTE, selected.get(Calendar.MINUTE) / stepMinutes * stepMinutes);

        Calendar selectedDay = startOfDay(selected.getTimeInMillis());
        Calendar first = minDate != null ? startOfDay(minDate.getTime()) : shifted(selectedDay, -UNBOUNDED_DAYS);
        Calendar last = maxDate != null ? startOfDay(maxDate.getTime())
                : shifted(first.after(selectedDay) ? first : selectedDay, UNBOUNDED_DAYS);
        // Every day is labelled with this pattern in this stub, including the current day. The
        // library's day wheel shows its "Today" text for the current day instead.
        DateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        dayStarts.clear();
        List<String> dayLabels = new ArrayList<>();
        int dayPosition = -1;
        for (Calendar day = first; !day.after(last); day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (day.equals(selectedDay)) dayPosition = dayStarts.size();
            dayStarts.add(day.getTimeInMillis());
            dayLabels.add(dayFormat.format(day.getTime()));
        }
        if (dayPosition < 0 && !dayStarts.isEmpty()) {
            // The selected day is out of range: the nearest shown day becomes the selected one.
            dayPosition = selectedDay.after(last) ? dayStarts.size() - 1 : 0;
            onColumnSelected(DAYS, dayPosition);
        }
        days.show(dayLabels, Math.max(0, dayPosition));

        int hour = selected.get(Calendar.HOUR_OF_DAY);
        List<String> hourLabels = new ArrayList<>();
        for (int h = 0; h < (isAmPm ? 12 : 24); h++) {
            hourLabels.add(isAmPm ? String.valueOf(h == 0 ? 12 : h) : String.format(Locale.US, "%02d", h));
        }
        hours.show(hourLabels, isAmPm ? hour % 12 : hour);

        List<String> minuteLabels = new ArrayList<>();
        for (int m = 0; m < 60; m += stepMinutes) minuteLabels.add(String.format(Locale.US, "%02d", m));
        minutes.show(minuteLabels, selected.get(Calendar.MINUTE) / stepMinutes);

        List<String> amPmLabels = new ArrayList<>();
        Collections.addAll(amPmLabels, new DateFormatSymbols().getAmPmStrings());
        amPm.show(amPmLabels, hour >= 12 ? 1 : 0);
        amPm.setVisibility(isAmPm ? VISIBLE : GONE);
    }

    private static Calendar shifted(Calendar day, int days) {
        Calendar shifted = (Calendar) day.clone();
        shifted.add(Calendar.DAY_OF_MONTH, days);
        return shifted;
    }

    private static Calendar startOfDay(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
