package com.evsavex.gcbasedialog.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The green tick of the success dialog; startTickAnim draws it stroke by stroke.
 */
public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startTickAnim() {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setStrokeWidth(Math.max(4f, w / 12));
        // short stroke down to the bottom point, then the long stroke up to the right
        float x0 = w * 0.22f, y0 = h * 0.52f, x1 = w * 0.42f, y1 = h * 0.72f, x2 = w * 0.80f, y2 = h * 0.30f;
        float first = Math.min(1f, progress * 3f);
        canvas.drawLine(x0, y0, x0 + (x1 - x0) * first, y0 + (y1 - y0) * first, paint);
        if (progress > 1f / 3) {
            float second = (progress - 1f / 3) * 1.5f;
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * second, y1 + (y2 - y1) * second, paint);
        }
    }
}
