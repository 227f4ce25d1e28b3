/*
 * Shows the app code, asks a server whether an update exists, and drives a check, download and
 * install flow from one button. initViews binds the views, initListeners paints them in the theme
 * colour, and initData sets up the toolbar, finds or writes a logo image and wires the button.
 * onStart calls loadVersionInfo, which either reattaches to a running UpgradeAppHandle download or
 * starts a VersionCheckTask. Server replies arrive in dispatch and download progress arrives in
 * onTaskSuccess. Both callbacks update actionState and dialogState, which handleCheckAction reads
 * to decide what a button press does.
 */
package com.evsavex.gcgeneralui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evsavex.gcbasedialog.base.BaseActivity;
import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.lib.ui.ITaskView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.download3.VersionCheckTask;
import app.core.BaseApplication;
import app.core.IdResources;
import app.core.LayoutIds;
import app.core.MainApplication;
import app.core.MenuIds;
import app.core.StringIds;
import app.core.UpgradeConstants;
import app.dispatch.Dispatcher;
import app.file.FileUtils2;
import app.device.DeviceIdProvider;
import app.install.UpgradeAppHandle;
import app.util.NetworkUtils;
import app.notify.BackgroundTask;
import app.notify.TaskManager;
import app.remote.Compressor;
import app.text.TextBuilder;
import app.download2.TimerManager;

