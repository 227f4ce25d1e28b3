package com.evsavex.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.download2.TimerManager;

/**
 * Root of an overlay window (BaseWindow, GlobalWindowManager). It hands the back key to its
 * window and tells the manager when the task that owns it is gone.
 */
public class WindowRelativeLayout extends RelativeLayout {

    public interface WindowKeyListener {
        void onTouch(KeyEvent event);
    }

    /** May be hidden while the app is in the background. */
    public boolean enableHide;
    /** Attached to the window manager. */
    public boolean isAdded;
    public int parentHandlerId;
    public WindowKeyListener keyListener;

    public WindowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchListener(WindowKeyListener listener) {
        keyListener = listener;
    }

    public void setParentHandlerId(int parentHandlerId) {
        this.parentHandlerId = parentHandlerId;
    }

    public void setEnableHide(boolean enableHide) {
        this.enableHide = enableHide;
    }

    public void setVisibleOn(boolean added) {
        isAdded = added;
    }

    /** True once the parent task this window reports to has ended. */
    public boolean isInactive() {
        return parentHandlerId != 0 && !TimerManager.getInstance().table.hasNode(parentHandlerId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyListener != null) {
                keyListener.onTouch(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
