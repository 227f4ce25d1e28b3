/*
 * Small holder for a TextView's measured text width and line count. getTextViewMeasureWidth
 * measures the view with no size limit and copies the result into preWidth, currentWidth and
 * preLine.
 */
package com.evsavex.lib.ui;

import android.view.View;
import android.widget.TextView;

public class BaseUIText {

    public int preWidth = 0;

    public int preLine = 0;

    public int currentWidth = 0;

    public BaseUIText(){

    }

    public BaseUIText(int preWidth, int preLine) {
        this.preWidth = preWidth;
        this.preLine = preLine;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    public int getPreLine() {
        return preLine;
    }

    public void setPreLine(int preLine) {
        this.preLine = preLine;
    }

    public int getPreWidth() {
        return preWidth;
    }

    public void setPreWidth(int preWidth) {
        this.preWidth = preWidth;
    }

    //获取文本所占宽度
    public static BaseUIText getTextViewMeasureWidth(TextView textView) {
        // An UNSPECIFIED spec lets the view report the size its text wants, without any width
        // limit from a parent.
        int width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        textView.measure(width,width);
        BaseUIText uiText = new BaseUIText();
        uiText.setPreWidth(textView.getMeasuredWidth());
        uiText.setCurrentWidth(textView.getMeasuredWidth());
        uiText.setPreLine(textView.getLineCount());
        return uiText;
    }

    public void recycle() {

        preWidth = 0;

        // recycle sets preLine to 1, whereas a new instance from the no-arg constructor starts at
        // 0.
        preLine = 1;

        currentWidth = 0;
    }



}
