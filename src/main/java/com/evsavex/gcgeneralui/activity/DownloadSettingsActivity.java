/*
 * Posts a PendingTask through TimerManager and, if the task is posted and the send is accepted,
 * shows the device's Wi-Fi IPv4 address; otherwise a red error tip replaces it. Results reach this
 * activity through its ITaskView callbacks: a negative result closes the screen, and other results
 * make the progress indicator show success or failure. Back and home both finish with RESULT_OK,
 * and onDestroy cancels the task handle so no work is left pending.
 */
package com.evsavex.gcgeneralui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.BaseApplication;
import app.core.IdResources;
import app.core.LayoutIds;
import app.core.MainApplication;
import app.core.StringIds;
import app.download2.TimerManager;
import task.PendingTask;
import ui.ProgressIndicator;

import com.evsavex.gcbasedialog.base.BaseActivity;
import com.evsavex.gcgeneralui.view.avi.AVLoadingIndicatorView;
import com.evsavex.lib.ui.ITaskView;

public class DownloadSettingsActivity extends BaseActivity implements ITaskView{
    public Toolbar toolbar;
    public TextView addressText;
    public AVLoadingIndicatorView loadingView;
    public ProgressIndicator loadingIndicator;
    /**
     * Handle returned by postTask; a positive value means a task is live, and it is reset to 0
     * once cancelled.
     */
    public int taskHandle = 0;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_download_settings;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(IdResources.toolbar2);
        addressText = findViewById(IdResources.activity_download_setting_wifi_address);
        loadingView = findViewById(IdResources.activity_download_setting_avloading);
        loadingIndicator = new ProgressIndicator();
        loadingView.setIndicator(loadingIndicator);
    }


    @Override
    public void initData(Bundle savedInstanceState) {

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(StringIds.activity_import_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        taskHandle = TimerManager.getInstance().postTask(new PendingTask(), 0, null);
        // This activity is passed as the ITaskView that receives the task's results. A
        // non-positive handle or a refused send shows the error tip in red instead of the address.
        if (taskHandle > 0 && TimerManager.getInstance().trySend(taskHandle,0,null,this)) {
            String address = null;
            WifiManager wifiManager = (WifiManager)MainApplication.appContext.getSystemService(WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                // The address int holds the first octet in its lowest byte, so 0x0101A8C0 gives
                // 192.168.1.1. With Wi-Fi disabled, address stays null and the text view shows
                // nothing.
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                address = ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "."
                        + ((ipAddress >> 24) & 0xff));
            }
            addressText.setText(address);
        }else {
            addressText.setText(StringIds.tips_error);
            addressText.setTextColor(Color.RED);
        }
    }

    @Override public void onTaskFail(int taskId, int reason, Object arg) {

    }

    @Override public void onTaskSuccess(int taskId, int result, Object sender) {
        // A negative result closes the screen. A result of exactly 1 shows success with the
        // shorter argument, 800; any other non-negative value shows failure with 1500.
        if (result < 0) {
            finish();
        } else if (result == 1) {
            if (loadingIndicator != null) {
                loadingIndicator.showResult(true, 800);
            }
        } else {
            if (loadingIndicator != null) {
                loadingIndicator.showResult(false,1500);
            }
        }
    }

    @Override
    public void initListeners() {
        int bgColor = BaseApplication.getFileSettings().getThemeColor();
        toolbar.setBackgroundColor(bgColor);
        loadingView.setIndicatorColor(bgColor);
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key reports RESULT_OK, the same as the toolbar home button.
        setResult(Activity.RESULT_OK);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    @Override
    public void onDestroy() {
        // Hides the loading view before teardown, then cancels the live task so it cannot call
        // back into a destroyed activity.
        hideViews(loadingView);
        super.onDestroy();
        if (taskHandle > 0) {
            TimerManager.getInstance().cancelTask(taskHandle);
            taskHandle = 0;
        }
    }
}
