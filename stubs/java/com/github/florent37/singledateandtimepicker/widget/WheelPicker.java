// Stand-in for SingleDateAndTimePicker's WheelPicker (com.github.florent37.singledateandtimepicker),
// not served by any registry: a plain View holding a list of values and a selected position.
// It draws the selected value between its neighbours; a tap above or below the middle selects
// the previous or next value, and scrollTo(position) selects one. A selection calls onItemSelected.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class WheelPicker<V> extends View {

    private final List<V> values = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedPosition;
    private final boolean constructed;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        setClickable(true);
        init();
        updateAdapter();
        constructed = true;
    }

    /** Called once, before the first values are generated. */
    protected abstract void init();

    protected abstract List<V> generateAdapterValues();

    /** The value selected at first. */
    protected abstract V initDefault();

    protected void onItemSelected(int position, V item) {}

    /**
     * Generates the values again. The selected value stays selected when it is still there;
     * otherwise the nearest position is, and onItemSelected reports it.
     */
    public void updateAdapter() {
        V previous = values.isEmpty() ? initDefault() : values.get(selectedPosition);
        values.clear();
        List<V> generated = generateAdapterValues();
        if (generated != null) values.addAll(generated);
        int position = values.indexOf(previous);
        boolean moved = position < 0;
        if (moved) position = Math.max(0, Math.min(selectedPosition, values.size() - 1));
        selectedPosition = position;
        invalidate();
        if (moved && constructed && !values.isEmpty()) onItemSelected(position, values.get(position));
    }

    /** Selects the value at position (clamped to the list) and reports it. */
    public void scrollTo(int position) {
        if (values.isEmpty()) return;
        selectedPosition = Math.max(0, Math.min(position, values.size() - 1));
        invalidate();
        onItemSelected(selectedPosition, values.get(selectedPosition));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (V value : values) widest = Math.max(widest, paint.measureText(String.valueOf(value)));
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) paint.getTextSize();
        int height = (int) (lineHeight() * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.isEmpty()) return;
        float x = getWidth() / 2f;
        float middle = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int offset = -1; offset <= 1; offset++) {
            int position = selectedPosition + offset;
            if (position < 0 || position >= values.size()) continue;
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(values.get(position)), x, middle + offset * lineHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float middle = getHeight() / 2f;
            float band = lineHeight() / 2f;
            if (event.getY() < middle - band) scrollTo(selectedPosition - 1);
            else if (event.getY() > middle + band) scrollTo(selectedPosition + 1);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float lineHeight() {
        return paint.getTextSize() * 1.6f;
    }
}
