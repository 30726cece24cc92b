// Stand-in for SingleDateAndTimePicker's WheelMonthPicker (com.github.florent37.singledateandtimepicker),
// not served by any registry: a WheelPicker of the month names (January = index 0, selected at
// first) that reports each selection to its listener.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class WheelMonthPicker extends WheelPicker<String> {

    public interface MonthSelectedListener {
        void onMonthSelected(WheelMonthPicker picker, int monthIndex, String monthName);
    }

    private MonthSelectedListener listener;

    public WheelMonthPicker(Context context) {
        super(context);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MonthSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void init() {}

    @Override
    protected List<String> generateAdapterValues() {
        List<String> months = new ArrayList<>();
        String[] names = DateFormatSymbols.getInstance().getMonths();
        for (int i = 0; i < 12; i++) months.add(names[i]);
        return months;
    }

    @Override
    protected String initDefault() {
        return DateFormatSymbols.getInstance().getMonths()[0];
    }

    @Override
    protected void onItemSelected(int position, String item) {
        if (listener != null) listener.onMonthSelected(this, position, item);
    }
}
