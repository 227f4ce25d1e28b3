/*
 * Confirmation dialog with a title and cancel and confirm buttons, styled from
 * CheckBoxDialogParams. Confirm sends an empty string and closes. Cancel only closes, so
 * BaseActivity.onDestroy reports null, which lets the caller tell the two apart.
 */
package com.evsavex.gcbasedialog.activity;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsavex.goodcomlib.utils.DrawableUtils;

import com.evsavex.gcprinterassister.R;

import params.CheckBoxDialogParams;
import params.DialogCallback;

public class CheckBoxActivityDialog extends BaseDialogActivity implements View.OnClickListener {

	public Button btnCancel;
	public Button btnConfirm;
	public TextView tvTitle;
	/**
	 * Animations applied after finish; both stay 0 when no params were passed.
	 */
	public int enterAnim;
	public int exitAnim;

	@Override
	public int getLayoutId() {
		return R.layout.activity_check_box_dialog;
	}

	@Override
	public void beforeContentView() {
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after BaseDialogActivity.finish, which set the fade transition first.
		overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	public <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T q) {
		// With null params the layout's own texts stay and no animations are set, but the click
		// listeners below are still attached.
		if (q != null) {
			// Throws ClassCastException if the extra is a different DialogCallback type.
			CheckBoxDialogParams params = (CheckBoxDialogParams) q;
			// A value of 0 keeps the window's default animations.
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
				// A null text falls back to a fixed English label, here and for confirm below.
				btnCancel.setText(params.cancelText);
			} else {
				btnCancel.setText("Cancel");
			}

			if (params.confirmText != null) {
				btnConfirm.setText(params.confirmText);
			} else {
				btnConfirm.setText("Confirm");
			}

			// Each button gets a selector built from the params' pressed and normal colors, and
			// its text color follows below.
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
		LinearLayout llList = (LinearLayout) findViewById(R.id.ll_checkbox);
		ScrollView svList = (ScrollView) findViewById(R.id.sv_checkbox_list);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				// No result is sent here; the null comes from BaseActivity.onDestroy.
				finish();
				break;
			case R.id.btn_confirm:
				// An empty builder gives "", so confirm always reports an empty, non-null string.
				StringBuilder result = new StringBuilder();
				sendResult(result.toString());
				finish();
				break;
			default:
				break;
		}
	}

}
