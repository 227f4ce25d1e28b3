/*
 * Print-progress dialog with a printing animation, a warning image and a status text. After
 * binding, the dialog hands itself to TimerManager. Success callbacks switch between the two
 * images by type and set the text from a string resource given in msg, while a failure pauses the
 * parent task and closes. Back presses are ignored, and since no result is sent here,
 * BaseActivity.onDestroy reports null.
 */
package com.evsavex.gcbasedialog.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavex.gcbasedialog.view.AnimateView;

import app.download2.TimerManager;
import com.evsavex.gcprinterassister.R;

import params.DialogCallback;

public class PrintStatusActivityDialog extends BaseDialogActivity {

	public AnimateView printingAnim;
	public Bitmap loadingBitmap;
	public Bitmap warnBitmap;
	public AnimateView warningAnim;
	public TextView loadingText;
	public int enterAnim;
	public int exitAnim;

	@Override
	public int getLayoutId() {
		return R.layout.dialog_print_loading;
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
	public void initViews(Bundle savedInstanceState) {
		printingAnim = (AnimateView) findViewById(R.id.av_printing_anim);
		warningAnim = (AnimateView) findViewById(R.id.av_warning_img);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
		// Decoded once here and passed to the animation views in bindParams.
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_largeloading);
		warnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warn);

	}

	@Override
	public <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T q) {
		// Animations are set only when the text view exists and params are non-null; otherwise
		// they stay 0.
		if (loadingText != null) {
			loadingText.setVisibility(View.VISIBLE);
			if (q != null) {
				if (q.getTitle() != null) {
					// A null title keeps the layout's text.
					loadingText.setText(q.getTitle());
				}
				enterAnim = q.enterAnim;
				exitAnim = q.exitAnim;
			}
		}

		// finish only schedules teardown, so the animation setup below still runs; onDestroy
		// releases it.
		if (!TimerManager.getInstance().trySend(parentHandlerId, 0, null, this)) {
			finish();
		}

		if (printingAnim != null) {
			printingAnim.setVisibility(View.VISIBLE);
			printingAnim.startAnimation(loadingBitmap, true, 1000);
		}

		// The warning view gets its bitmap now but stays hidden until a type 2 success.
		if (warningAnim != null) {
			warningAnim.setVisibility(View.GONE);
			warningAnim.startAnimation(warnBitmap, false, 0);
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onTaskSuccess(int type, int msg, Object ext) {
		// type 2 shows the warning image, type 3 the printing animation
		if (type == 2) {
			if (printingAnim != null) {
				printingAnim.setVisibility(View.GONE);
			}

			if (warningAnim != null) {
				warningAnim.setVisibility(View.VISIBLE);
			}

		} else if (type == 3) {
			if (printingAnim != null) {
				printingAnim.setVisibility(View.VISIBLE);
			}

			if (warningAnim != null) {
				warningAnim.setVisibility(View.GONE);
			}
		}
		// msg is a string resource id. A value of 0 keeps the current text, and an unknown id
		// throws Resources.NotFoundException.
		if (msg != 0) {
			if (loadingText != null) {
				loadingText.setText(getResources().getString(msg));
			}
		}

	}

	@Override
	public void onTaskFail(int type, int msg, Object ext) {
		TimerManager.getInstance().pauseTask(parentHandlerId);
		finish();
	}

	@Override
	public void onDestroy() {
		// The parent task is paused and both views are released before super.onDestroy sends the
		// null result.
		TimerManager.getInstance().pauseTask(parentHandlerId);
		if (warningAnim != null) {
			warningAnim.release();
			warningAnim.setVisibility(View.GONE);
			warningAnim = null;
		}
		if (printingAnim != null) {
			printingAnim.release();
			printingAnim.setVisibility(View.GONE);
			printingAnim.clearAnimation();
			printingAnim = null;
		}
		loadingBitmap = null;
		super.onDestroy();
	}
}
