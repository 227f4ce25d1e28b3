/*
 * Dialog click listener that opens the system app-details settings screen for this app's own
 * package, then sets the host activity's dialogShowing flag back to false. The dialog, id and
 * array arguments are not read.
 */
package com.evsavex.gcprinterassister;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

public class OpenSettingsClickListener implements SuperAlertDialog.OnSweetClickListener {
    public final MainActivity.MainActivityHost host;

    public OpenSettingsClickListener(MainActivity.MainActivityHost host) {
        this.host = host;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String id, boolean[] arrays) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from the application's own package name decides which app's
        // details page the settings screen opens.
        Uri uri = Uri.fromParts("package", host.activity.getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        host.activity.startActivity(intent);
        // 重置状态
        host.activity.dialogShowing = false;
    }
}
