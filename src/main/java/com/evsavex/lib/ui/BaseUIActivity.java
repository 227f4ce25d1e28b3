/*
 * Lifecycle base like the simple activity variant, but it also makes the status bar translucent
 * and calls setFinishOnTouchOutside(false). onCreate runs initVariable,
 * setContentView(getLayoutId()), the window flag, the intent ids, then initView and initData.
 * onDestroy sends the exit signal through postHandlerExitSig unless it was already sent, then
 * clears stale IME views on API levels below P.
 */
package com.evsavex.lib.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.file.ImeLeakFixer;
import app.download2.TimerManager;

public abstract class BaseUIActivity extends AppCompatActivity {
	
	private static final String TAG = "BaseUIActivity";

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
    public abstract int getLayoutId();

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
        setContentView(getLayoutId());
        /**
         * 状态栏透明
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent intent = getIntent();
		// The default 983040 is used when the launching intent carries no id. These values are
		// what postHandlerExitSig later hands to TimerManager.cancelId.
		mHandlerId = intent.getIntExtra("HandlerId", 983040);
		mParentHandlerId = intent.getIntExtra("ParentHandlerId", 983040);
		// Keeps a touch outside the window's bounds from finishing the activity.
		setFinishOnTouchOutside(false);
		initView(savedInstanceState);
		initData(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		 if(!mIsPostExit){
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
    public void postHandlerExitSig(Object arg){
    	// The flag is set before cancelId, so onDestroy treats the signal as sent even when a
    	// subclass override calls this early.
    	mIsPostExit = true;
    	TimerManager.getInstance().cancelId(mHandlerId, mParentHandlerId, arg);
    };

}
