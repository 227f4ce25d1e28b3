package com.evsavex.gcbasedialog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.download2.TimerManager;
import app.file.ImeLeakFixer;

/**
 * Base for the dialog activities. Results go back through TimerManager, keyed by handler ids read
 * from the launching intent. resultSent keeps onDestroy from adding a second result.
 */
public abstract class BaseActivity extends Activity {

	public int handlerId = 0;
	public int parentHandlerId = 0;
	public boolean resultSent = false;

	public void sendResult(Object data) {
		resultSent = true;
		TimerManager.getInstance().cancelId(handlerId, parentHandlerId, data);
	}

	public abstract void initParams(Bundle savedInstanceState);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		// beforeContentView runs before setContentView. initWindow and initParams run after the
		// ids are read, so subclasses can already use them.
		beforeContentView();
		setContentView(getLayoutId());
		Intent intent = getIntent();
		handlerId = intent.getIntExtra("HandlerId", 983040);
		parentHandlerId = intent.getIntExtra("ParentHandlerId", 983040);

		initWindow(savedInstanceState);
		initParams(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// If nothing was sent before teardown, a null result is reported so the waiting side still
		// gets an answer. A teardown for a configuration change (a rotation) is not one: the
		// recreated dialog answers.
		if (!resultSent && !isChangingConfigurations()) {
			sendResult(null);
		}
		super.onDestroy();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			ImeLeakFixer.clearStaleImeViews(this);
		}
	}

	public abstract void initWindow(Bundle savedInstanceState);

	public abstract int getLayoutId();

	public abstract void beforeContentView();
}