public class VersionActivity extends BaseActivity implements Dispatcher, View.OnClickListener, ITaskView {
    public TextView versionNumberView, statusView, infoView;
    public AppCompatButton checkButton;
    public Toolbar toolbar;
    public LinearLayout loadingLayout;
    public RelativeLayout currentVersionInfoLayout;
    /**
     * Holds at most one check task. startUpdateTask reuses it while it is non-null, so every
     * finish or cancel path sets it back to null.
     */
    public VersionCheckTask updateTask = null;
    public ImageView logoView;
    public LinearLayout logoLayout;
    /**
     * Created in initData and released in onDestroy. It is used both to load a saved logo file and
     * to load the bundled logo resource.
     */
    public Compressor logoLoader = null;
    /**
     * downloadUrl starts empty, but loadVersionInfo overwrites it with null when no
     * UpgradeAppHandle instance exists. remark carries the server's note into the download handle.
     */
    public String downloadUrl = "", remark, downloadPath;
    /**
     * actionState is 0 when idle, 1 while checking, 2 while downloading and 3 once a download path
     * is known. dialogState is -1 when no dialog is marked, 1 or 2 while the matching cancel
     * dialog is open, 3 once the install step is marked, and 0 after a check or download starts.
     */
    public int downloadTaskId, actionState = 0, dialogState = -1;
    public final String appCode = UpgradeConstants.internalDir;
    /**
     * Filled from DeviceIdProvider.getDeviceId and passed as versionName to VersionCheckTask and
     * to UpgradeAppHandle.getInstance. It is read again after READ_PHONE_STATE is granted.
     */
    public String appVersion;
    public int themeColor;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_version;
    }


    @Override
    public void initViews() {
        versionNumberView = findViewById(IdResources.version_number);
        statusView = findViewById(IdResources.version_status);
        infoView = findViewById(IdResources.version_info);
        checkButton = findViewById(IdResources.version_check_btn);
        toolbar = findViewById(IdResources.toolbar2);
        loadingLayout = findViewById(IdResources.activity_version_loading_layout);
        currentVersionInfoLayout = findViewById(IdResources.current_version_info_layout);
        logoView = findViewById(IdResources.version_logo);
        logoLayout = findViewById(IdResources.ll_version_logo_layout);
    }

    @Override
    public void initListeners() {
        // Uses toolbar and logoLayout, so it needs initViews to have bound them first.
        themeColor = MainApplication.getInstance().getThemeColor();
        toolbar.setBackgroundColor(themeColor);
        logoLayout.setBackgroundColor(themeColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 belongs to the settings screen opened from the menu. It returns RESULT_OK
        // only after a new server was saved, so the check reruns against that server.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            loadVersionInfo();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringIds.version_title);
        }

        appVersion = DeviceIdProvider.getDeviceId(this);
        boolean exist = false;
        logoLoader = new Compressor(VersionActivity.this, 1, 0);
        // The folder is created before listing so listFiles has a directory to read. It can still
        // return null, which the loop guards against.
        File file = new File(FileUtils2.resolvePath("allaZa/image"));
        FileUtils2.createParentDirs(file);
        File[] files = file.listFiles();
        // From Android 11 the scan runs without a permission check. Below that it runs only when
        // the folder holds files and read permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || (null != files && file.exists() && files.length > 0
                && ContextCompat.checkSelfPermission(BaseApplication.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            for (File f : files != null ? files : new File[0]) {
                String logoName = f.getName();
                // Matches on the name before the last dot, so "version_logo.png" and
                // "version_logo.jpg" both match. Only the first match is loaded.
                if (NetworkUtils.substring(logoName, 0, logoName.lastIndexOf(".")).equals("version_logo")) {
                    logoLoader.load(BaseApplication.appContext, 0, f);
                    exist = true;
                    break;
                }
            }
        } else {
            // Asks for read access with code 1. onRequestPermissionsResult repeats this scan once
            // access is granted.
            if (ContextCompat.checkSelfPermission(BaseApplication.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(VersionActivity.this, permissions, 1);
            }
        }
        if (!exist) {
            // Below Android 11 the copy is written only when write permission is already held; no
            // request is made for it here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(BaseApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                TaskManager.getInstance().submit(new BackgroundTask() {
                    @Override
                    public void doWork() {
                        Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), UpgradeConstants.logoResId);
                        String imgUrl = FileUtils2.resolvePath("allaZa/image") + "/version_logo.png";
                        Context context = BaseApplication.appContext;
                        File imgFile = new File(imgUrl);
                        // Creates the missing parent folders so createNewFile and the stream can
                        // open the file.
                        if (!imgFile.exists() && !imgFile.getParentFile().exists()) {
                            imgFile.getParentFile().mkdirs();
                        }
                        if (!imgFile.exists()) {
                            try {
                                imgFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        imgFile.getPath();
                        try {
                            FileOutputStream stream = new FileOutputStream(imgFile);
                            // PNG when the file name says so, JPEG otherwise
                            bitmap.compress(!imgFile.getPath().substring(imgFile.getPath().lastIndexOf("/") + 1).toUpperCase()
                                    .contains("PNG") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100,
                                    stream);
                            // Errors while writing are only printed. The screen keeps the logo
                            // loaded from the resource either way.
                            stream.flush();
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public String describe() {
                        return "version bitmap";
                    }
                }, null);
            }
            logoLoader.load(BaseApplication.appContext, UpgradeConstants.logoResId, null);
        }
        versionNumberView.setText(appCode);
        checkButton.setOnClickListener(this);
    }


    @Override
    public void dispatch(int what, boolean result, int code, Object res, String msg) {
        switch (what) {
            case 0: {
                // The check has answered, so the task is cancelled and cleared. The next
                // startUpdateTask then builds a fresh one.
                if (updateTask != null) {
                    updateTask.cancel();
                    updateTask = null;
                }
                if (result && res != null) {
                    showViews(currentVersionInfoLayout);
                    hideViews(loadingLayout);
                    String serve = (String) res;
                    // the reply starts with a two-character tag
                    String ss = NetworkUtils.substring(serve, 0, 2);
                    if ("".equals(ss)) {
                        // The text after the two-character tag is kept as remark and shown as the
                        // update note. The button becomes visible so the user can act on it.
                        remark = NetworkUtils.substringFrom(serve, 2);
                        infoView.setText(remark);
                        hideViews(statusView);
                        showViews(checkButton);
                    } else if ("".equals(ss)) {
                        // The text after the tag is the download URL. A download is posted with
                        // the remark stored so far and started with this activity as receiver.
                        downloadUrl = NetworkUtils.substringFrom(serve, 2);
                        checkButton.setText(getString(StringIds.notification_start_download));
                        downloadTaskId = TimerManager.getInstance().postTask(UpgradeAppHandle.getInstance(downloadUrl, remark, appVersion), 0, null);
                        TimerManager.getInstance().trySend(downloadTaskId, 0, null, this);
                    } else {
                        // Any other tag is treated as "already latest". An action in progress is
                        // reset so the button returns to its upgrade label.
                        hideViews(infoView);
                        statusView.setTextColor(0xff000000);
                        statusView.setText(StringIds.version_lasting);
                        if (actionState > 0) {
                            actionState = 0;
                            dialogState = -1;
                            checkButton.setText(StringIds.version_upgrade_btn);
                        }
                    }
                } else {
                    showViews(currentVersionInfoLayout);
                    hideViews(loadingLayout);
                    if (msg == null) {
                        // When code is positive it is used as a string resource id; otherwise the
                        // generic tips_error text is shown. For example, code 0 with no msg shows
                        // tips_error.
                        int strId = code > 0 ? code : StringIds.tips_error;
                        msg = getResources().getString(strId);
                    }
                    showViews(statusView);
                    statusView.setTextColor(0xffff0000);
                    statusView.setText(msg);
                    if (actionState > 0) {
                        actionState = 0;
                        dialogState = -1;
                        checkButton.setText(StringIds.version_upgrade_btn);
                    }
                }
            }
            break;
            case 1:
                if (result) {
                    Bitmap bitmap = (Bitmap) res;
                    logoView.setImageBitmap(bitmap);
                }
                break;
        }
    }


    @Override
    public void onTaskSuccess(int id, int what, Object res) {
        if (id > 0) {
            dialogState = -1;
            if (res != null) {
                downloadPath = (String) res;
                actionState = 3;
                checkButton.setText(StringIds.tips_version_install);
            } else {
                actionState = 0;
                checkButton.setText(StringIds.version_upgrade_btn);
            }
        } else if (what > 0) {
            actionState = 2;
            String content = getString(StringIds.notification_start_download) + what + "%";
            checkButton.setText(content);
        } else {
            dialogState = -1;
            actionState = 0;
            checkButton.setText(StringIds.version_upgrade_btn);
        }
    }

    @Override
    public void onTaskFail(int id, int what, Object res) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                File file = new File(FileUtils2.resolvePath("allaZa/image"));
                FileUtils2.createParentDirs(file);
                File[] files = file.listFiles();
                if (null != files) {
                    for (File f : files) {
                        String logoName = f.getName();
                        if (NetworkUtils.substring(logoName, 0, logoName.lastIndexOf(".")).equals("version_logo")) {
                            logoLoader.load(BaseApplication.appContext, 0, f);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleCheckAction();
            } else {
                // Code 2 returns here without reloading, whether or not access was granted.
                Toast.makeText(this, "Cannot download without read/write permissions.", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                appVersion = DeviceIdProvider.getDeviceId(VersionActivity.this);
            } else {
                return;
            }
        } else {
            return;
        }
        loadVersionInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background refreshes the state.
        loadVersionInfo();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == IdResources.version_check_btn) {
            // Below Android 11 the button first needs read access. Code 2 brings control back to
            // handleCheckAction once it is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(BaseApplication.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(VersionActivity.this, permissions, 2);
            } else {
                handleCheckAction();
            }
        }
    }

    /**
     * Branches on actionState. In state 1 or 2 it offers to cancel, in state 3 it marks the
     * install step, and in any other state it starts a non-silent check. The dialogState guards
     * stop a second dialog from stacking on a repeated press.
     */
    public final void handleCheckAction() {
        switch (actionState) {
            case 1:
                if (dialogState == 1) {
                    return;
                }
                dialogState = 1;
                SuperAlertDialog dialogCheck = new SuperAlertDialog(this, 0);
                dialogCheck.setTitleText(getResources().getString(StringIds.activity_dialog_title));
                dialogCheck.setContentText(getResources().getString(StringIds.activity_dialog_message));
                dialogCheck.setConfirmText(getResources().getString(StringIds.confirm));
                dialogCheck.setCancelText(getResources().getString(StringIds.cancel));
                dialogCheck.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                        // Confirming cancels the check, and any upgrade task, and resets the
                        // button.
                        actionState = 0;
                        dialogState = -1;
                        checkButton.setText(StringIds.version_upgrade_btn);
                        UpgradeAppHandle.cancelCurrentTask();
                        if (null != updateTask) {
                            updateTask.cancel();
                            updateTask = null;
                        }
                    }
                });
                dialogCheck.setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                        dialogState = -1;
                    }
                });
                dialogCheck.show();
                break;
            case 2:
                if (dialogState == 2) {
                    return;
                }
                dialogState = 2;
                SuperAlertDialog dialogLoading = new SuperAlertDialog(this, 0);
                dialogLoading.setTitleText(getResources().getString(StringIds.activity_dialog_title));
                dialogLoading.setContentText(getResources().getString(StringIds.activity_dialog_message));
                dialogLoading.setConfirmText(getResources().getString(StringIds.confirm));
                dialogLoading.setCancelText(getResources().getString(StringIds.cancel));
                dialogLoading.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                        // Confirming stops the download. updateTask is left alone because it was
                        // already cleared when the check answered.
                        actionState = 0;
                        dialogState = -1;
                        checkButton.setText(StringIds.version_upgrade_btn);
                        UpgradeAppHandle.cancelCurrentTask();
                    }
                });
                dialogLoading.setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog superAlertDialog, String value, boolean[] modifyFlag) {
                        dialogState = -1;
                    }
                });
                dialogLoading.show();
                break;
            case 3:
                // Acts only once per download path, because a later press sees dialogState 3 and
                // does nothing.
                if (null != downloadPath && dialogState != 3) {
                    dialogState = 3;
                    checkButton.setText(StringIds.version_upgrade_btn);
                }
                break;
            default:
                actionState = 1;
                dialogState = 0;
                hideViews(statusView);
                // Sends isSilent "1" because the user asked for this check, whereas
                // loadVersionInfo sends "0".
                startUpdateTask(TextBuilder.concat(MainApplication.getInstance().getServerUrl(), "/upload_img/GT90_Gc14p_update.php"), appCode, appVersion, "1");
                checkButton.setText(getString(StringIds.checking));
                break;
        }
    }

    /**
     * The constructor takes versionName before appCode, which is the reverse of this method's
     * parameter order. A task that already exists is started again rather than rebuilt.
     */
    public final void startUpdateTask(String serverUrl, String appCode, String versionName, String isSilent) {
        if (null == updateTask) {
            updateTask = new VersionCheckTask(this, 0, serverUrl, versionName, appCode, Build.VERSION.SDK_INT, Build.MODEL, isSilent);
        }
        updateTask.start();
    }

    public final void loadVersionInfo() {
        // Without READ_PHONE_STATE it asks with code 3 and stops; the permission result calls back
        // into this method.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this, permissions, 3);
            return;
        }
        // A non-null url on the static UpgradeAppHandle instance means a download already exists.
        // The screen reposts it to TimerManager so progress reaches this activity again.
        UpgradeAppHandle u = UpgradeAppHandle.instance;
        downloadUrl = u == null ? null : u.url;
        if (null != downloadUrl) {
            remark = u == null ? null : u.targetName;
            dialogState = 0;
            downloadTaskId = TimerManager.getInstance().postTask(UpgradeAppHandle.getInstance(downloadUrl, remark, appVersion), 0, null);
            TimerManager.getInstance().trySend(downloadTaskId, 0, null, this);
            hideViews(loadingLayout);
            // With no remark a generic upgrade text is shown; otherwise the note replaces the
            // status line.
            if (TextUtils.isEmpty(remark)) {
                statusView.setTextColor(0xff000000);
                statusView.setText(StringIds.version_upgrade);
            } else {
                infoView.setText(remark);
                hideViews(statusView);
            }
            showViews(checkButton);
        } else {
            // No download exists, so a silent check starts and only the loading view stays visible
            // until dispatch answers.
            startUpdateTask(TextBuilder.concat(MainApplication.getInstance().getServerUrl(), "/upload_img/GT90_Gc14p_update.php"), appCode, appVersion, "0");
            showViews(loadingLayout);
            hideViews(currentVersionInfoLayout, checkButton);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the check task and releases the logo loader created in initData.
        if (null != updateTask) {
            updateTask.cancel();
            updateTask = null;
        }
        if (null != logoLoader) {
            logoLoader.release();
            logoLoader = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_version, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == IdResources.item_setting) {
            Intent intent = new Intent(this, VersionSettingActivity.class);
            // Code 2 is matched in onActivityResult to rerun the check after a server change.
            startActivityForResult(intent, 2);
        }
        return true;
    }
}
