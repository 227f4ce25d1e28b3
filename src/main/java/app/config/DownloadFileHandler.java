package app.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;

import app.dispatch.Dispatcher;
import app.core.UpgradeConstants;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.file.FileUtils2;
import app.install.UpgradeAppHandle;
import app.model.PrintPage;
import app.util.NetworkUtils;
import app.allaza.AllaZaChecker;
import app.protocol.MessageCodec;
import app.notify.TaskManager;
import app.task.AllaZaDownloader;
import app.task.SocketSession;

public class DownloadFileHandler implements Dispatcher, TimerCallback {

    public int taskId;
    public int taskType;
    public String url;
    public AllaZaDownloader downloader;
    public int timerId;
    public AllaZaChecker zipTask;
    public SocketSession unzipTask;

    public DownloadFileHandler(String url) {
        this.url = url;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object payload) {
        return false;
    }

    @Override
    public void onDispatch(int arg1, int arg2, Object obj) {
        taskId = arg1;
        taskType = arg2;
        if (TextUtils.isEmpty(url)) {
            sendFailure("Error,no found url");
        } else {
            sendProgress(0, "Downloading");
            downloader = new AllaZaDownloader(this, 1);
            downloader.start(url);
        }
    }

    @Override
    public void onCancel(int arg1, Object obj) {

    }

    @Override
    public void onTimeout(int arg1) {
        if (timerId == arg1) {
            timerId = 0;
            TimerManager.getInstance().cancelTask(taskId);
        }
    }

