package com.evsavex.goodcomlib.utils;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded backgrounds that change colour while pressed.
 */
public class DrawableUtils {

    /** A 1 px border of strokeColor; radius in px. */
    public static StateListDrawable getPressed2NormalSelector(int pressedColor, int normalColor, int strokeColor, int radius) {
        return getPressed2NormalSelector(pressedColor, normalColor, 1, strokeColor, radius);
    }

    /** A border of strokeWidth px (0: none) in strokeColor; radius in px. */
    public static StateListDrawable getPressed2NormalSelector(int pressedColor, int normalColor, int strokeWidth, int strokeColor, int radius) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor, strokeWidth, strokeColor, radius));
        selector.addState(new int[]{}, shape(normalColor, strokeWidth, strokeColor, radius));
        return selector;
    }

    private static GradientDrawable shape(int color, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        if (strokeWidth > 0) {
            shape.setStroke(strokeWidth, strokeColor);
        }
        return shape;
    }
}
