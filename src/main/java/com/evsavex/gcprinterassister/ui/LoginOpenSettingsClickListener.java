/*
 * Login-screen dialog click listener that opens the system app-details settings page for this
 * app's own package, then sets the host activity's dialogShowing flag back to false. The dialog,
 * telephone and array arguments are not read.
 */
package com.evsavex.gcprinterassister.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

public class LoginOpenSettingsClickListener implements SuperAlertDialog.OnSweetClickListener {
    public final LoginActivity.LoginActivityDialogHost host;

    public LoginOpenSettingsClickListener(LoginActivity.LoginActivityDialogHost host) {
        this.host = host;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String telephone, boolean[] array) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from the application's package name selects this app's details
        // page.
        Uri uri = Uri.fromParts("package", host.activity.getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        host.activity.startActivity(intent);
        // 重置状态
        host.activity.dialogShowing = false;
    }

}
