/*
 * Decides whether to ask a server for a newer app version and acts on its answer. onDispatch reads
 * two stored settings, the last check time and the device id, and skips the query when the same
 * device checked within 60 days; on first run or after a device change it only records them.
 * Queries go through startDownload, and dispatch retries a failed query on the same server before
 * moving through fallback servers from loadServerUrls. A reply can open a new-version dialog, hand
 * off to UpgradeAppHandle and the version screen, or record that the app is current. onCancel
 * continues or ends the task when those dialogs close.
 */
package app.install;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evsavex.gcgeneralui.activity.VersionActivity;

import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.core.StringIds;
import app.device.DeviceIdProvider;
import app.dialog3.DialogTaskHandle;
import app.dispatch.Dispatcher;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.download3.VersionCheckTask;
import util.IndentUtils;
import app.settings.Preferences;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class UpgradeDetectHandle implements TimerCallback, Dispatcher {
    public VersionCheckTask downloader;
    public int resultCode;
    public int taskId;
    public static volatile UpgradeDetectHandle instance;
    /**
     * "0" for the automatic check and "1" after the user confirms the new-version dialog; it is
     * sent with each query.
     */
    public String checkFlag;
    public String deviceId;
    public String serverUrl;
    /**
     * Fallback servers not yet tried, taken from the front.
     */
    public final List<String> serverUrls;
    public int retryCount;
    /**
     * Id of the new-version dialog; tryCancel cancels it and onCancel matches it.
     */
    public int pendingTaskId;
    /**
     * Id of the UpgradeAppHandle task started for a "U:" reply.
     */
    public int installTaskId;
    public String apkUrl;
    public String latestVersion;

    public UpgradeDetectHandle() {
        this.apkUrl = "";
        this.deviceId = "";
        this.serverUrls = new ArrayList<>();
        this.downloader = null;
    }

    @Override
    public void dispatch(int type, boolean success, int state, Object result, String error) {
        // Type 0 is the query built by startDownload. It is always released first, so a retry
        // makes startDownload build a new query.
        if (type == 0) {
            VersionCheckTask versionCheckTask = this.downloader;
            if (versionCheckTask != null) {
                versionCheckTask.cancel();
                this.downloader = null;
            }
            if (!success || result == null) {
                // Retry the same server up to three times, then move on to the next one
                if (++this.retryCount < 3) {
                    startDownload(IndentUtils.join(new StringBuilder(), this.serverUrl, "/upload_img/GT90_Gc14p_update.php"), this.deviceId, DeviceIdentity.customImei, this.checkFlag);
                    return;
                }
                // With no fallback left, control reaches cancelTask below and the check ends.
                if (this.serverUrls.size() != 0) {
                    this.retryCount = 0;
                    this.serverUrl = this.serverUrls.get(0);
                    this.serverUrls.remove(0);
                    startDownload(IndentUtils.join(new StringBuilder(), this.serverUrl, "/upload_img/GT90_Gc14p_update.php"), this.deviceId, DeviceIdentity.customImei, this.checkFlag);
                    return;
                }
            } else {
                String response = (String) result;
                String prefix = NetworkUtils.substring(response, 0, 2);
                // "A:" counts only when followed by " L". The text after the first two characters
                // becomes latestVersion and is shown in a confirm dialog, and the task stays alive
                // until that dialog closes.
                if ("A:".equals(prefix)) {
                    if ("A: L".equals(NetworkUtils.substring(response, 0, 4))) {
                        this.latestVersion = NetworkUtils.substringFrom(response, 2);
                        this.pendingTaskId = TimerManager.getInstance().replace(this.pendingTaskId, new DialogTaskHandle(null, this.latestVersion, 0, StringIds.tips_new_version_found, 0, StringIds.ok, 0, StringIds.cancel, 0), this.taskId, null);
                        return;
                    }
                } else if ("U:".equals(prefix)) {
                    // "U:" carries the APK URL: the upgrade handle is started with it,
                    // latestVersion as target name and the custom IMEI as signature, the version
                    // screen is opened, and this task then ends below.
                    this.apkUrl = NetworkUtils.substringFrom(response, 2);
                    this.installTaskId = TimerManager.getInstance().replace(this.installTaskId, UpgradeAppHandle.getInstance(this.apkUrl, this.latestVersion, DeviceIdentity.customImei), 0, null);
                    int flags = Build.VERSION.SDK_INT > 26 ? 268435456 : 0;
                    Intent intent = new Intent(TimerManager.getInstance().context, (Class<?>) VersionActivity.class);
                    intent.addFlags(flags);
                    TimerManager.getInstance().context.startActivity(intent);
                } else if ("R:".equals(prefix) && response.toLowerCase().contains("latest version")) {
                    Preferences fileSettings = MainApplication.getFileSettings();
                    String now = String.valueOf(System.currentTimeMillis());
                    fileSettings.setValue(26, now == null ? "" : now);
                    TimerManager.getInstance().sendMessage(515, 1, 0, null);
                }
            }
            TimerManager.getInstance().cancelTask(this.taskId);
        }
    }

    /**
     * Cancels the new-version dialog and any running query, clears the singleton, reports the
     * cancel through cancelId for a positive reason and zeroes taskId; installTaskId is left
     * untouched.
     */
    @Override
    public boolean tryCancel(int reason) {
        TimerManager.getInstance().cancelTask(this.pendingTaskId);
        VersionCheckTask versionCheckTask = this.downloader;
        if (versionCheckTask != null) {
            versionCheckTask.cancel();
            this.downloader = null;
        }
        instance = null;
        if (reason > 0) {
            TimerManager.getInstance().cancelId(this.taskId, this.resultCode, null);
        }
        this.taskId = 0;
        return true;
    }

    // Fallback servers, without the one currently configured
    public final void loadServerUrls() {
        this.serverUrl = MainApplication.getFileSettings().getServerUrl();
        this.serverUrls.clear();
        List<String> urls = this.serverUrls;
        String current = this.serverUrl;
        ArrayList candidates = new ArrayList();
        candidates.add(System.getProperty("gc.update.server1", "http://update-primary.example"));
        candidates.add(System.getProperty("gc.update.server2", "http://www.update-mirror.example"));
        // Only the first match is removed; for example, if the current server equals the second
        // candidate, only the first stays as a fallback.
        for (int index = 0; index < candidates.size(); index++) {
            if (current.equals(candidates.get(index))) {
                candidates.remove(index);
                break;
            }
        }
        urls.addAll(candidates);
        // Resetting the count gives the configured server its full three attempts.
        this.retryCount = 0;
    }

    /**
     * Reuses a query that is still held; otherwise it builds one with type 0. The third parameter
     * is passed before the second to the constructor, so callers give the device id second and the
     * IMEI third.
     */
    public final void startDownload(String str, String str2, String str3, String str4) {
        if (this.downloader == null) {
            this.downloader = new VersionCheckTask(this, 0, str, str3, str2, Build.VERSION.SDK_INT, Build.MODEL, str4);
        }
        this.downloader.start();
    }

    /**
     * The check runs only when settings are available and no upgrade handle exists yet; otherwise
     * the task ends at once.
     */
    @Override
    public void onDispatch(int id, int code, Object info) {
        this.taskId = id;
        this.resultCode = code;
        Preferences fileSettings = MainApplication.getFileSettings();
        UpgradeAppHandle appHandle = UpgradeAppHandle.instance;
        this.apkUrl = appHandle == null ? null : appHandle.url;
        if (fileSettings != null && this.apkUrl == null) {
            String savedTime = fileSettings.getValue(26);
            String savedDeviceId = fileSettings.getValue(27);
            this.deviceId = DeviceIdProvider.getDeviceId(TimerManager.getInstance().context);
            long currentTimeMillis = System.currentTimeMillis();
            long lastCheck = 0;
            // A saved time that is missing or cannot be parsed counts as 0, meaning no previous
            // check.
            if (!TextUtils.isEmpty(savedTime)) {
                try {
                    lastCheck = Long.parseLong(savedTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    lastCheck = 0;
                }
            }
            if (lastCheck != 0) {
                String currentDeviceId = this.deviceId;
                // Equal lengths plus contains amounts to the saved and current device ids being
                // equal.
                if (savedDeviceId != null && currentDeviceId != null && savedDeviceId.length() != 0 && currentDeviceId.length() != 0
                        && savedDeviceId.length() == currentDeviceId.length() && savedDeviceId.contains(currentDeviceId)) {
                    // For example, 10 days since the last check gives days 10 and the task ends.
                    // 61 days, or a saved time not earlier than now (days stays -1), leads to a
                    // new query.
                    long days = -1;
                    if (currentTimeMillis > lastCheck) {
                        days = (int) ((currentTimeMillis - lastCheck) / 86400000);
                    }
                    // Checked within the last 60 days on this device: nothing to do
                    if (days >= 0 && days <= 60) {
                        TimerManager.getInstance().cancelTask(this.taskId);
                        return;
                    }
                    loadServerUrls();
                    this.checkFlag = "0";
                    startDownload(IndentUtils.join(new StringBuilder(), this.serverUrl, "/upload_img/GT90_Gc14p_update.php"), this.deviceId, DeviceIdentity.customImei, this.checkFlag);
                    return;
                }
            }
            // Reached on first run, with an unusable saved time, or after a device change. The
            // current time and the device id are stored, with dataDir stored when the id is null,
            // and message 515 is sent without any query.
            String now = String.valueOf(currentTimeMillis);
            fileSettings.setValue(26, now == null ? "" : now);
            String currentDeviceId = this.deviceId;
            fileSettings.setValue(27, currentDeviceId == null ? MainApplication.dataDir : currentDeviceId);
            TimerManager.getInstance().sendMessage(515, 1, 0, null);
        }
        TimerManager.getInstance().cancelTask(this.taskId);
    }

    @Override
    public boolean onEvent(int event, int resultCode, int taskId, Object info) {
        return false;
    }

    @Override
    public int getId() {
        return this.taskId;
    }

    @Override
    public void onTimeout(int id) {
    }

    /**
     * Handles the closing of the two dialogs this handle started. For the new-version dialog, a
     * Boolean true in info means confirmed, and the query runs again with flag "1", loading the
     * server list first if no server is set; any other answer ends the task. When the upgrade task
     * closes, installTaskId is cleared and this task ends; other ids are ignored.
     */
    @Override
    public void onCancel(int id, Object info) {
        if (this.pendingTaskId == id) {
            this.pendingTaskId = 0;
            boolean confirmed = false;
            if (info != null) {
                confirmed = ((Boolean) info).booleanValue();
            }
            if (confirmed) {
                if (TextUtils.isEmpty(this.serverUrl)) {
                    loadServerUrls();
                }
                this.checkFlag = "1";
                startDownload(IndentUtils.join(new StringBuilder(), this.serverUrl, "/upload_img/GT90_Gc14p_update.php"), this.deviceId, DeviceIdentity.customImei, this.checkFlag);
                return;
            }
        } else {
            if (this.installTaskId != id) {
                return;
            }
            this.installTaskId = 0;
        }
        TimerManager.getInstance().cancelTask(this.taskId);
    }

    @Override
    public String getName() {
        return "UpgradeDetectHandle";
    }
}
