/*
 * Shows a confirm and cancel dialog that either installs a downloaded APK or cancels the running
 * upgrade task. When the launch intent carries non-empty message, confirm, cancel and apkName
 * extras, those texts replace the defaults, hasApk is set, and the installer opens at once if the
 * file exists. Otherwise the default texts stay and confirm calls
 * UpgradeAppHandle.cancelCurrentTask. The APK file is deleted when the user rejects or when the
 * installer returns RESULT_OK. Any installer result closes the activity.
 */
package com.evsavex.gcgeneralui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import app.core.IdResources;
import app.core.LayoutIds;
import app.core.StringIds;
import app.install.UpgradeAppHandle;

import com.evsavex.goodcomlib.utils.DrawableUtils;

import java.io.File;

public class DialogMessageActivity extends AppCompatActivity {
    public TextView mMessageView;
    public Button mButtonAccept;
    public Button mButtonReject;
    public String apkPath;
    public boolean hasApk = false;

    /**
     * Both branches build the same FileProvider content URI, using the authority package name plus
     * ".fileprovider", and grant the installer read access to it. If no activity resolves the
     * intent, nothing starts and the dialog stays open.
     */
    public void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        intent.putExtra("autoInstall", true);
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from installApk. The file is deleted only after a RESULT_OK, but
        // any result closes the dialog.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                File realFile = new File(apkPath);
                if (realFile.exists()) {
                    realFile.delete();
                }
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_pending_tips_style);

        mMessageView = (TextView) findViewById(IdResources.dialog_message);
        mButtonReject = (Button) findViewById(IdResources.dialog_bottom_btn_reject);
        mButtonAccept = (Button) findViewById(IdResources.dialog_bottom_btn_accept);
        TextView title = (TextView) findViewById(IdResources.dialog_title);
        title.setText(StringIds.activity_dialog_title);
        mButtonReject.setText(StringIds.cancel);
        mButtonAccept.setText(StringIds.confirm);
        mMessageView.setText(StringIds.activity_dialog_message);
        int regularColor = ColorUtils.blendARGB(-1, -7829368,0.3f);
        mButtonReject.setBackground(DrawableUtils.getPressed2NormalSelector(-1, regularColor, Color.GRAY, 0));
        mButtonAccept.setBackground(DrawableUtils.getPressed2NormalSelector(-1, regularColor, Color.GRAY, 0));

        Intent intent = getIntent();

        String strMsg = intent.getStringExtra("message");
        String accept = intent.getStringExtra("confirm");
        String reject = intent.getStringExtra("cancel");
        apkPath = intent.getStringExtra("apkName");
        // All four extras must be non-empty; if any is missing, the dialog stays in upgrade-cancel
        // mode with its default texts.
        if (!TextUtils.isEmpty(strMsg) && !TextUtils.isEmpty(accept) && !TextUtils.isEmpty(reject) && !TextUtils.isEmpty(apkPath)) {
            mButtonAccept.setText(accept);
            mButtonReject.setText(reject);
            mMessageView.setText(strMsg);
            hasApk = true;
            File temp = new File(apkPath);
            if (temp.exists()) {
                installApk(temp);
            }
        }

        mButtonReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In APK mode, rejecting deletes the downloaded file before closing; otherwise it
                // only closes.
                if (hasApk) {
                    File realFile = new File(apkPath);
                    if (realFile.exists()) {
                        realFile.delete();
                    }
                }
                finish();
            }
        });

        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In APK mode, confirm starts the installer again if the file still exists, and
                // does nothing if it is gone. Otherwise it cancels the upgrade task and closes.
                if (hasApk) {
                    File temp = new File(apkPath);
                    if (temp.exists()) {
                        installApk(temp);
                    }
                }else {
                    UpgradeAppHandle.cancelCurrentTask();
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
