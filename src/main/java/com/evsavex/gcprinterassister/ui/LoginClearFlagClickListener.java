/*
 * Dialog click listener for the login screen that ignores its dialog, telephone and array
 * arguments and only sets the host activity's dialogShowing flag back to false.
 */
package com.evsavex.gcprinterassister.ui;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

public class LoginClearFlagClickListener implements SuperAlertDialog.OnSweetClickListener {
    public final LoginActivity.LoginActivityDialogHost host;

    public LoginClearFlagClickListener(LoginActivity.LoginActivityDialogHost host) {
        this.host = host;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String telephone, boolean[] array) {
        // 重置状态
        host.activity.dialogShowing = false;
    }
}
