package com.evsavex.gcprinterassister.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.gcprinterassister.MainActivity;
import com.evsavex.gcprinterassister.R;
import com.evsavex.gcprinterassister.base.BaseActivity;
import com.evsavex.lib.ui.ITaskView;

import app.config.ServerControlHandler;
import app.core.DeviceIdentity;
import app.download2.TimerManager;
import app.notify.TaskManager;
import startup.FastLoginTask;

/**
 * The login screen: fast login through the device manager's imei first, else user name and
 * password. Success opens the main screen; a failure shows its reason and stays.
 */
public class LoginActivity extends BaseActivity implements ITaskView {
    public static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public boolean dialogShowing;
    public boolean fastLogin;
    public String deviceId;
    public EditText userEdit;
    public EditText passwordEdit;
    public Button loginButton;
    public TextView statusText;

    public static class LoginActivityDialogHost {
        public final LoginActivity activity;

        public LoginActivityDialogHost(LoginActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        userEdit = findViewById(R.id.et_login_user);
        passwordEdit = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.btn_login);
        statusText = findViewById(R.id.tv_login_status);
    }

    @Override
    public void initListeners() {
        loginButton.setOnClickListener(v -> login(userEdit.getText().toString().trim(), passwordEdit.getText().toString(), false));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        requestPermissions(PERMISSIONS, 1);
        TaskManager.getInstance().submit(new FastLoginTask(this), (tag, success, code, imei) -> {
            if (success && !isFinishing()) {
                deviceId = (String) imei;
                fastLogin = true;
                login(null, null, true);
            }
        });
    }

    /**
     * With stored=true the stored account logs in without typing (fast login).
     */
    public void login(String user, String password, boolean stored) {
        statusText.setText(R.string.login_running);
        loginButton.setEnabled(false);
        String id = TextUtils.isEmpty(deviceId) ? DeviceIdentity.getDeviceId() : deviceId;
        int task = stored ? ServerControlHandler.login(null, null, id, true) : ServerControlHandler.login(user, password, id, false);
        if (!TimerManager.getInstance().trySend(task, 0, null, this)) {
            onTaskFail(0, 1, null);
        }
    }

    @Override
    public void onTaskSuccess(int handlerId, int state, Object obj) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * state 2: missing or refused account, 3: offline, else another server answer. A failed fast
     * login just leaves the form to the user.
     */
    @Override
    public void onTaskFail(int handlerId, int state, Object obj) {
        loginButton.setEnabled(true);
        if (fastLogin) {
            fastLogin = false;
            statusText.setText("");
            return;
        }
        statusText.setText(state == 2 ? R.string.login_fail_credentials
                : state == 3 ? R.string.login_fail_offline : R.string.login_fail_server);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!dialogShowing && showPermissionDialog(this, grantResults,
                new LoginOpenSettingsClickListener(new LoginActivityDialogHost(this)),
                new LoginClearFlagClickListener(new LoginActivityDialogHost(this)))) {
            dialogShowing = true;
        }
    }

    /**
     * Shows the settings prompt when a permission was refused; returns whether it did.
     */
    public static boolean showPermissionDialog(Activity activity, int[] grantResults,
                                               SuperAlertDialog.OnSweetClickListener confirm,
                                               SuperAlertDialog.OnSweetClickListener cancel) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new SuperAlertDialog(activity, SuperAlertDialog.WARNING_TYPE)
                        .setTitleText(activity.getString(R.string.permission_title))
                        .setContentText(activity.getString(R.string.permission_message))
                        .setConfirmClickListener(confirm)
                        .setCancelClickListener(cancel)
                        .showCancelButton(true)
                        .show();
                return true;
            }
        }
        return false;
    }
}
