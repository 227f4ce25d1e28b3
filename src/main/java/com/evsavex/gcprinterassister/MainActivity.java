package com.evsavex.gcprinterassister;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsavex.gcgeneralui.activity.BluetoothDeviceActivity;
import com.evsavex.gcgeneralui.activity.DownloadSettingsActivity;
import com.evsavex.gcgeneralui.activity.UploadLogActivity;
import com.evsavex.gcgeneralui.activity.VersionActivity;
import com.evsavex.gcprinterassister.base.BaseActivity;
import com.evsavex.gcprinterassister.ui.LoginActivity;

import app.config.ServerControlHandler;
import app.download2.TimerManager;
import app.json.AppUtils;
import app.receiver.LoginStatusReceiver;

/**
 * The main screen: a status line and the entries to the other screens, enabled once the login
 * status says logged in (1); status 4 sends the user back to the login screen.
 */
public class MainActivity extends BaseActivity implements LoginStatusReceiver.ActivityHandle, View.OnClickListener {
    public boolean dialogShowing;
    public View controlView;
    public TextView statusText;
    public LoginStatusReceiver receiver;

    public static class MainActivityHost {
        public final MainActivity activity;

        public MainActivityHost(MainActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        statusText = findViewById(R.id.tv_main_status);
        controlView = findViewById(R.id.ll_main_controls);
        controlView.setEnabled(false);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_main_version).setOnClickListener(this);
        findViewById(R.id.btn_main_sound).setOnClickListener(this);
        findViewById(R.id.btn_main_bluetooth).setOnClickListener(this);
        findViewById(R.id.btn_main_download).setOnClickListener(this);
        findViewById(R.id.btn_main_upload_log).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        receiver = new LoginStatusReceiver();
        receiver.activity = this;
        registerReceiver(receiver, new IntentFilter(ServerControlHandler.ACTION_LOGIN_STATUS));
        requestPermissions(LoginActivity.PERMISSIONS, 1);
        // The session starts its work once the main screen is attached to it.
        TimerManager.getInstance().trySend(MyApplication.appHandle, 0, null, this);
    }

    /**
     * The entries open their screens only while the controls are enabled.
     */
    @Override
    public void onClick(View v) {
        if (!controlView.isEnabled()) {
            return;
        }
        Class<?> screen = v.getId() == R.id.btn_main_version ? VersionActivity.class
                : v.getId() == R.id.btn_main_sound ? PrintMusicActivity.class
                : v.getId() == R.id.btn_main_bluetooth ? BluetoothDeviceActivity.class
                : v.getId() == R.id.btn_main_download ? DownloadSettingsActivity.class : UploadLogActivity.class;
        startActivity(new Intent(this, screen));
    }

    /**
     * After the login: the status line says so and the status watch is started again.
     */
    public void resumeAfterLogin() {
        statusText.setText(R.string.main_status_online);
        AppUtils.sendFlagUpdate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!dialogShowing && LoginActivity.showPermissionDialog(this, grantResults,
                new OpenSettingsClickListener(new MainActivityHost(this)),
                new ClearFlagClickListener(new MainActivityHost(this)))) {
            dialogShowing = true;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        receiver.activity = null;
        super.onDestroy();
    }
}
