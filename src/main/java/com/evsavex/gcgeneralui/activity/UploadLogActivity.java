/*
 * Uploads log files, a log folder or one picked file to a server address read from the file
 * settings, shows progress in dialogs and adds a timestamped line to an on-screen record for each
 * result. Each button sets uploadMode and starts work through a Compressor or an UploadTask.
 * Results are handled in dispatch, which branches on a command number and chains the next step:
 * log collection (0), server handshake (2), compression progress (4), per-file uploads (7 and 3)
 * and item counts (1). These branches share the counters, file lists and uploadUrl, so each step
 * relies on the fields left by the step before it. resetState, showError and the success branches
 * set uploadMode back to 0, which lets the progress and folder buttons start a new run.
 */
package com.evsavex.gcgeneralui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evsavex.gcbasedialog.base.BaseActivity;
import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.lib.bean.TaskDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dispatch.Dispatcher;

import app.core.BaseApplication;
import app.core.IdResources;
import app.core.LayoutIds;
import app.core.MainApplication;
import app.core.MenuIds;
import app.core.StringIds;

import app.download.DownloadTask;
import app.download.RequestManager;
import app.download.TaskQueue;

import app.file.FileUtils2;

import listener.ExitCancelListener;
import listener.ExitConfirmListener;
import listener.UploadCancelListener;
import listener.UploadConfirmListener;

import app.notify.TaskManager;

import app.remote.Compressor;
import app.remote.UploadTask;

import app.text.TextBuilder;

import app.download2.TimerManager;

import app.json.AppUtils;

import app.crash.UriPathHelper;

public class UploadLogActivity extends BaseActivity implements Dispatcher {

    public Toolbar toolbar;
    public Button progressButton;
    public TextView recordText;
    public RelativeLayout tipsLayout;
    /**
     * Progress dialog updated by updateProgress; its back-key handler offers to exit.
     */
    public SuperAlertDialog progressDialog;
    public SuperAlertDialog waitDialog;
    public Button folderButton;
    public Button fileButton;

    /**
     * Holds every record entry, each with its own color span; recordText shows the whole builder.
     */
    public SpannableStringBuilder logBuilder = new SpannableStringBuilder();

    /**
     * Start offset of the next entry in logBuilder. It equals the builder length because entries
     * are only appended, so each span covers exactly its own entry.
     */
    public int logOffset = 0;

    /**
     * Log files still waiting in the command-3 sequence; once the head file's upload completes, it
     * is deleted from disk and removed from the list.
     */
    public List<File> logFiles = new ArrayList<>();

    /**
     * Position of the file being uploaded, used only for the "n/total" dialog title; appendLog
     * resets it to 0.
     */
    public int currentIndex = 0;

    /**
     * Item count reported by a command-1 result; once uploadStarted is set, it is the divisor for
     * command-4 progress.
     */
    public int totalItems;

    /**
     * Number of files in the current run and the denominator of the dialog title; set from a list
     * size and reset to 0 by appendLog.
     */
    public int totalFiles = 0;

    public File currentFile;

    /**
     * Compressed files for a folder or file upload. The head is the file being sent; it is deleted
     * and removed after its command-7 completion.
     */
    public List<File> fileList;

    /**
     * Index of the item being compressed, advanced each time a command-4 report reaches 100.
     */
    public int fileIndex;

    /**
     * Current run: 0 idle, 3 log upload, 5 folder upload, 6 single-file upload. The progress and
     * folder buttons only act at 0, and cases 2 and 7 of dispatch choose paths and messages from
     * it.
     */
    public int uploadMode = 0;

    /**
     * Upload address for the current run; the command-2 handshake may rebuild it with a host sent
     * back by the server.
     */
    public String uploadUrl;

    /**
     * Path of the file chosen in the picker, stored even when it resolves to null.
     */
    public String filePath = "";

    /**
     * Created on first use by startPermissionTask and released in onDestroy.
     */
    public Compressor uploadHelper = null;
    public Compressor permissionHelper = null;
    /**
     * Single uploader created on first use by startUpload or by the log dump in case 3, so every
     * upload command goes through one instance.
     */
    public UploadTask logUploader = null;

    /**
     * Set by a command-1 result with errCode 1. From then on, command-4 progress is computed from
     * fileIndex and totalItems instead of the reported percentage.
     */
    public boolean uploadStarted = false;

    /**
     * Last value sent to the progress bar. It is set to -1 before each new file so that the
     * following 0 is applied even if the bar already shows 0.
     */
    public int lastProgress;

