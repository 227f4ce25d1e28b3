/*
 * Dialog click listener that ignores its dialog, id and array arguments and only sets the host
 * activity's dialogShowing flag back to false.
 */
package com.evsavex.gcprinterassister;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

public class ClearFlagClickListener implements SuperAlertDialog.OnSweetClickListener{
    public final MainActivity.MainActivityHost host;

    public ClearFlagClickListener(MainActivity.MainActivityHost host) {
        this.host = host;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String id, boolean[] arrays) {
        // 重置状态
        host.activity.dialogShowing = false;
    }
}
