/*
 * Loading dialog showing a progress bar and a message from PrintDialogParams. Back presses are
 * ignored, so it closes only when TimerManager refuses it at startup or when a task callback
 * arrives. It never sends a result itself, so BaseActivity.onDestroy reports null.
 */
package com.evsavex.gcbasedialog.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download2.TimerManager;
import com.evsavex.gcprinterassister.R;

import params.DialogCallback;
import params.PrintDialogParams;

public class LoadingActivityDialog extends BaseDialogActivity {

	public LinearLayout llFrame;
	public TextView tvMessage;
	public int enterAnim;
	public int exitAnim;

	@Override
	public int getLayoutId() {
		return R.layout.activity_loading_dialog;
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
			// Throws ClassCastException for any other DialogCallback type.
			PrintDialogParams params = (PrintDialogParams) q;
			if (params.windowAnimations != 0) {
				this.getWindow().setWindowAnimations(params.windowAnimations);
			}
			if (params.getMessage() != null) {
				tvMessage.setText(params.getMessage());
			} else {
				tvMessage.setText("loading......");
			}

			// layout type 2: message beside the progress bar
			if(params.layoutType==2){
				// Switches the frame to a horizontal row with its children centered vertically.
				llFrame.setGravity(Gravity.CENTER_VERTICAL);
				llFrame.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams tvMessageParameter=(LinearLayout.LayoutParams)tvMessage.getLayoutParams();
				// A 20 px left margin keeps the text off the progress bar in the row; the other
				// margins are set to zero.
				tvMessageParameter.setMargins(20,0,0,0);
				tvMessage.setLayoutParams(tvMessageParameter);
			}

			enterAnim = params.enterAnim;
			exitAnim = params.exitAnim;
		}
		// Runs even for null params; if TimerManager refuses, the dialog closes at once.
		if (!TimerManager.getInstance().trySend(parentHandlerId, 0, null, this)) {
			finish();
		}
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		llFrame=(LinearLayout)findViewById(R.id.ll_frame);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		ProgressBar pbLoading = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onTaskSuccess(int type, int msg, Object ext) {
		// Pauses the parent task before closing, on success and failure alike.
		TimerManager.getInstance().pauseTask(parentHandlerId);
		finish();
	}

	@Override
	public void onTaskFail(int type, int msg, Object ext) {
		TimerManager.getInstance().pauseTask(parentHandlerId);
		finish();
	}

}
