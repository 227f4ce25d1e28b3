/*
 * Splash screen that starts the startup LoginTask once the logo view can run posted work.
 * getLayoutId makes the window fullscreen and starts the AnimationHelper's animation manager
 * before the content is set. On Android 12 and later, initData adds a pre-draw listener and a
 * SplashAnimator and hides the loading bar. Older versions show a white-tinted indeterminate
 * progress bar instead. The submitted task is kept in pendingTask.
 */
package com.evsavex.gcprinterassister.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evsavex.gcprinterassister.R;
import com.evsavex.gcprinterassister.base.BaseActivity;

import app.notify.TaskManager;

import app.statusbar.AnimationHelper;

import startup.LoginTask;
import startup.SplashAnimator;
import startup.SplashErrorCallback;
import startup.SplashPreDrawListener;

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */
public class SplashActivity extends BaseActivity {
  public static final int INITIAL_STATE = 0;

  /**
   * Set to true in onStop. Nothing in this class sets it back.
   */
  public boolean stopped = false;
  public Object pendingTask; // 提交的启动任务
  public ImageView logoView;
  public LinearLayout loadingLayout;
  public ProgressBar loadingBar;
  public AnimationHelper splashHelper; // 带有动画的闪屏页助手类


  @Override
  public void initData(Bundle savedInstanceState) {
    // SDK版本大于等于S则添加足够停留时间的加载动画
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      View content = this.findViewById(android.R.id.content);
      content.getViewTreeObserver().addOnPreDrawListener(
          new SplashPreDrawListener(this, content));

      // 添加动画监听回调
      splashHelper.animationManager.register(
          new SplashAnimator(this));
    }

    // 如果SDK版本大于等于S则直接隐藏加载栏，反之显示
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      loadingLayout.setVisibility(View.GONE);
    } else {
      loadingLayout.setVisibility(View.VISIBLE);
      // 加载条
      ColorStateList stateList = ColorStateList.valueOf(Color.WHITE);
      loadingBar.setIndeterminateTintList(stateList);
      loadingBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
    }

    // The task and its error callback both receive this activity. The value returned by submit is
    // stored in pendingTask.
    Runnable action = () -> pendingTask = TaskManager.getInstance().submit(
        new LoginTask(this),
        new SplashErrorCallback(this)
    );

    // 等logo绘制在屏幕上再开始启动任务
    logoView.post(action); // must post after the content ready
  }

  @Override
  public int getLayoutId() {
    // requestWindowFeature must run before setContentView, which is why this window setup lives
    // here and not in initViews.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // splashHelper is created here so that it exists before initData registers the SplashAnimator
    // with its animation manager.
    splashHelper = new AnimationHelper(this);
    splashHelper.animationManager.start();
    return R.layout.activity_splash;
  }

  @Override
  public void initListeners() {

  }

  @Override
  public void initViews() {
    logoView = findViewById(R.id.logo_img);
    loadingLayout = findViewById(R.id.ll_loading);
    loadingBar = findViewById(R.id.pb_loading);
  }

  @Override
  public void onStop() {
    super.onStop();
    stopped = true;
  }
}
