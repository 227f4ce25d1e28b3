/*
 * Downloads an upgrade APK from a fixed URL, reports progress through a notification and an
 * optional attached view, then checks the file before offering to install it. onDispatch starts
 * the download, and dispatch then receives every callback, telling them apart by type: types other
 * than 2 or 3 carry the download's progress and saved path, type 3 carries the checksum result for
 * the file, and type 2 carries the server's expected value. checkAndInstall runs after each of the
 * last two and acts only once both values are set. It opens the install prompt on a match;
 * otherwise it deletes the file and posts an error dialog. tryCancel stops every running part and
 * clears the shared singleton.
 */
package app.install;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evsavex.gcgeneralui.activity.DialogMessageActivity;
import com.evsavex.lib.ui.ITaskView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.core.DrawableIds;
import app.core.MainApplication;
import app.core.StringIds;
import app.core.UpgradeConstants;
import app.dialog.MessageDialogHandler;
import params.DialogCallback;
import app.dispatch.Dispatcher;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.download3.FileChecksumTask;
import app.download3.FileSizeTask;
import app.download3.UrlDownloadTask;
import app.download3.VersionCheckTask;
import app.notify.TaskManager;
import app.file.FileUtils2;
import app.remote.Compressor;
import app.text.TextBuilder;
import app.util.NetworkUtils;

public class UpgradeAppHandle implements TimerCallback, Dispatcher {
    /**
     * Set by getInstance and cleared by tryCancel; UpgradeDetectHandle reads it to see whether an
     * upgrade is already under way.
     */
    public static UpgradeAppHandle instance;
    /**
     * Checksum job over the downloaded file, created with type 3 so its result reaches the type 3
     * branch of dispatch.
     */
    public Compressor task;
    /**
     * Both set in onDispatch; tryCancel passes them to cancelId when the cancel reason is positive
     * and then zeroes taskId.
     */
    public int taskId;
    public int resultCode;
    /**
     * Server query for the expected value, created with type 2 so its answer reaches the type 2
     * branch of dispatch.
     */
    public VersionCheckTask downloader;
    public UrlDownloadTask downloadTask = null;
    /**
     * Local checksum result and server value; null means not yet known, and checkAndInstall does
     * nothing until neither is null.
     */
    public String versionName = null;
    /**
     * An empty string here means the server asked for installation without any comparison.
     */
    public String remoteVersion = null;
    public String apkPath;
    public final String url;
    public final String targetName;
    public String signature;
    /**
     * Held weakly so the handle does not keep a closed view alive; set or cleared by onEvent.
     */
    public WeakReference<ITaskView> viewRef;
    /**
     * Id of the posted error dialog, matched in onCancel so that closing the dialog ends the
     * upgrade task.
     */
    public int notifyId;

    /**
     * Starts the confirm prompt activity with its message and button texts, passing the APK path
     * as the apkName extra.
     */
    public static void openInstallDialog(String str, Context context) {
        Intent intent = new Intent(context, (Class<?>) DialogMessageActivity.class);
        intent.addFlags(268435456);
        intent.putExtra("message", context.getResources().getString(StringIds.activity_main_version_install));
        intent.putExtra("confirm", context.getResources().getString(StringIds.tips_version_install));
        intent.putExtra("cancel", context.getResources().getString(StringIds.activity_main_version_non_wifi_cancel));
        intent.putExtra("apkName", str);
        context.startActivity(intent);
    }

