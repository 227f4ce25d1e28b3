/*
 * Callback that receives a key press as its key code and event.
 */
package com.evsavex.gcbasedialog.dialog;

import android.view.KeyEvent;

/**
 * des   :用户键盘点击事件回调
 */
public interface OnKeyClickListener {
        void onKeyClick(int keyCode, KeyEvent event);
}
