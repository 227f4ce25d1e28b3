/*
 * Base for windows placed through GlobalWindowManager instead of an activity. show inflates
 * getLayoutId lazily, passes the stored dialog params to onCreate, and hands the view to the
 * manager only when onCreate returns true. dismiss sends the exit signal to TimerManager, removes
 * the view and drops it, so the next show inflates again. The inflated root is cast to
 * WindowRelativeLayout, which reports key events to onTouch, where the back key reaches
 * onBackPressed.
 */
package com.evsavex.lib.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import app.download2.TimerManager;

import com.evsavex.lib.view.WindowRelativeLayout;

/**
 * dialog对话框基类 
 *
 */
public class BaseWindow implements WindowRelativeLayout.WindowKeyListener {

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
	 * 输入的参数  
	 */
	private Object mDialogParams = null;

	private WindowRelativeLayout mContentView = null;
	private Context mContext;
	
	public BaseWindow(Context context) {
		mContext = context;
	}

	/**
	 * Returns 0 here, so a subclass overrides it with a layout whose root is a
	 * WindowRelativeLayout before calling show.
	 */
	public int getLayoutId() {
		return 0;
	}

	private boolean init(Object params) {
		mContentView = (WindowRelativeLayout) LayoutInflater.from(this.mContext).inflate(
				getLayoutId(), null, false);
		return onCreate(mContentView, params);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 子类重写
	 *
	 * @param contentView
	 * @return
     */
	public boolean onCreate(View contentView, Object params) {
		return true;
	}

	public void onBackPressed() {

	}

	public void setDialogParams(Object obj) {
		mDialogParams = obj;
	}

	public Object getDialogParams() {
		return mDialogParams;
	}

	/**
	 * 设置显示动画  
	 * @param animStyle  
	 * 	动画样式
	 */
	public void setAnimStyle(int animStyle) {
		GlobalWindowManager.getInstance().setAnimStyle(animStyle);
	}
	
	public void show() {
		// isInit stays false when a view already exists, so calling show again before dismiss adds
		// nothing. If onCreate returned false, the inflated view is kept, and later calls also
		// return early until dismiss clears it.
		boolean isInit = false;
		if (mContentView == null) {
			isInit = init(mDialogParams);
		}
		if(!isInit) {
			return;
		}
		if (mContentView != null) {
        	mContentView.setOnTouchListener(this);
			GlobalWindowManager.getInstance().addView(mContentView);
		}
	}

	/**
	 * 启动view
	 * @param handlerId 任务id
	 * @param PhandlerId 父任务id
     * @return
     */
	public boolean show(int handlerId, int PhandlerId, boolean enableHide) {
		mHandlerId = handlerId;
		mParentHandlerId = PhandlerId;
		// Resetting the flag lets a window reused after dismiss send its exit signal again for the
		// new ids.
		mIsPostExit = false;
		boolean isInit = false;
		if (mContentView == null) {
			isInit = init(mDialogParams);
		}
		if (!isInit) {
			return false;
		}
		if (mContentView != null) {
			mContentView.setOnTouchListener(this);
			mContentView.setParentHandlerId(mParentHandlerId);
			mContentView.setEnableHide(enableHide);
			return GlobalWindowManager.getInstance().addView(mContentView);
		} else {
			return isInit;
		}
	}

	/**
	 * 主要为了快速切换
	 *
	 * @param show
	 */
	public void changeShow(boolean show) {
		// Unlike dismiss, this keeps the view in the manager's list. Passing false only detaches
		// it while the app is backgrounded or display is disabled.
		GlobalWindowManager.getInstance().changeView(mContentView,show);
	}

	/**
	 * 移除view
	 */
	public void dismiss() {
		if(!isPostExit()){
	    	 postHandlerExitSig(null);
	    }
		if (mContentView != null) {
			GlobalWindowManager.getInstance().removeView(mContentView);
			mContentView.setOnTouchListener((WindowRelativeLayout.WindowKeyListener) null);
			mContentView = null;
		}
	}

	@Override
	public void onTouch(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
	}

	/**
	 * 退出，防止继续回调
	 * 子类可以重写此方法  结束自身所有的任务防止回调
	 *
	 * @param arg
	 */
	public void postHandlerExitSig(Object arg){
		mIsPostExit = true;
		TimerManager.getInstance().cancelId(mHandlerId, mParentHandlerId, arg);
	};

	public boolean isPostExit(){
		return mIsPostExit;
	}
}
