/*
 * Base for full-screen dialog activities, filling in the template steps that BaseActivity.onCreate
 * calls in order. initWindow stretches the window to the display size and then calls initViews.
 * Only after that does initParams read the "params" extra and pass it to bindParams, so a
 * subclass's bindParams can use the views found in initViews. The screen is kept on from onStart
 * to onStop, and two helpers show and hide the soft keyboard. The task callbacks do nothing here
 * and are left for subclasses to override.
 */
package com.evsavex.gcbasedialog.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evsavex.lib.ui.ITaskView;

import com.evsavex.gcprinterassister.R;
import params.DialogCallback;

public abstract class BaseDialogActivity extends BaseActivity implements ITaskView {

	public final String tag = getClass().getSimpleName();
	/**
	 * Width in pixels of the default display, set in initWindow.
	 */
	public int screenWidth;

	public abstract <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T params);

	@Override
	public void initParams(Bundle savedInstanceState) {
		// This is null when the extra is absent, so each bindParams must handle null. An extra of
		// another Serializable type throws ClassCastException here.
		DialogCallback params=(DialogCallback)getIntent().getSerializableExtra("params");
		bindParams(savedInstanceState,params);
	}

	@Override
	public void initWindow(Bundle savedInstanceState) {
		// Touches outside the dialog do not close it.
		setFinishOnTouchOutside(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		params.width = screenWidth;
		params.height = screenHeight;
		getWindow().setAttributes(params);
		initViews(savedInstanceState);
	}

	@Override
	public void finish() {
		// Subclasses call overridePendingTransition again after super.finish, with their own
		// animations.
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
		super.finish();
	}

	public abstract void initViews(Bundle savedInstanceState);

	/**
	 * dismiss soft keyboard
	 */
	public void hideSoftInput(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != inputMethodManager) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showSoftInput(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view is made focusable and focused first, because the input method is only shown for
		// the focused view.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		if (null != inputMethodManager) {
			inputMethodManager.showSoftInput(view, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		if (powerManager != null) {
			isScreenOn = powerManager.isInteractive();
		}

		// 如果屏幕亮着
		if (isScreenOn) {

			// 判断系统是否处于锁屏状态
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager != null) {
				keyguardManager.inKeyguardRestrictedInputMode();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops the keep-screen-on flag added in onStart.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onTaskSuccess(int type, int msg, Object ext) {
	}

	@Override
	public void onTaskFail(int type, int msg, Object ext) {
	}
}
