package com.evsavex.gcgeneralui.view.avi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ui.ProgressIndicator;

/**
 * Indeterminate loading spinner in a given colour.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public ProgressIndicator indicator;

    public void setIndicator(ProgressIndicator indicator) {
        this.indicator = indicator;
        indicator.view = this;
    }

    public void setIndicatorColor(int color) {
        if (indicator != null) {
            indicator.color = color;
        }
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
