/*
 * Dialog-style activity that asks the user to install an APK whose file path arrives in the
 * "apkName" extra. bindParams sets default texts and replaces them with the intent's message,
 * confirm and cancel texts only when those three extras and the path are all non-empty. It then
 * wires the buttons: confirm starts the package installer through a FileProvider URI with request
 * code 1, and cancel finishes the activity. onActivityResult deletes the APK on RESULT_OK and
 * closes the dialog.
 */
package com.evsavex.gcprinterassister.task.Handle.install;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evsavex.gcbasedialog.activity.BaseDialogActivity;
import com.evsavex.gcprinterassister.R;

import params.DialogCallback;

import java.io.File;

public class DialogInstallActivity extends BaseDialogActivity {
  public TextView messageView;
  public TextView titleView;
  public Button cancelButton;
  public Button confirmButton;
  public RelativeLayout titleLayout;
  public String apkPath;


  @Override
  public int getLayoutId() {
    return R.layout.dialog_pending_tips_style;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    messageView = findViewById(R.id.dialog_message);
    cancelButton = findViewById(R.id.dialog_bottom_btn_reject);
    confirmButton = findViewById(R.id.dialog_bottom_btn_accept);
    titleView = findViewById(R.id.dialog_title);
    titleLayout = findViewById(R.id.ll_title_layout);
  }

  @Override
  public <T extends DialogCallback> void bindParams(Bundle savedInstanceState, T finalCallback) {
    Log.d(tag, "initDialog");
    titleView.setText(R.string.activity_dialog_title);
    cancelButton.setText(R.string.cancel);
    confirmButton.setText(R.string.confirm);
    messageView.setText(R.string.activity_dialog_message);
    Intent intent = getIntent();
    // A color of 0 means no color was passed, so the title keeps its layout background. A fully
    // transparent color can't be requested this way.
    int color = intent.getIntExtra("color", 0);
    if (color != 0) titleLayout.setBackgroundColor(color);
    String message, confirm, cancel;
    message = intent.getStringExtra("message");
    confirm = intent.getStringExtra("confirm");
    cancel = intent.getStringExtra("cancel");
    apkPath = intent.getStringExtra("apkName");
    // All four extras must be non-empty for the custom texts to apply. For example, a message sent
    // without a cancel text is ignored and the default strings set above stay.
    if (TextUtils.isEmpty(message)
        || TextUtils.isEmpty(confirm)
        || TextUtils.isEmpty(cancel)
        || TextUtils.isEmpty(apkPath)) {
    } else {
      confirmButton.setText(confirm);
      cancelButton.setText(cancel);
      messageView.setText(message);
    }
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // With no path there is nothing to install, and a path to a file that doesn't exist also
        // does nothing.
        if (apkPath == null) return;
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
          DialogInstallActivity.this.installApk(apkFile);
        }
      }
    });


  }

  @Override
  public void beforeContentView() {

  }


  @Override
  public void onDestroy() {
    Log.d(tag, "onDestroy");
    super.onDestroy();
  }

  private void installApk(File apkFile) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // setFlags replaces any earlier flags. Read permission lets the installer open the content
    // URI.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予读取 URI 的权限
    // The authority is the package name plus ".fileprovider" and must match a FileProvider
    // declared for the app, otherwise getUriForFile throws IllegalArgumentException.
    Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider",
        apkFile);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");

    // The installer starts only if some activity resolves the intent, which avoids
    // ActivityNotFoundException. Otherwise the dialog simply stays open.
    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
      startActivityForResult(intent, 1);
    }

  }


  //（在安装界面点击取消或者确定按钮都会回调）
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 matches the launch in installApk. The activity finishes for any result of
    // that request, but the APK file is deleted only when the result is RESULT_OK.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        // delete the installed file
        File apkFile = new File(apkPath);
        if (apkFile.exists()) apkFile.delete();

      }
      this.finish();
    }
  }

  @Override
  public void onTaskSuccess(int oper, int resultCode, Object resultObj) {

  }

  @Override
  public void onTaskFail(int oper, int resultCode, Object resultObj) {

  }
}