    @Override
    public String getName() {
        return "DownloadFileHandler";
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public void dispatch(int subTaskId, boolean result, int status, Object data, String errMsg) {
        switch (subTaskId) {
            case 1://local download
            {
                if (!result) {
                    cancelDownload();
                    sendFailure(errMsg == null ? "Download failed, please try again" : errMsg);
                    return;
                }
                String localUrl;
                switch (status) {
                    case 2://local success
                    {
                        localUrl = (String) data;
                        cancelDownload();
                        break;
                    }

                    case 1:
                        return;

                    default: {
                        return;
                    }
                }

                if (localUrl == null) {
                    sendFailure("Download Failed");
                    return;
                }
                String filename = errMsg;
                if (!TextUtils.isEmpty(errMsg)) {
                    String[] split = errMsg.split(" ");
                    for (String item : split) {
                        if (item.contains("filename=")) {
                            filename = item;
                        }
                    }
                }
                File localFile = new File(localUrl);
                if (!localFile.exists()) {
                    sendFailure("Download failed.");
                    return;
                }
                boolean needCheck = true;
                if (!TextUtils.isEmpty(filename) && !filename.toLowerCase().contains(".zip")) {
                    needCheck = false;
                }
                if (!needCheck) {
                    unzipTask = new app.task.SocketSession(this, 4);
                    unzipTask.connect(localUrl, filename);
                }
                if (needCheck) {
                    zipTask = new AllaZaChecker(3, this);
                    status = zipTask.checkInstallStatus();
                    if (status != 1) {
                        sendFailure("Failed,please try again");
                    }
                }
            }
            break;
            case 4: {
                if (unzipTask != null) {
                    unzipTask.stop();
                    unzipTask = null;
                }

                if (result) {
                    if (status <= 0) {
                        TimerManager.getInstance().sendMessage(515, 4, 0, null);
                        TimerManager.getInstance().cancelTask(taskId);
                    } else {
                        boolean success = installApkIfPresent();
                        if (!success) {
                            TimerManager.getInstance().cancelTask(taskId);
                        } else {
                            NetworkUtils.updateTaskState(taskId, 2, null, -1);
                            timerId = TimerManager.getInstance().sendDelayed(timerId, taskId, 2000);
                        }
                    }
                    sendProgress(2, "Download success");
                } else {
                    sendFailure("The file is not supported");
                }
            }
            break;
            case 3: {
                releaseZipTask();

                if (result) {
                    if (status > 0) {
                        TimerManager.getInstance().sendMessage(515, status, 0, null);
                    }
                    boolean wsuccess = installApkIfPresent();
                    if (!wsuccess) {
                        TimerManager.getInstance().cancelTask(taskId);
                    } else {
                        NetworkUtils.updateTaskState(taskId, 2, null, -1);
                        timerId = TimerManager.getInstance().sendDelayed(timerId, taskId, 2000);
                    }
                    sendProgress(2, "Download success");
                } else {
                    sendFailure("Unzip failed");
                }

            }
            break;
        }
    }

    @Override
    public boolean tryCancel(int arg1) {
        TimerManager.getInstance().cancelPending(timerId);
        timerId = 0;
        NetworkUtils.clearTaskState(taskId);
        TimerManager.getInstance().cancelId(taskId, taskType, null);
        cancelDownload();
        releaseZipTask();
        if (unzipTask != null) {
            unzipTask.stop();
            unzipTask = null;
        }
        url = null;
        taskId = 0;
        return true;
    }

    public final void cancelDownload() {
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }

    public final void releaseZipTask() {
        if (zipTask != null) {
            if (zipTask.pending != null) {
                TaskManager.getInstance().cancel(zipTask.pending);
                zipTask.pending = null;
            }

            zipTask.callback = null;
            zipTask = null;
        }
    }

    public final void sendFailure(String desc) {
        PrintPage mRsp = new PrintPage();
        mRsp.size = 400;
        mRsp.label = "Download failure";
        ArrayList<Object> extras = new ArrayList<>();
        PrintPage.PageDetail downloadFile = new PrintPage.PageDetail();
        downloadFile.name = "DownloadFile";
        downloadFile.count = 1;
        downloadFile.path = desc;
        extras.add(downloadFile);
        mRsp.extras = extras;
        try {
            String encode = MessageCodec.encodeResponse(mRsp);

            EventLogger.getInstance().log(encode);

        } catch (JSONException e) {
            e.getMessage();
        }
        TimerManager.getInstance().cancelTask(taskId);
    }

    public final void sendProgress(int status, String msg) {
        PrintPage mRsp = new PrintPage();
        mRsp.size = 200;
        mRsp.label = "success";
        ArrayList<Object> extras = new ArrayList<>();
        PrintPage.PageDetail downloadFile = new PrintPage.PageDetail();
        downloadFile.name = "DownloadFile";
        downloadFile.count = status;
        downloadFile.path = msg;
        extras.add(downloadFile);
        mRsp.extras = extras;
        try {
            String encode = MessageCodec.encodeResponse(mRsp);
            EventLogger.getInstance().log(encode);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * 安装本地安装包
     */
    public final boolean installApkIfPresent() {
        File dir = new File(FileUtils2.resolvePath(UpgradeConstants.upgradePath));
        if (dir.exists()) {
            File[] localApks = dir.listFiles();
            if (localApks != null && localApks.length > 0) {
                for (File local : localApks) {
                    if (local.getName().contains(".apk")) {
                        boolean isTrusted = false;
                        PackageManager pm = TimerManager.getInstance().context.getPackageManager();
                        String ownName = TimerManager.getInstance().context.getPackageName();
                        PackageInfo info = pm.getPackageArchiveInfo(local.getPath(), PackageManager.GET_SIGNATURES);
                        String pName = null;
                        if (info != null) {
                            pName = info.packageName;
                        }
                        if (pName != null && pName.contains(ownName)
                                && hasSameSignatures(pm, info, ownName)) {
                            isTrusted = true;
                        }
                        if (isTrusted) {
                            UpgradeAppHandle.openInstallDialog(local.getPath(), TimerManager.getInstance().context);
                        }
                        return isTrusted;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasSameSignatures(PackageManager pm, PackageInfo archive, String ownName) {
        if (archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES);
            if (own == null || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
