/*
 * Message dialog with a title, a message, a confirm button and an optional cancel button, styled
 * from DialogCallback params. Clicks only record the choice in confirmed and close; onDestroy
 * sends that Boolean as the result. After binding, the dialog hands itself to TimerManager. Its
 * success callbacks with a positive msg update a countdown on the confirm button, and its final
 * success or failure closes the dialog.
 */
package com.evsavex.gcbasedialog.activity;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.goodcomlib.utils.DrawableUtils;

import app.download2.TimerManager;
import com.evsavex.gcprinterassister.R;

import params.DialogCallback;

public class MessageActivityDialog extends BaseDialogActivity implements View.OnClickListener {

	public TextView tvTitle;
	public TextView tvMessage;
	public Button btnConfirm;
	public Button btnCancel;
	/**
	 * Choice reported in onDestroy; false unless confirm was clicked.
	 */
	public boolean confirmed;
	/**
	 * Confirm label as bound, kept so that the countdown text is rebuilt from it.
	 */
	public String confirmText;
	public int enterAnim;
	public int exitAnim;

	@Override
	public int getLayoutId() {
		return R.layout.activity_message_dialog;
	}

	@Override
	public void beforeContentView() {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	public <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T q) {
		if (q != null) {
			DialogCallback params = q;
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
			if (params.getMessage() != null) {
				tvMessage.setText(params.getMessage());

			} else {
				tvMessage.setText("");
			}

			if (params.cancelText != null) {
				btnCancel.setText(params.cancelText);

			} else {
				// Unlike the other dialogs there is no default label: the cancel button is hidden
				// when params give no text.
				btnCancel.setVisibility(View.GONE);
			}

			if (params.confirmText != null) {
				btnConfirm.setText(params.confirmText);
			} else {
				btnConfirm.setText("Confirm");
			}
			// Read back from the button so that it also holds the default "Confirm". Example: "OK"
			// followed by msg 5 and then 4 shows "OK (5)" and then "OK (4)", not "OK (5) (4)".
			confirmText = btnConfirm.getText().toString();

			btnCancel.setBackground(DrawableUtils.getPressed2NormalSelector(params.cancelPressedColor, params.cancelNormalColor, 0, Color.WHITE, 5));
			btnConfirm.setBackground(DrawableUtils.getPressed2NormalSelector(params.confirmPressedColor, params.confirmNormalColor, 0, Color.WHITE, 5));
			btnConfirm.setTextColor(params.confirmTextColor);
			btnCancel.setTextColor(params.cancelTextColor);

			enterAnim = params.enterAnim;
			exitAnim = params.exitAnim;

		}
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		// Runs after the listeners are set, even for null params; a refusal closes the dialog at
		// once.
		if (!TimerManager.getInstance().trySend(parentHandlerId, 0, null, this)) {
			finish();
		}
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				// Only records the choice; sending happens in onDestroy.
				confirmed = false;
				finish();
				break;
			case R.id.btn_confirm:
				confirmed = true;
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		TimerManager.getInstance().pauseTask(parentHandlerId);
		// Sends confirmed before super.onDestroy. This sets resultSent, so the base class does not
		// send null. Example: back press with confirmed still false reports false. A teardown for a
		// configuration change (a rotation) sends nothing: the recreated dialog answers.
		if (!isChangingConfigurations()) {
			sendResult(confirmed);
		}
		super.onDestroy();
	}

	@Override
	public void onTaskSuccess(int type, int msg, Object ext) {
		// msg > 0: the seconds left of a countdown, shown on the confirm button
		if (msg > 0) {
			btnConfirm.setText(confirmText + " (" + msg + ")");
			return;
		}
		// A msg of 0 or less ends the countdown: the dialog closes and reports confirmed, which is
		// false unless confirm was clicked first.
		TimerManager.getInstance().pauseTask(parentHandlerId);
		finish();
	}

	@Override
	public void onTaskFail(int type, int msg, Object ext) {
		TimerManager.getInstance().pauseTask(parentHandlerId);
		// Closes the same way, also reporting the current confirmed value.
		finish();
	}

}