    @Override
    public void dispatch(int type, boolean success, int state, Object result, String error) {
        // Type 2 is the server's answer. The query is cancelled and dropped first, so the next
        // completed download builds a fresh one.
        if (type == 2) {
            VersionCheckTask versionCheckTask = this.downloader;
            if (versionCheckTask != null) {
                versionCheckTask.cancel();
                this.downloader = null;
            }
            String response = (String) result;
            // The first two characters choose the outcome: for example "M:abc" sets remoteVersion
            // to the text after the prefix, while "U:" sets it to empty so any checksum passes.
            String prefix = NetworkUtils.substring(response, 0, 2);
            if ("U:".equals(prefix)) {
                this.remoteVersion = "";
                checkAndInstall(this.versionName, this.remoteVersion);
                return;
            }
            if ("M:".equals(prefix)) {
                this.remoteVersion = NetworkUtils.substringFrom(response, 2);
                checkAndInstall(this.versionName, this.remoteVersion);
                return;
            }
            // Any other non-empty prefix is ignored without an error dialog; only an empty prefix
            // falls through to showFailure at the end.
            if (!TextUtils.isEmpty(prefix)) {
                return;
            }
        } else if (type != 3) {
            if (success) {
                if (state == 2) {
                    // Removes the progress notification, which is always posted under id 1.
                    NotificationManagerCompat.from(TimerManager.getInstance().context).cancel(1);
                    String path = (String) result;
                    WeakReference<ITaskView> weakReference = this.viewRef;
                    if (weakReference != null) {
                        ITaskView taskView = weakReference.get();
                        if (taskView != null) {
                            taskView.onTaskSuccess(1, 0, path);
                        }
                    }
                    // With a path, the checksum job is queued and, if the queue returns a handle,
                    // the version query starts alongside it; a null handle means nothing was
                    // queued, so the failure dialog is shown instead.
                    if (path != null) {
                        this.apkPath = path;
                        Compressor compressor = new Compressor(3, path, this);
                        this.task = compressor;
                        FileChecksumTask checksumTask = new FileChecksumTask((String) compressor.input, 0);
                        if ((compressor.handle = TaskManager.getInstance().submit(checksumTask, compressor)) != null) {
                            String serverUrl = MainApplication.getFileSettings().getServerUrl();
                            if (this.downloader == null) {
                                this.downloader = new VersionCheckTask(this, 2, TextBuilder.concat(serverUrl, "/upload_img/GT90_Gc14p_update.php"), this.signature, UpgradeConstants.internalDir, Build.VERSION.SDK_INT, Build.MODEL, "2");
                            }
                            this.downloader.start();
                        } else {
                            showFailure();
                        }
                    } else {
                        showFailure();
                    }
                    // The download has ended on every path through this branch, so its task is
                    // released here.
                    UrlDownloadTask urlDownloadTask = this.downloadTask;
                    if (urlDownloadTask != null) {
                        urlDownloadTask.cancel();
                        this.downloadTask = null;
                    }
                    return;
                }
                // Progress updates; zero percent still posts the notification, but without a
                // progress bar or a view update.
                if (state == 1 && result != null) {
                    int percent = (Integer) result;
                    WeakReference<ITaskView> weakReference = this.viewRef;
                    if (weakReference != null && percent > 0) {
                        ITaskView taskView = weakReference.get();
                        if (taskView != null) {
                            taskView.onTaskSuccess(0, percent, null);
                        }
                    }
                    Context context = TimerManager.getInstance().context;
                    String title = context.getResources().getString(StringIds.notification_start_download);
                    Intent intent = new Intent(context, (Class<?>) DialogMessageActivity.class);
                    int pendingFlags = Build.VERSION.SDK_INT >= 31 ? 67108864 : 134217728;
                    PendingIntent activity = PendingIntent.getActivity(context, 0, intent, pendingFlags);
                    NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                    // Creating a channel whose id already exists does not add a second one, so
                    // this can run on every progress update.
                    manager.createNotificationChannel(new NotificationChannelCompat.Builder("UpgradeChannelId", NotificationManagerCompat.IMPORTANCE_LOW).setName("UpgradeChannel").build());
                    int logo = DrawableIds.version_logo;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "UpgradeChannelId")
                            .setSmallIcon(logo).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), logo))
                            .setContentIntent(activity).setContentTitle(title).setPriority(1).setDefaults(2);
                    if (percent > 0) {
                        builder.setContentText(percent + "%").setProgress(100, percent, false);
                    }
                    Notification notificationBuild = builder.build();
                    notificationBuild.flags = 8;
                    // Reusing id 1 replaces the previous progress notification instead of stacking
                    // new ones.
                    manager.notify(1, notificationBuild);
                }
                return;
            }
            // Download failure: the task is released and an error dialog shows the reported
            // message, or the generic upgrade failure text when none was given.
            UrlDownloadTask urlDownloadTask2 = this.downloadTask;
            if (urlDownloadTask2 != null) {
                urlDownloadTask2.cancel();
                this.downloadTask = null;
            }
            if (error == null) {
                error = TimerManager.getInstance().context.getString(StringIds.tips_upgrade_failed);
            }
            DialogCallback dialogCallback = new DialogCallback();
            dialogCallback.message = error;
            dialogCallback.title = TimerManager.getInstance().context.getResources().getString(StringIds.tips_error);
            dialogCallback.confirmText = TimerManager.getInstance().context.getResources().getString(StringIds.ok);
            // Keeping the dialog id lets onCancel end the upgrade once the user closes the dialog.
            this.notifyId = TimerManager.getInstance().postTask(new MessageDialogHandler(dialogCallback, true), this.taskId, null);
            return;
        } else {
            // Type 3 is the checksum result; the job is released, and on success the value becomes
            // versionName, while a failure drops through to showFailure.
            Compressor compressor = this.task;
            if (compressor != null) {
                compressor.cancel();
                this.task = null;
            }
            if (success) {
                this.versionName = (String) result;
                checkAndInstall(this.versionName, this.remoteVersion);
                return;
            }
        }
        // Reached by a failed checksum and by a version answer whose prefix is empty.
        showFailure();
    }

    /**
     * Stops the parts in turn: the error dialog, the download, the checksum job, the version query
     * and the progress notification. It then tells the view that progress is back to zero.
     * Clearing instance lets the next getInstance build a handle with new arguments. A positive
     * reason also reports the cancel through cancelId with the stored result code.
     */
    @Override
    public boolean tryCancel(int reason) {
        TimerManager.getInstance().cancelTask(this.notifyId);
        instance = null;
        UrlDownloadTask urlDownloadTask = this.downloadTask;
        if (urlDownloadTask != null) {
            urlDownloadTask.cancel();
            this.downloadTask = null;
        }
        Compressor compressor = this.task;
        if (compressor != null) {
            compressor.cancel();
            this.task = null;
        }
        VersionCheckTask versionCheckTask = this.downloader;
        if (versionCheckTask != null) {
            versionCheckTask.cancel();
            this.downloader = null;
        }
        NotificationManagerCompat.from(TimerManager.getInstance().context).cancel(1);
        WeakReference<ITaskView> weakReference = this.viewRef;
        if (weakReference != null) {
            ITaskView taskView = weakReference.get();
            if (taskView != null) {
                taskView.onTaskSuccess(0, 0, null);
            }
            this.viewRef = null;
        }
        if (reason > 0) {
            TimerManager.getInstance().cancelId(this.taskId, this.resultCode, null);
        }
        this.remoteVersion = null;
        this.versionName = null;
        this.apkPath = null;
        this.taskId = 0;
        return true;
    }

    /**
     * Called after each of the two results arrives and returns early until both are non-null, so
     * the later arrival makes the decision. Example: versionName "abc" with remoteVersion "abc"
     * opens the install prompt, while "abc" against "abd" deletes the downloaded APK and shows the
     * error dialog.
     */
    public final void checkAndInstall(String str, String str2) {
        if (str2 == null || str == null) {
            return;
        }
        if (TextUtils.isEmpty(str2)) {
            openInstallDialog(this.apkPath, TimerManager.getInstance().context);
            // The upgrade task ends here; the install prompt carries on as its own activity.
            TimerManager.getInstance().cancelTask(this.taskId);
            return;
        }
        if (str.length() == str2.length() && str.equals(str2)) {
            openInstallDialog(this.apkPath, TimerManager.getInstance().context);
            TimerManager.getInstance().cancelTask(this.taskId);
            return;
        }
        // A mismatched file is removed so it is not left in the download folder.
        if (!TextUtils.isEmpty(this.apkPath)) {
            File file = new File(this.apkPath);
            if (file.exists()) {
                file.delete();
            }
        }
        showFailure();
    }

    /**
     * Posts the generic upgrade failure dialog and stores its id in notifyId, so closing the
     * dialog ends the task through onCancel.
     */
    public final void showFailure() {
        DialogCallback dialogCallback = new DialogCallback();
        dialogCallback.message = TimerManager.getInstance().context.getResources().getString(StringIds.tips_upgrade_failed);
        dialogCallback.title = TimerManager.getInstance().context.getResources().getString(StringIds.tips_error);
        dialogCallback.confirmText = TimerManager.getInstance().context.getResources().getString(StringIds.ok);
        this.notifyId = TimerManager.getInstance().postTask(new MessageDialogHandler(dialogCallback, true), this.taskId, null);
    }

    /**
     * Does nothing when no handle exists; otherwise asks TimerManager to cancel the running
     * upgrade task.
     */
    public static void cancelCurrentTask() {
        if (instance != null) {
            TimerManager.getInstance().cancelTask(instance.taskId);
        }
    }

    /**
     * Double-checked creation under the class lock; while a handle exists, later calls return it
     * and ignore their arguments.
     */
    public static UpgradeAppHandle getInstance(String str, String str2, String str3) {
        if (instance == null) {
            synchronized (UpgradeAppHandle.class) {
                if (instance == null) {
                    instance = new UpgradeAppHandle(str, str2, str3);
                }
            }
        }
        return instance;
    }

    public UpgradeAppHandle(String str, String str2, String str3) {
        this.url = str;
        this.targetName = str2;
        this.signature = str3;
    }

    /**
     * Runs when the task starts: it records the ids, then prepares a download of url into an .apk
     * file under the resolved "/gradle" folder. The file is named from the text after the URL's
     * last slash, with its last extension replaced; for example, a URL ending in "/app-2.zip"
     * saves as "app-2.apk".
     */
    @Override
    public void onDispatch(int id, int code, Object info) {
        this.taskId = id;
        this.resultCode = code;
        String url = this.url;
        if (url != null) {
            UrlDownloadTask urlDownloadTask = new UrlDownloadTask(this, 0);
            this.downloadTask = urlDownloadTask;
            urlDownloadTask.downloadedSize = 0L;
            urlDownloadTask.url = url;
            String fileName = NetworkUtils.substringFrom(url, url.lastIndexOf("/"));
            String savePath = urlDownloadTask.savePath = new File(FileUtils2.resolvePath("/gradle"), NetworkUtils.substring(fileName, 0, fileName.lastIndexOf(".")) + ".apk").getPath();
            // A size check on the target path is queued first, paired with the download task; if
            // the queue returns no token, the request starts at once.
            FileSizeTask sizeTask = new FileSizeTask(savePath, true);
            if ((urlDownloadTask.requestToken = TaskManager.getInstance().submit(sizeTask, urlDownloadTask)) == null) {
                urlDownloadTask.startRequest(url);
            }
        }
    }

    /**
     * Event 5 attaches the progress view, or detaches it when info is null; other events are
     * declined by returning false.
     */
    @Override
    public boolean onEvent(int event, int resultCode, int taskId, Object info) {
        if (event != 5) {
            return false;
        }
        this.viewRef = info != null ? new WeakReference<>((ITaskView) info) : null;
        return true;
    }

    @Override
    public int getId() {
        return this.taskId;
    }

    @Override
    public void onTimeout(int id) {
    }

    /**
     * Only the closing of this handle's own error dialog matters here: notifyId is cleared, then
     * the whole upgrade task is cancelled.
     */
    @Override
    public void onCancel(int id, Object info) {
        if (this.notifyId == id) {
            this.notifyId = 0;
            TimerManager.getInstance().cancelTask(this.taskId);
        }
    }

    @Override
    public String getName() {
        return "UpgradeAppHandle";
    }
}
