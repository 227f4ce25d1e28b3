/*
 * Shows a wheel picker with a title and cancel and confirm buttons as a dialog-styled activity,
 * styled from a callback object. initViews looks up the views, and bindParams dereferences them,
 * so it must run after initViews to set texts, colors and backgrounds and attach the click
 * handling. finish then plays the animations that bindParams stored.
 */
package com.evsavex.gcbasedialog.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.gcbasedialog.dialog.EasyPickerView;
import com.evsavex.goodcomlib.utils.DrawableUtils;

import com.evsavex.gcprinterassister.R;

import params.ClientContext;
import params.DialogCallback;

public class WheelActivityDialog extends BaseDialogActivity implements View.OnClickListener {
    public EasyPickerView wheelView;
    public TextView titleView;
    public Button cancelButton,confirmButton;
    /**
     * Both stay 0 when bindParams gets a null callback, and finish passes 0 on as no transition
     * animation.
     */
    public int enterAnim, exitAnim;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wheel_dialog;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView = findViewById(R.id.tv_title);
        wheelView = findViewById(R.id.wheel_view);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        // Confirm sends a null result and then closes, cancel only closes, and clicks from any
        // other view return without closing.
        int id = v.getId();
        if (id == R.id.btn_confirm)
            sendResult(null);
        else if (id != R.id.btn_cancel)
            return;
        finish();
    }

    @Override
    public <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T callback) {

        if (callback == null) {
            //do nothing
        } else {
            // Each cast assumes the callback is a ClientContext at runtime. A window animation of
            // 0 leaves the window's current animation in place.
            if (((ClientContext) callback).windowAnimations != 0)
                getWindow().setWindowAnimations(((ClientContext) callback).windowAnimations);
            this.titleView.setText(((ClientContext) callback).getTitle() != null ? ((ClientContext) callback).getTitle() : "");
            this.titleView.setTextColor(Color.BLACK);
            this.titleView.setBackground(DrawableUtils.getPressed2NormalSelector(Color.WHITE, Color.WHITE, -1, 10));
            this.wheelView.setRecycleMode(false);
            wheelView.setTextColor(Color.BLUE);

            // Null button texts fall back to the fixed labels Cancel and Confirm, just as a null
            // title falls back to an empty string.
            if (((ClientContext) callback).cancelText != null)
                this.cancelButton.setText(((ClientContext) callback).cancelText);
            else cancelButton.setText("Cancel");
            if (((ClientContext) callback).confirmText != null)
                this.confirmButton.setText(((ClientContext) callback).confirmText);
            else confirmButton.setText("Confirm");
            this.cancelButton.setBackground(DrawableUtils.getPressed2NormalSelector(callback.cancelPressedColor, callback.cancelNormalColor, 0, -1, 5));
            this.confirmButton.setBackground(DrawableUtils.getPressed2NormalSelector(callback.confirmPressedColor, callback.confirmNormalColor, 0, -1, 5));
            this.confirmButton.setTextColor(callback.confirmTextColor);
            this.cancelButton.setTextColor(callback.cancelTextColor);

            enterAnim = callback.enterAnim;
            exitAnim = callback.exitAnim;
        }
        // Listeners are attached even for a null callback, so both buttons still close the dialog
        // with the layout's default styling.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void beforeContentView() {
    }


    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so that the stored enter and exit animations replace the
        // default closing transition.
        overridePendingTransition(enterAnim, exitAnim);
    }
}
