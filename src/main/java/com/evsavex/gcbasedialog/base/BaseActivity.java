/*
 * Abstract base for activities. onCreate sets the subclass layout, makes the status bar
 * translucent, then calls initViews, initListeners and initData in that order, so listeners can
 * use views already looked up and data setup runs last with the saved state. Helpers show or hide
 * groups of views and open or close the soft keyboard.
 */
package com.evsavex.gcbasedialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有Activity的父类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds the simple name of the runtime subclass, because getClass resolves on the actual
     * instance.
     */
    public final String className = getClass().getSimpleName();

    /**
     * 获得内容按钮布局文件ID,由子类去实现
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件，由子类去实现
     */
    public abstract void initViews();

    /**
     * 初始化事件监听，由子类去实现
     */
    public abstract void initListeners();

    /**
     * 初始化数据，由子类去实现
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 统一处理，控制View的显示
     *
     * @param views view
     */
    public void showViews(final View... views) {
        // Null entries are skipped, and an empty argument list does nothing.
        for (final View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 统一处理，控制View的隐藏
     *
     * @param views view
     */
    public void hideViews(final View... views) {
        for (final View view : views) {
            // GONE also frees the view's layout space, unlike INVISIBLE.
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    public void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is made focusable and then focused before the request, because showSoftInput
        // targets the view that holds focus.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // getSystemService may return null, and in that case the keyboard request is skipped.
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    //隐藏软键盘　hideSoftInputFromWindow
    public void hideSoftInput(View et) {
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so that its view lookups can find the views.
        setContentView(getLayoutId());
        //设置通知栏为透明
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
