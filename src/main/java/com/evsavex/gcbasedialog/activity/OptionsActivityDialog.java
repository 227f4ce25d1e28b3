/*
 * Dialog with a title and cancel and confirm buttons, styled from OptionsDialogParams. Confirm
 * calls sendResult with null and closes. Cancel only closes, after which BaseActivity.onDestroy
 * sends null, so both buttons report null.
 */
package com.evsavex.gcbasedialog.activity;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsavex.goodcomlib.utils.DrawableUtils;

import com.evsavex.gcprinterassister.R;

import params.DialogCallback;
import params.OptionsDialogParams;

public class OptionsActivityDialog extends BaseDialogActivity implements View.OnClickListener {

	public TextView tvTitle;
	public Button btnCancel;
	public Button btnConfirm;
	/**
	 * Used by finish; both stay 0 when params are null.
	 */
	public int enterAnim;
	public int exitAnim;

	@Override
	public int getLayoutId() {
		return R.layout.activity_options_dialog;
	}

	@Override
	public void beforeContentView() {
	}

	@Override
	public void finish() {
		super.finish();
		// Called after BaseDialogActivity.finish has set the fade transition.
		overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	public <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T q) {
		// With null params only the click listeners are attached, and the layout texts stay as
		// they are.
		if (q != null) {
			// Any other DialogCallback type throws ClassCastException here.
			OptionsDialogParams params = (OptionsDialogParams) q;
			// A value of 0 means the window keeps its default animations.
			if (params.windowAnimations != 0) {
				this.getWindow().setWindowAnimations(params.windowAnimations);
			}
			if (params.getTitle() != null) {
				tvTitle.setText(params.getTitle());
			} else {
				tvTitle.setText("");
			}
			tvTitle.setTextColor(Color.BLACK);
			StateListDrawable sd = DrawableUtils.getPressed2NormalSelector(Color.WHITE, Color.WHITE, Color.WHITE, 10);
			tvTitle.setBackground(sd);
			if (params.cancelText != null) {
				btnCancel.setText(params.cancelText);
			} else {
				// Fixed English fallbacks for missing button texts.
				btnCancel.setText("Cancel");
			}

			if (params.confirmText != null) {
				btnConfirm.setText(params.confirmText);
			} else {
				btnConfirm.setText("Confirm");
			}

			// Button selectors and text colors come straight from the params' color fields.
			btnCancel.setBackground(DrawableUtils.getPressed2NormalSelector(params.cancelPressedColor, params.cancelNormalColor, 0, Color.WHITE, 5));
			btnConfirm.setBackground(DrawableUtils.getPressed2NormalSelector(params.confirmPressedColor, params.confirmNormalColor, 0, Color.WHITE, 5));
			btnConfirm.setTextColor(params.confirmTextColor);
			btnCancel.setTextColor(params.cancelTextColor);

			enterAnim = params.enterAnim;
			exitAnim = params.exitAnim;

		}
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		RadioGroup rgList = (RadioGroup) findViewById(R.id.rg_list);
		ScrollView svList = (ScrollView) findViewById(R.id.sv_list);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				// No sendResult here; the base onDestroy sends null.
				finish();
				break;
			case R.id.btn_confirm:
				String result = null;
				// Marks resultSent, so BaseActivity.onDestroy does not send a second null.
				sendResult(result);
				finish();
				break;
			default:
				break;
		}
	}

}