    /**
     * Last partial percentage from a command-4 report; when an item reaches 100, a non-zero value
     * here decides whether the percentage suffix is added.
     */
    public int lastPercent;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_upload_log;
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(IdResources.toolbar2);
        progressButton = (Button) findViewById(IdResources.activity_upload_log_progress_btn);
        recordText = (TextView) findViewById(IdResources.activity_upload_log_record);
        tipsLayout = (RelativeLayout) findViewById(IdResources.activity_upload_log_tips);
        folderButton = (Button) findViewById(IdResources.activity_upload_folder_btn);
        fileButton = (Button) findViewById(IdResources.activity_upload_file_btn);
    }

    /**
     * Tints the toolbar with the theme color from the file settings.
     */
    @Override
    public void initListeners() {
        int color = MainApplication.getFileSettings().getThemeColor();
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(StringIds.activity_upload_log_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        permissionHelper = new Compressor(this);

        // Both dialogs answer a back-key release by offering to exit. The key-down event is
        // ignored, so one press opens one exit dialog, and returning false leaves the dialog's own
        // key handling in place.
        progressDialog = new SuperAlertDialog(this, 5);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    showExitDialog(UploadLogActivity.this);
                }
                return false;
            }
        });

        waitDialog = new SuperAlertDialog(this, 10);
        waitDialog.setTitleText(getResources().getString(StringIds.dialog_preparing_to_upload));
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    showExitDialog(UploadLogActivity.this);
                }
                return false;
            }
        });

        // Starts a log upload: sets mode 3 and builds the log path on the configured server. It
        // asks for READ_PHONE_STATE first when that is not granted; otherwise it starts
        // compression command 0, whose file list case 0 of dispatch expects.
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadMode == 0) {
                    uploadMode = 3;

                    String serverAddress = MainApplication.getFileSettings().getServerUrl();
                    uploadUrl = TextBuilder.combine(serverAddress, "/upload_img/GT90_gc14p_upload.", "");

                    // Any result other than 0 (PERMISSION_GRANTED) requests the permission with
                    // request code 1, which onRequestPermissionsResult matches to continue the
                    // run.
                    if (ContextCompat.checkSelfPermission(BaseApplication.appContext, "android.permission.READ_PHONE_STATE") != 0) {
                        ActivityCompat.requestPermissions(UploadLogActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, 1);
                    } else {
                        waitDialog.show();
                        startPermissionTask(0, 0, null);
                    }
                }
            }
        });

        // Starts a folder upload in mode 5 by going straight to the command-2 handshake, without
        // the log collection step.
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadMode == 0) {
                    uploadMode = 5;

                    String serverAddress = MainApplication.getFileSettings().getServerUrl();
                    uploadUrl = TextBuilder.combine(serverAddress, "/upload_img/gt90_gc14p_uploadf.", "");

                    waitDialog.show();
                    startUpload(2, uploadUrl, null);
                }
            }
        });

        // Opens the system picker for any openable file; the choice arrives in onActivityResult
        // with request code 1.
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_version, menu);
        return true;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    /**
     * Home closes the activity and the settings item opens the version settings screen; every item
     * is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == IdResources.item_setting) {
            Intent intent = new Intent(UploadLogActivity.this, VersionSettingActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadHelper != null) {
            uploadHelper.release();
            uploadHelper = null;
        }
        if (logUploader != null) {
            logUploader.release();
            logUploader.client = null;
            logUploader.request = null;
            logUploader.response = null;
            logUploader.listener = null;
            logUploader.handler = null;
            logUploader = null;
        }
        if (permissionHelper != null) {
            permissionHelper.release();
            permissionHelper = null;
        }
        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }
        if (logFiles != null) {
            logFiles.clear();
            logFiles = null;
        }
        if (waitDialog != null) {
            waitDialog.dismissWithAnimation();
            waitDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismissWithAnimation();
            progressDialog = null;
        }
        if (logBuilder != null) {
            logBuilder.delete(0, logBuilder.length());
            logBuilder = null;
        }
        currentFile = null;
    }

    /**
     * Handles each result by command number. result tells success; errCode carries a percentage, a
     * value above 100 marking completion, a flag or an error code, depending on the command; obj
     * carries the payload and message an error text. Each branch either chains the next step or
     * ends the run through showError, resetState or a success entry.
     */
    @Override
    public void dispatch(int command, boolean result, int errCode, Object obj, String message) {
        switch (command) {
            case 0: {
                // Log collection result. The list is stored before the check, so a null result
                // also replaces logFiles. A non-empty list starts the command-2 handshake;
                // otherwise the run ends with a toast.
                logFiles = (List<File>) obj;
                if (obj != null && logFiles.size() > 0) {
                    totalFiles = logFiles.size();
                    startUpload(2, uploadUrl, null);
                } else {
                    uploadMode = 0;
                    waitDialog.dismissWithAnimation();
                    Toast.makeText(this, StringIds.tips_no_logs, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Item count report: obj is the total number of items, and errCode 1 switches
            // command-4 progress to the count-based formula.
            case 1: {
                if (result) {
                    if (obj != null) {
                        totalItems = (Integer) obj;
                    }
                    if (errCode == 1) {
                        uploadStarted = true;
                    }
                }
            }
            break;
            case 4: {
                // Compression progress. errCode above 100 means compression finished and obj holds
                // the compressed files; otherwise errCode is a percentage for the item at
                // fileIndex.
                if (result) {
                    if (errCode > 100) {
                        if (obj != null) {
                            // The first file starts the command-7 upload chain, with the title
                            // "1/N" and the bar reset to 0.
                            fileList = (List<File>) obj;
                            if (fileList.size() > 0) {
                                String str;
                                currentFile = fileList.get(0);
                                currentIndex = 1;
                                totalFiles = fileList.size();
                                lastProgress = -1;
                                str = getResources().getString(StringIds.dialog_uploading) + currentIndex + "/" + totalFiles;
                                updateProgress(0, str, false);
                                startUpload(7, uploadUrl, currentFile.getPath());
                            }
                        } else {
                            showError(StringIds.activity_upload_failed, "compress failed.");
                        }
                    } else {
                        String str;
                        // The "n/total files" form is used only while fileIndex is below
                        // totalItems; a negative errCode replaces the text with the saving-wait
                        // message.
                        if (totalItems > fileIndex) {
                            str = getResources().getString(StringIds.dialog_preparing_to_upload) + ": " + (fileIndex + 1) + "" + "/" + totalItems + " files";
                        } else {
                            str = getResources().getString(StringIds.dialog_preparing_to_upload) + ": " + (fileIndex + 1) + " files";
                        }
                        if (errCode < 0) {
                            str = getResources().getString(StringIds.dialog_preparing_to_upload) + ": " + getResources().getString(StringIds.tips_saving_wait);
                        }
                        // At 100 the item is done: fileIndex moves on and, once counting is
                        // active, is clamped to the last item. The suffix is added only if a
                        // partial percentage was seen, and the bar value becomes 0. Example:
                        // totalItems 5, fileIndex 2 and errCode 40 give "3/5 files(40%)", and the
                        // bar shows 40.
                        if (errCode == 100) {
                            fileIndex++;
                            if (uploadStarted && (fileIndex >= totalItems)) {
                                fileIndex = totalItems - 1;
                            }
                            if (lastPercent != 0 && str != null) {
                                str = str + "(" + errCode + "%)";
                            }
                            lastPercent = 0;
                            errCode = 0;
                        } else if (errCode > 0) {
                            lastPercent = errCode;
                            if (str != null) {
                                str = str + "(" + errCode + "%)";
                            }
                        }
                        // With counting active, the reported percentage is replaced by the share
                        // of items reached. In the example above the bar shows (2+1)*100/5 = 60,
                        // and the clamp keeps the last item at exactly 100.
                        if (uploadStarted) {
                            errCode = (fileIndex + 1) * 100 / totalItems;
                        }
                        updateProgress(errCode, str, false);
                    }
                } else {
                    showError(errCode, "compress failed.");
                }
            }
            break;
            // Single compressed-file upload: errCode up to 100 is that file's percentage. Above
            // 100, the head of fileList is deleted from disk and removed. Then the next file is
            // uploaded, or, when none is left, the dialogs close and the file message (mode 6) or
            // the folder message is logged.
            case 7: {
                if (result) {
                    if (errCode <= 100) {
                        updateProgress(errCode, null, false);
                        // This break leaves the switch, skipping the completion handling below.
                        break;
                    }
                    if (fileList != null && fileList.size() > 0) {
                        fileList.get(0).delete();
                        fileList.remove(0);
                    }
                    if (fileList != null && fileList.size() > 0) {
                        String str;
                        currentFile = fileList.get(0);
                        // currentIndex counts from 1 here, so the second file shows "2/N".
                        currentIndex++;
                        lastProgress = -1;
                        str = getResources().getString(StringIds.dialog_uploading) + currentIndex + "/" + totalFiles;
                        updateProgress(0, str, false);
                        startUpload(7, uploadUrl, currentFile.getPath());
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismissWithAnimation();
                        }
                        if (waitDialog != null) {
                            waitDialog.dismissWithAnimation();
                        }
                        if (uploadMode == 6) {
                            message = getResources().getString(StringIds.activity_upload_file_ok);
                        } else {
                            message = getResources().getString(StringIds.activity_upload_folder_ok);
                        }
                        appendLog(message, false);
                        uploadMode = 0;
                    }
                } else {
                    showError(errCode, message);
                }
            }
            break;
            // Server handshake reply: the first character of the string picks the action. An empty
            // or null reply gives '\0', which falls through to the error branch.
            case 2: {
                if (result) {
                    String str = (String) obj;
                    char secondChar = '\0';
                    if (!TextUtils.isEmpty(str)) {
                        secondChar = str.charAt(0);
                    }
                    switch (secondChar) {
                        case 'a':
                        case 'p': {
                            String[] strArray = str.split("=");
                            if (strArray.length > 1) {
                                if (uploadMode == 3) {
                                    uploadUrl = TextBuilder.start("http://").append(strArray[1]).append("/upload_img/GT90_gc14p_upload.").
                                            append("").toString();
                                } else {
                                    uploadUrl = TextBuilder.start("http://").append(strArray[1]).append("/upload_img/gt90_gc14p_uploadf.").
                                            append("").toString();
                                }
                                startUpload(2, uploadUrl, null);
                                break;
                            }
                            showError(0, "Server return incorrect");
                        }
                        break;
                        // Closes both dialogs and asks the user to confirm; the confirm and cancel
                        // listeners receive this activity.
                        case 'G': {
                            waitDialog.dismissWithAnimation();
                            if (progressDialog != null) {
                                progressDialog.dismissWithAnimation();
                            }
                            SuperAlertDialog alertDialog = new SuperAlertDialog(this, 0);
                            alertDialog.setTitleText(getResources().getString(StringIds.dialog_upload_title));
                            alertDialog.setContentText(getResources().getString(StringIds.dialog_start_upload));
                            alertDialog.setConfirmText(getResources().getString(StringIds.confirm));
                            alertDialog.setCancelText(getResources().getString(StringIds.cancel));
                            alertDialog.setConfirmClickListener(new UploadConfirmListener(UploadLogActivity.this));
                            alertDialog.setCancelClickListener(new UploadCancelListener(UploadLogActivity.this));
                            alertDialog.show();
                        }
                        break;
                        case 'Q':
                            resetState();
                            break;
                        // A reply "R:abc" posts "abc" as a success status under the upload-log
                        // title before resetting; without ":" only the reset happens.
                        case 'R': {
                            String[] strArray = str.split(":");
                            if (strArray.length > 1) {
                                postTaskStatus(StringIds.activity_upload_log_title, 0, strArray[1], 0);
                            }
                            resetState();
                        }
                        break;
                        default:
                            showError(0, "Server return incorrect");
                            break;
                    }
                } else {
                    showError(errCode, message);
                }
            }
            break;
            // Log file upload: every report updates the bar first. Above 100, the head of logFiles
            // is deleted and removed, and the next file is sent by name.
            case 3: {
                if (result) {
                    updateProgress(errCode, null, false);

                    if (errCode > 100) {
                        boolean r = false;
                        boolean done = false;
                        currentIndex++;
                        if (logFiles.size() > 0) {
                            r = logFiles.get(0).delete();
                            logFiles.remove(0);
                            done = true;
                        }

                        if (logFiles.size() > 0) {
                            lastProgress = -1;

                            // The title uses currentIndex + 1, so after the first completion
                            // (currentIndex 1) it reads "2/N".
                            String str = getResources().getString(StringIds.dialog_uploading) + (currentIndex + 1) + "/" + totalFiles;
                            updateProgress(0, str, false);

                            startUpload(3, uploadUrl, logFiles.get(0).getName());
                        } else {
                            // done is true only when this completion removed a file. When the list
                            // has just become empty, a text dump is uploaded under command 3
                            // instead of finishing. A later completion that finds the list already
                            // empty leaves done false and takes the final branch.
                            if (done == true) {
                                StringBuilder builder = new StringBuilder();
                                // The dump joins the TimerManager and TaskManager dumps with one
                                // line per queued DownloadTask, giving its start time, url and the
                                // active and running flags, or "no found" when the queue is empty.
                                builder.append(TimerManager.getInstance().dump()).append("\n").append(TaskManager.getInstance().dump()).append("\n");
                                TaskQueue queue = RequestManager.getInstance().getQueue();
                                StringBuilder taskInfo = new StringBuilder();
                                // The queue's task list is read while holding TaskQueue.LOCK, so
                                // this loop is serialized with any other code that synchronizes on
                                // that lock.
                                synchronized (TaskQueue.LOCK) {
                                    if (queue.tasks.size() > 0) {
                                        for (DownloadTask task : queue.tasks) {
                                            taskInfo.append(AppUtils.formatDateMillis("", task.startTime));
                                            taskInfo.append(task.url);
                                            taskInfo.append(":start=");
                                            taskInfo.append(task.active);
                                            taskInfo.append(",run=");
                                            taskInfo.append(task.running);
                                            taskInfo.append("\n");
                                        }
                                    } else {
                                        taskInfo.append("no found\n");
                                    }
                                }
                                String logInfo = builder.append(TextBuilder.start("http:\n").append(taskInfo.toString()).toString()).toString();
                                String serverAddress = uploadUrl;
                                if (logUploader == null) {
                                    logUploader = new UploadTask(this, MainApplication.getDeviceSettings());
                                }
                                // command, url and content are set on the uploader before
                                // uploadText is called with the same url and text.
                                logUploader.command = 3;
                                logUploader.url = serverAddress;
                                logUploader.content = logInfo;
                                logUploader.uploadText(serverAddress, logInfo);
                            } else {

                                // Final step: every file in the resolved log directory is deleted
                                // and the bar is reset for the next run. The mode returns to idle,
                                // and the end message is logged and posted as a success status.
                                File file = new File(FileUtils2.resolvePath("allaZa/log"));
                                if (file.exists()) {
                                    File[] files = file.listFiles();
                                    if (files != null) {
                                        for (File f : files) {
                                            r = f.delete();
                                        }
                                    }
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismissWithAnimation();
                                    progressDialog.setProgress(0);
                                }
                                uploadMode = 0;
                                message = getResources().getString(StringIds.activity_upload_log_recoed_end);
                                appendLog(message, false);
                                postTaskStatus(StringIds.dialog_upload_title, StringIds.dialog_success, null, 0);
                            }
                        }
                    }
                } else {
                    showError(errCode, message);
                }
            }
            break;
        }
    }

    /**
     * Sends one upload command through the single UploadTask, creating it on first use and passing
     * null as the last argument.
     */
    public final void startUpload(int command, String url, Object obj) {
        if (logUploader == null) {
            logUploader = new UploadTask(this, MainApplication.getDeviceSettings());
        }
        logUploader.upload(command, url, obj, null);
    }

    /**
     * Builds a new confirm dialog on each call; the exit listeners receive the given activity.
     */
    public static void showExitDialog(UploadLogActivity activity) {
        SuperAlertDialog alertDialog = new SuperAlertDialog(activity, 0);
        alertDialog.setTitleText(activity.getResources().getString(StringIds.tips_title));
        alertDialog.setContentText(activity.getResources().getString(StringIds.dialog_tips_is_exit));
        alertDialog.setConfirmText(activity.getResources().getString(StringIds.confirm));
        alertDialog.setCancelText(activity.getResources().getString(StringIds.cancel));
        alertDialog.setConfirmClickListener(new ExitConfirmListener(activity));
        alertDialog.setCancelClickListener(new ExitCancelListener(activity));
        alertDialog.show();
    }

    /**
     * Starts a Compressor command on uploadHelper, creating it on first use; the log run uses
     * command 0 with index 0 and no path.
     */
    public final void startPermissionTask(int command, int index, String path) {
        if (uploadHelper == null) {
            uploadHelper = new Compressor(this);
        }
        uploadHelper.compress(command, index, path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the READ_PHONE_STATE request from the progress button. A grant
        // continues the log run just as an already-granted click does, while a denial or an empty
        // result returns the mode to 0.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                waitDialog.show();
                startPermissionTask(0, 0, null);
            } else {
                uploadMode = 0;
                ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the file picker. A resolved path starts a single-file run in mode
            // 6, using the folder upload path and the command-2 handshake; an unresolved one shows
            // a toast and leaves the mode unchanged.
            case 1:
                // Turns off the transition animation for the return from the picker.
                overridePendingTransition(0, 0);
                if (resultCode == RESULT_OK) {
                    String path = UriPathHelper.getFilePath(this, data.getData());
                    filePath = path;
                    if (path != null) {
                        waitDialog.show();
                        uploadMode = 6;

                        String sa = MainApplication.getFileSettings().getServerUrl();

                        uploadUrl = TextBuilder.combine(sa, "/upload_img/gt90_gc14p_uploadf.", "");

                        startUpload(2, uploadUrl, null);
                    } else {
                        Toast.makeText(this, "Can not find the file", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * When message is empty, the id is taken as a string resource and its text is logged;
     * otherwise message is logged. Either way the id goes to postTaskStatus as the tips resource
     * with failure status, so a non-zero id supplies the posted text in place of message; the run
     * is then reset. Example: showError(0, "Server return incorrect") posts and logs that text.
     */
    public void showError(int id, String message) {
        String str = null;
        if (TextUtils.isEmpty(message)) {
            postTaskStatus(StringIds.activity_upload_log_title, id, null, 1);
            str = getResources().getString(id);
            appendLog(str, true);
        } else {
            str = message;
            postTaskStatus(StringIds.activity_upload_log_title, id, message, 1);
            appendLog(str, true);
        }
        resetState();
    }

    /**
     * Ends the current run: the mode returns to idle so the progress and folder buttons respond
     * again, and both dialogs close; the counters keep their values.
     */
    public void resetState() {
        uploadMode = 0;
        if (waitDialog != null) {
            waitDialog.dismissWithAnimation();
        }
        if (progressDialog != null) {
            progressDialog.dismissWithAnimation();
        }
    }

    // 更新progress进度条
    public final void updateProgress(int progress, String text, boolean needShowLoading) {
        // Negative values are ignored and a repeated value is not re-sent, so lastProgress must be
        // set to -1 to force a reset to 0. An empty text keeps the current title. Every call in
        // this class passes false for needShowLoading.
        if (progressDialog != null) {
            if (lastProgress != progress && progress >= 0) {
                progressDialog.setProgress(progress);
                lastProgress = progress;
            }

            if (!TextUtils.isEmpty(text)) {
                progressDialog.setProgressTitle(text);
            }

            if (needShowLoading) {
                progressDialog.show();
            }
        }
    }

    /**
     * Adds a "yyyy-MM-dd HH:mm:ss " timestamp, appends the line to logBuilder, and colors it black
     * for results or red when isTips is true. Example: with logOffset 0 and a 30-character entry,
     * the span covers 0 to 30 and logOffset becomes 30. Each call also closes the progress dialog
     * and zeroes currentIndex and totalFiles.
     */
    public final void appendLog(String msg, boolean isTips) {
        String content = null;
        ForegroundColorSpan span = null;
        hideViews(tipsLayout);
        content = AppUtils.formatDateMillis("yyyy-MM-dd HH:mm:ss ", System.currentTimeMillis());
        content = content + msg + "\n";
        logBuilder.append(content);
        if (isTips == false) {
            span = new ForegroundColorSpan(Color.BLACK);
        } else {
            span = new ForegroundColorSpan(Color.RED);
        }
        logBuilder.setSpan(span, logOffset, logOffset + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logOffset += content.length();
        recordText.setText(logBuilder);
        if (progressDialog != null) {
            progressDialog.dismissWithAnimation();
        }
        currentIndex = 0;
        totalFiles = 0;
    }

    /**
     * @param status 1: 失败，0: 成功
     */
    public void postTaskStatus(int uuid, int tipsId, String description, int status) {
        // The data text comes from the tipsId resource when that is non-zero, else from
        // description, else an empty string; uuid names the string resource used for the
        // parameter. Resources are resolved through the TimerManager context, and the bean is
        // passed to its sendMessage with fixed arguments.
        TaskDataBean bean = new TaskDataBean();
        if (tipsId != 0) {
            String tips = TimerManager.getInstance().context.getResources().getString(tipsId);
            bean.setData(tips);
        } else if (description != null) {
            bean.setData(description);
        } else {
            bean.setData("");
        }
        bean.setParam(TimerManager.getInstance().context.getResources().getString(uuid));
        bean.setStatus(status);
        TimerManager.getInstance().sendMessage(516, 5, 0, bean);
    }
}
