package com.evsavex.gcbasedialog.dialog;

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

/**
 * A vertical wheel of texts: the current entry in the middle, its neighbours faded above and
 * below. Dragging moves it row by row; on release it settles on the nearest entry. In recycle mode
 * the list wraps around.
 */
public class EasyPickerView extends View {

    public interface OnScrollChangedListener {
        void onScrollChanged(int curIndex);

        void onScrollFinished(int curIndex);
    }

    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> dataList = new ArrayList<>();
    private int curIndex;
    private boolean recycleMode = true;
    private float downY;
    private float offsetY;
    private OnScrollChangedListener listener;

    public EasyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRecycleMode(boolean recycleMode) {
        this.recycleMode = recycleMode;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = new ArrayList<>(dataList);
        curIndex = 0;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        if (index >= 0 && index < dataList.size()) {
            curIndex = index;
            invalidate();
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    private int rowHeight() {
        return (int) (paint.getTextSize() * 2);
    }

    /** The entry rows away from the current one, or -1 past the ends outside recycle mode. */
    private int indexAt(int rows) {
        int n = dataList.size();
        int i = curIndex + rows;
        if (recycleMode) {
            return ((i % n) + n) % n;
        }
        return i >= 0 && i < n ? i : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(rowHeight() * VISIBLE_ROWS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList.isEmpty()) {
            return;
        }
        int row = rowHeight();
        float centerY = getHeight() / 2f + offsetY;
        int color = paint.getColor();
        for (int r = -VISIBLE_ROWS / 2 - 1; r <= VISIBLE_ROWS / 2 + 1; r++) {
            int i = indexAt(r);
            if (i < 0) {
                continue;
            }
            float y = centerY + r * row;
            float distance = Math.min(1f, Math.abs(y - getHeight() / 2f) / (row * (VISIBLE_ROWS / 2f)));
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(String.valueOf(dataList.get(i)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(color);
    }

    /** Moves the wheel by whole rows, clamped at the ends outside recycle mode. */
    private void moveBy(int rows) {
        int target = indexAt(rows);
        if (target < 0) {
            target = rows < 0 ? 0 : dataList.size() - 1;
        }
        if (target != curIndex) {
            curIndex = target;
            if (listener != null) {
                listener.onScrollChanged(curIndex);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        int row = rowHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                offsetY = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - downY;
                downY = event.getY();
                // dragging down brings the entries above into the middle
                int rows = (int) (offsetY / row);
                if (rows != 0) {
                    moveBy(-rows);
                    offsetY -= rows * row;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveBy(-Math.round(offsetY / row));
                offsetY = 0;
                invalidate();
                if (listener != null) {
                    listener.onScrollFinished(curIndex);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
