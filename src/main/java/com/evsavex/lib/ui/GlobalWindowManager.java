/*
 * Process-wide registry of overlay windows added straight to the WindowManager, all sharing one
 * set of layout params. Every view accepted by addView is kept in windowViewList. Views with
 * enableHide are detached while the app is backgrounded or hideView is in force, unless force
 * display is set, and resumeView reattaches them. checkViewActive prunes inactive views from the
 * list; it runs after any hide or resume pass that meets one, and after each removeView.
 */
package com.evsavex.lib.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import app.file.ImeLeakFixer;
import app.download2.TimerManager;

import com.evsavex.lib.view.WindowRelativeLayout;

import java.util.ArrayList;

/**
 * 自定义全局dialog对话框
 *
 */
public class GlobalWindowManager {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;

	private static GlobalWindowManager mInstance;

	/**
	 * 是否处于后台
  	 */
	private boolean mIsBackgroundOn = false;

	/**
	 * view可以强制显示  
	 */
	private boolean mIsForceDisplay = false;
	
	/**
	 * 是否被禁止显示
  	 */
	private boolean mIsDisableOn = false;

	/**
	 * Holds every layout accepted by addView, whether attached or not. Entries leave only through
	 * removeView or checkViewActive.
	 */
	private ArrayList<WindowRelativeLayout> windowViewList = new ArrayList<WindowRelativeLayout>();

	public static GlobalWindowManager getInstance(){
		if (mInstance == null) {
			synchronized (GlobalWindowManager.class) {
				if (mInstance == null) {
					// If TimerManager's context is null, getSystemService throws inside the
					// constructor's try. mWindowManager then stays null, and addView returns
					// false.
					mInstance = new GlobalWindowManager(TimerManager.getInstance().context);
				}
			}
		}
		return mInstance;
	}

	private GlobalWindowManager(Context context) {

		try {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// One LayoutParams object serves every view added, so setAnimStyle affects all views added
		// after it.
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowParams.format = PixelFormat.TRANSLUCENT; // 背景透明
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // 点亮屏幕
				| WindowManager.LayoutParams.FLAG_FULLSCREEN // 全屏
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕常亮
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWindowParams.gravity = Gravity.CENTER; // 居中
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0 适配
			mWindowParams.type = 2038;
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; // 锁屏时显示
		} else {
			mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		mWindowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	/**
	 * 设置显示动画  
	 * @param animStyle  
	 * 	动画样式
	 */
	public void setAnimStyle(int animStyle) {
		if (mWindowParams != null) {
			mWindowParams.windowAnimations = animStyle;
		}
	}

	/**
	 * 背景设定  遍历view显示
	 * @param isBackground
	 */
	public void setBackground(boolean isBackground) {
		this.mIsBackgroundOn = isBackground;
		// Example: going to background with force display off detaches hideable views, and coming
		// back reattaches them. After hideView, though, they stay hidden until resumeView is
		// called directly.
		if (mIsBackgroundOn) {
			if (!mIsForceDisplay) {
				setViewHide();
			}
		} else {
			if (!mIsDisableOn) {
				resumeView();
			}
		}
	}
	
	/**
	 * 自定义强制置顶显示view
	 * @param isForceDisplay
	 */
	public void setForceDisplay(boolean isForceDisplay){
		this.mIsForceDisplay = isForceDisplay;
	}
	
	/**
	 * 遍历view隐藏
	 * 隐藏所有局部view
	 */
	public void hideView(){
		setViewHide();
		mIsDisableOn = true;
	}
	
	/**
	 * 添加局部window
	 * @param layout
	 * @return
	 */
	public boolean addView(WindowRelativeLayout layout){
		boolean isSucess = false;
		try{
			if (mWindowManager == null || mWindowParams == null || layout == null) {
				return false;
			}
			// A hideable layout that arrives while hidden is only marked invisible and listed, not
			// attached, yet the call still reports success. resumeView attaches it later.
			if(layout.enableHide && (mIsBackgroundOn || mIsDisableOn) && !mIsForceDisplay){
				layout.setVisibleOn(false);  
			}else{
				layout.setVisibleOn(true);  
				mWindowManager.addView(layout, mWindowParams);
			}
			isSucess = true;
			windowViewList.add(layout);
		}catch(Exception e){
			e.printStackTrace();
		}
		return isSucess;
	}
	
	/**
	 * 切换显示或移除view
	 * @param layout
	 * @param isAdd
	 */
	public void changeView(WindowRelativeLayout layout,boolean isAdd){
		try{
			if (mWindowManager == null || mWindowParams == null || layout == null) {
				return;
			}
			if(isAdd){
				if(!layout.isAdded){
					layout.setVisibleOn(true);  
					mWindowManager.addView(layout, mWindowParams);
				}
			}else{
				// Detaching is refused in the foreground or under force display, so the view then
				// stays on screen.
				if((mIsBackgroundOn || mIsDisableOn) && !mIsForceDisplay){
					if(layout.isAdded){
						deleteView(layout);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 撤销局部显示
	 */
	private void setViewHide(){
		boolean isHit = false;
		if(windowViewList.size() > 0){
			for (WindowRelativeLayout layout : windowViewList) {
				// Inactive layouts are only flagged here and are pruned by checkViewActive after
				// the loop.
				if (layout.isInactive()) {
					isHit = true;
				}
				if(layout.isAdded && layout.enableHide){
						deleteView(layout);
				}
			}
		}
		if(isHit){
			checkViewActive();
		}
	}
	
	
	
	/**
	 * 恢复view显示
	 */
	public void resumeView(){
		boolean isHint = false;
		if(windowViewList.size() > 0){
			// While backgrounded nothing is reattached, but the disable flag below is still
			// cleared.
			if(!mIsBackgroundOn){
				for (WindowRelativeLayout layout : windowViewList) {
					if (layout.isInactive()) {
						isHint = true;
					}
					if(!layout.isAdded && layout.enableHide){
						try{
							if (mWindowManager != null && mWindowParams != null) {
								layout.setVisibleOn(true);
								mWindowManager.addView(layout, mWindowParams);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		if(isHint){
			checkViewActive();
		}
		mIsDisableOn = false;
	}
	
	/**
	 * 移除所有失效的view引用
	 */
	public void checkViewActive(){
		if(windowViewList.size() < 1){
			return;
		}
		// Removals are gathered first and applied after the loop, because removing from
		// windowViewList while iterating it would throw ConcurrentModificationException.
		ArrayList<WindowRelativeLayout> removeArr = new ArrayList<WindowRelativeLayout>();
		for (WindowRelativeLayout layout : windowViewList) {
			if (layout.isInactive()) {
				if (layout.isAdded) {
					deleteView(layout);
				}
				removeArr.add(layout);
			}
		}
		if(removeArr.size() > 0){
			for (WindowRelativeLayout layout : removeArr) {
				windowViewList.remove(layout);
			}
			removeArr.clear();
		}
	}
	
	public void removeView(WindowRelativeLayout layout) {
		/**
		 * 修复输入键盘内存泄露
		 */
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
			ImeLeakFixer.clearStaleImeViews(layout.getContext());
		}
		if (layout.isAdded) {
			deleteView(layout);
		}
		// The layout leaves the list even if it was never attached, such as a hideable view added
		// while hidden.
		windowViewList.remove(layout);
		checkViewActive();
	}

	private void deleteView(WindowRelativeLayout layout) {
		try {
			if (mWindowManager != null && layout != null) {
				layout.setVisibleOn(false);  
				// removeViewImmediate detaches the view synchronously, before the caller
				// continues. Any failure is only printed.
				mWindowManager.removeViewImmediate(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
