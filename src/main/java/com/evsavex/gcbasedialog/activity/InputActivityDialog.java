/*
 * Text-input dialog that shows a title and an edit field prefilled from InputDialogParams, raising
 * the keyboard on resume. Confirm sends the field's text and closes, but once params were bound it
 * refuses empty text with a toast. Cancel, a task callback or any other teardown closes without a
 * result of its own, so BaseActivity.onDestroy reports null.
 */
package com.evsavex.gcbasedialog.activity;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavex.goodcomlib.utils.DrawableUtils;

import com.evsavex.gcprinterassister.R;

import params.DialogCallback;
import params.InputDialogParams;

public class InputActivityDialog extends BaseDialogActivity implements View.OnClickListener {

	public TextView tvTitle;
	public EditText etInput;
	public Button btnConfirm;
	public Button btnCancel;
	/**
	 * True until bindParams gets non-null params; while it is true, confirm accepts empty text.
	 */
	public boolean isInitializing;
	public int enterAnim;
	public int exitAnim;

	@Override
	public int getLayoutId() {
		return R.layout.activity_input_dialog;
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
		// Example: null params leave this true, so confirm on an empty field sends "". With params
		// it becomes false, and the same click shows the toast instead.
		isInitializing = true;
		if (q != null) {
			InputDialogParams params = (InputDialogParams) q;
			if (params.windowAnimations != 0) {
				this.getWindow().setWindowAnimations(params.windowAnimations);
			}
			isInitializing = false;
			if (params.getTitle() != null) {
				tvTitle.setText(params.getTitle());
			} else {
				tvTitle.setText("");
			}
			etInput.setTextColor(Color.BLACK);
			tvTitle.setTextColor(Color.BLACK);
			StateListDrawable sd = DrawableUtils.getPressed2NormalSelector(Color.WHITE, Color.WHITE, Color.WHITE, 10);
			tvTitle.setBackground(sd);

			etInput.setHint("");
			// Single-line plain text with suggestions turned off.
			etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			if (params.getMessage() != null) {
				// The message becomes the field's starting text, not a hint.
				etInput.setText(params.getMessage());
			} else {
				etInput.setText("");
			}

			if (params.cancelText != null) {
				btnCancel.setText(params.cancelText);
			} else {
				btnCancel.setText("Cancel");
			}

			if (params.confirmText != null) {
				btnConfirm.setText(params.confirmText);
			} else {
				btnConfirm.setText("Confirm");
			}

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
		etInput = (EditText) findViewById(R.id.et_input);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_confirm:
				// The text is read at click time, so edits made after the prefill count.
				String result = etInput.getText().toString();
				if (!isInitializing && TextUtils.isEmpty(result)) {
					String error = null;
					if (TextUtils.isEmpty(error)) {
						error = "content is empty,please input.";
					}
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
					// Returns before sendResult, so resultSent stays false and the dialog stays
					// open for another try.
					return;
				}
				sendResult(result);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Delayed by 200 ms after resume. The keyboard is then requested and the cursor moved to
		// the end of the text, e.g. to index 3 for a prefilled "abc".
		etInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(etInput);
				etInput.setSelection(etInput.getText().length());
			}
		}, 200);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the keyboard shown in onResume.
		hideSoftInput(etInput);
	}

	@Override
	public void onTaskSuccess(int type, int msg, Object ext) {
		// Closes without sending; the null answer comes from BaseActivity.onDestroy.
		finish();
	}

	@Override
	public void onTaskFail(int type, int msg, Object ext) {
		finish();
	}

}
