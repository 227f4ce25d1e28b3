/*
 * Abstract activity base that fixes the setup order for subclasses. onCreate styles the status
 * bar, inflates the layout id from getLayoutId, and then calls initViews, initListeners and
 * initData in that order, so views exist before listeners and data are bound. It also offers
 * helpers that show or hide the soft keyboard for a view and set the visibility of several views
 * at once.
 */
package com.evsavex.gcprinterassister.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evsavex.gcprinterassister.R;

/**
 * <pre>
 *     desc   : activity基类
 * </pre>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 获取布局Id
     *
     * @return 布局Id
     */
    public abstract int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    /**
     * 初始化数据
     *
     * @param savedInstanceState 保存实例状态
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * Uses the view's window token, so the view must be attached to a window. A missing input
     * manager makes the call do nothing.
     */
    public void hideSoftInput(View v) {
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The view is made focusable and given focus first because the input method only opens for the
     * focused view.
     */
    public void showSoftInput(View v) {
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        if (inputManager != null) {
            inputManager.showSoftInput(v, 0);
        }
    }

    /**
     * 设置View可见
     *
     * @param views 需要设置的View
     */
    public void setViewsVisible(View... views) {
        // Null entries are skipped, so callers can pass views that findViewById did not find.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置View不可见
     *
     * @param views 需要设置的View
     */
    public void setViewsInvisible(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置View隐藏
     *
     * @param views 需要设置的View
     */
    public void setViewsGone(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //白色状态栏，浅色状态栏图标
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        // Light status bar icons stay readable on the white bar, and LAYOUT_FULLSCREEN lets the
        // content draw under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // getLayoutId runs before setContentView, so subclasses can do window setup there that
        // must precede the content, such as requesting window features.
        setContentView(getLayoutId());
        initViews();
        initListeners();
        initData(savedInstanceState);
    }
}
