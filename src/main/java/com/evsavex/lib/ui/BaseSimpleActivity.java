/*
 * Base activity that fixes the setup order for subclasses. onCreate calls initVariable, inflates
 * getLayoutID, reads the task ids from the launching intent, then runs initView and initData. On
 * destroy it sends the exit signal through postHandlerExitSig, so TimerManager can cancel the
 * tasks filed under these ids.
 */
package com.evsavex.lib.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.file.ImeLeakFixer;
import app.download2.TimerManager;

public abstract class BaseSimpleActivity extends AppCompatActivity {

	/**
	 * 任务id 
	 */
	public int mHandlerId = 0;

	/**
	 * 父任务id  
	 */
	public int mParentHandlerId = 0;

	public boolean mIsPostExit = false;

	/**
	 * 获取布局id  
	 *
	 * @return the layout id
	 */
	public abstract int getLayoutID();

	/**
	 * 初始化xml布局   
	 */
	public abstract void initView(Bundle savedInstanceState);

	/**
	 * 加载初始化数据
	 */
	public abstract void initData(Bundle savedInstanceState);

	/**
	 * 初始化变量  
	 */
	public abstract void initVariable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		setContentView(getLayoutID());
		Intent intent = getIntent();
		// Both ids fall back to 983040 when the intent lacks the extra. They are read before
		// initView, so initView and initData can already use them.
		mHandlerId = intent.getIntExtra("HandlerId", 983040);
		mParentHandlerId = intent.getIntExtra("ParentHandlerId", 983040);
		initView(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// This is skipped when a subclass has already called postHandlerExitSig, so an earlier
		// explicit call is not repeated here.
		if (!mIsPostExit) {
			postHandlerExitSig(null);
		}
		super.onDestroy();
		/**
		 * 修复IMM输入法内存泄露
		 */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			ImeLeakFixer.clearStaleImeViews(this);
		}
	}

	/**
	 * 退出，防止继续回调
	 * 子类可以重写此方法  结束自身所有的任务防止回调
	 *
	 * @param arg
	 */
	public void postHandlerExitSig(Object arg) {
		mIsPostExit = true;
		TimerManager.getInstance().cancelId(mHandlerId, mParentHandlerId, arg);
	};


}
