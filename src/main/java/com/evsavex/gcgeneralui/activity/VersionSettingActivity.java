/*
 * Lets the user pick one of two update server URLs with radio buttons and save the choice when
 * leaving. initData checks the button that matches the current server and records that index as
 * both the selected and the original index. The change listener then tracks selectedIndex and
 * serverChanged. Leaving by back or by the toolbar home button asks to save only when the
 * selection differs from the start. Confirming stores the URL, posts a TimerManager message and
 * returns RESULT_OK.
 */
package com.evsavex.gcgeneralui.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.evsavex.gcbasedialog.base.BaseActivity;
import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

import app.core.IdResources;
import app.core.LayoutIds;
import app.core.MainApplication;
import app.core.StringIds;

import app.download2.TimerManager;

public class VersionSettingActivity extends BaseActivity {
    public Toolbar toolbar;
    public RadioGroup serverGroup;
    /**
     * selectedIndex and originalIndex index serverUrls: 0 maps to rb_server_1 and 1 to
     * rb_server_2.
     */
    public int themeColor, selectedIndex, originalIndex = 0;
    public boolean serverChanged = false;
    /**
     * Each URL comes from a system property when set, otherwise from the literal default.
     */
    public String[] serverUrls = new String[]{System.getProperty("gc.version.server1", "http://server-one.example"),
            System.getProperty("gc.version.server2", "http://server-two.example")};

    /**
     * A ColorStateList uses the first entry whose states match, so the checked state takes the
     * theme colour. The empty state set matches anything else and yields grey, which is why it
     * must come last.
     */
    public static ColorStateList createTintList(int color) {
        int[] states = {android.R.attr.state_checked};
        int[] colors = {color, 0xff8a8a8a};
        return new ColorStateList(new int[][]{states, {}}, colors);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringIds.activity_version_setting_title);
        }
        String url = MainApplication.getInstance().getServerUrl();
        // Any URL other than an exact match of the first entry, including one that matches neither
        // entry, selects server 2.
        if (url.equals(serverUrls[0])) {
            serverGroup.check(IdResources.rb_server_1);
            selectedIndex = 0;
            originalIndex = selectedIndex;
        } else {
            serverGroup.check(IdResources.rb_server_2);
            selectedIndex = 1;
            originalIndex = selectedIndex;
        }

        // The listener is attached after the initial check so that setting the starting button
        // does not mark serverChanged.
        serverGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == IdResources.rb_server_1) {
                    serverChanged = true;
                    selectedIndex = 0;
                } else if (checkedId == IdResources.rb_server_2) {
                    serverChanged = true;
                    selectedIndex = 1;
                }
            }
        });
    }

    @Override
    public void initListeners() {
        themeColor = MainApplication.getInstance().getThemeColor();
        toolbar.setBackgroundColor(themeColor);
        RadioButton rb1 = findViewById(IdResources.rb_server_1);
        RadioButton rb2 = findViewById(IdResources.rb_server_2);
        rb1.setButtonTintList(createTintList(themeColor));
        rb2.setButtonTintList(createTintList(themeColor));
    }

    @Override
    public void initViews() {
        toolbar = findViewById(IdResources.toolbar2);
        serverGroup = findViewById(IdResources.rg_server);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_version_setting;
    }

    @Override
    public void onBackPressed() {
        // serverChanged stays true after switching away and back, so the indexes are compared. For
        // example, 0 to 1 to 0 leaves selectedIndex equal to originalIndex, and no save dialog
        // appears.
        if (selectedIndex == originalIndex) {
            serverChanged = false;
        }
        if (serverChanged) {
            SuperAlertDialog dialog = new SuperAlertDialog(this, 3);
            dialog.setTitleText(getResources().getString(StringIds.tips_whether_to_save));
            dialog.setConfirmText(getResources().getString(StringIds.confirm));
            dialog.setCancelText(getResources().getString(StringIds.cancel));
            dialog.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                    superAlertDialog.dismissWithAnimation();
                    // Stores the chosen URL through MainApplication.save with key 2, then posts
                    // message 514 with argument 1 through TimerManager.
                    MainApplication.getInstance().save(2, serverUrls[selectedIndex]);
                    TimerManager.getInstance().sendMessage(514, 1, 0, null);
                    // RESULT_OK makes VersionActivity's onActivityResult for code 2 reload the
                    // version info.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                    superAlertDialog.dismissWithAnimation();
                    // Cancelling leaves without saving and sets no result, so VersionActivity does
                    // not rerun its check.
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button repeats the back-press logic so both exits behave the same.
        if (id == android.R.id.home) {
            if (selectedIndex == originalIndex) {
                serverChanged = false;
            }
            if (serverChanged) {
                SuperAlertDialog dialog = new SuperAlertDialog(this, 3);
                dialog.setTitleText(getResources().getString(StringIds.tips_whether_to_save));
                dialog.setConfirmText(getResources().getString(StringIds.confirm));
                dialog.setCancelText(getResources().getString(StringIds.cancel));
                dialog.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                        superAlertDialog.dismissWithAnimation();
                        MainApplication.getInstance().save(2, serverUrls[selectedIndex]);
                        TimerManager.getInstance().sendMessage(514, 1, 0, null);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialog.setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                        superAlertDialog.dismissWithAnimation();
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }
}
