// Stand-in for the Android-PickerView wheel (com.contrarywind WheelView, not served here): a vertical
// wheel; dragging moves the selection one row per item height, release reports the selected index.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

public class WheelView extends View {
    public interface OnItemSelectedListener { void onItemSelected(int index); }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int current, downItem, centerColor = Color.BLACK, gravity = Gravity.CENTER;
    private float textSize, downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(18);
    }

    public void setCyclic(boolean cyclic) { this.cyclic = cyclic; }

    public void setTextSize(float size) { textSize = size * getResources().getDisplayMetrics().density; requestLayout(); }

    public int getCurrentItem() { return current; }

    public void setCurrentItem(int index) { current = index; invalidate(); }

    public void setGravity(int gravity) { this.gravity = gravity; invalidate(); }

    public ArrayWheelAdapter getAdapter() { return adapter; }

    public void setAdapter(ArrayWheelAdapter adapter) { this.adapter = adapter; invalidate(); }

    public void setTextColorCenter(int color) { centerColor = color; invalidate(); }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { this.listener = listener; }

    private int wrap(int i, int n) { return cyclic ? (i % n + n) % n : Math.max(0, Math.min(n - 1, i)); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), resolveSize((int) (textSize * 10), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        boolean center = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
        paint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
        paint.setTextSize(textSize);
        for (int k = -3; k <= 3; k++) {
            int i = current + k;
            if (n == 0 || !cyclic && (i < 0 || i >= n)) continue;
            paint.setColor(k == 0 ? centerColor : Color.GRAY);
            canvas.drawText(String.valueOf(adapter.getItem(wrap(i, n))), center ? getWidth() / 2f : getPaddingLeft(),
                    getHeight() / 2f + k * textSize * 2 + textSize / 3, paint);
        }
    }

    /**
     * Unlike the library wheel, which scrolls with inertia, snaps to a row and reports after that
     * animation, this stub jumps to the row given by drag distance and reports only on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        if (n == 0) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            downItem = current;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE || e.getActionMasked() == MotionEvent.ACTION_UP) {
            current = wrap(downItem - Math.round((e.getY() - downY) / (textSize * 2)), n);
            invalidate();
            if (e.getActionMasked() == MotionEvent.ACTION_UP && listener != null) listener.onItemSelected(current);
        }
        return true;
    }
}
