package app.install;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evsavex.gcgeneralui.activity.DialogMessageActivity;
import com.evsavex.goodcomlib.utils.NotificationUtils;
import com.evsavex.lib.ui.ITaskView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.core.DrawableIds;
import app.core.MainApplication;
import app.core.StringIds;
import app.core.UpgradeConstants;
import app.dialog.MessageDialogHandler;
import app.dialogdata.DialogCallback;
import app.dispatch.Dispatcher;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.download3.FileChecksumTask;
import app.download3.FileSizeTask;
import app.download3.UrlDownloadTask;
import app.download3.VersionCheckTask;
import app.executor.TaskExecutor;
import app.file.FileUtils2;
import app.notification.NotificationAction;
import app.notification.NotificationBuilder;
import app.notification.PeopleCompat;
import app.notification.PersonCompat;
import app.notification.RemoteInputHelper;
import app.remote.Compressor;
import app.res.ids.DimenIds;
import app.text.TextBuilder;
import app.util.NetworkUtils;

public class UpgradeAppHandle implements TimerCallback, Dispatcher {
    public static UpgradeAppHandle instance;
    public Compressor task;
    public int taskId;
    public int resultCode;
    public VersionCheckTask downloader;
    public UrlDownloadTask downloadTask = null;
    public String versionName = null;
    public String remoteVersion = null;
    public String apkPath;
    public final String url;
    public final String targetName;
    public String signature;
    public WeakReference<ITaskView> viewRef;
    public int notifyId;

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
        if (type == 2) {
            VersionCheckTask versionCheckTask = this.downloader;
            if (versionCheckTask != null) {
                versionCheckTask.cancel();
                this.downloader = null;
            }
            String response = (String) result;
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
            if (!TextUtils.isEmpty(prefix)) {
                return;
            }
        } else if (type != 3) {
            if (success) {
                if (state == 2) {
                    NotificationUtils.cancel(TimerManager.getInstance().context, 1);
                    String path = (String) result;
                    WeakReference<ITaskView> weakReference = this.viewRef;
                    if (weakReference != null) {
                        ITaskView taskView = weakReference.get();
                        if (taskView != null) {
                            taskView.onTaskSuccess(1, 0, path);
                        }
                    }
                    if (path != null) {
                        this.apkPath = path;
                        Compressor compressor = new Compressor(3, path, this);
                        this.task = compressor;
                        FileChecksumTask checksumTask = new FileChecksumTask((String) compressor.input, 0);
                        if ((compressor.handle = TaskExecutor.getInstance().submit(checksumTask, compressor)) != null) {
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
                    UrlDownloadTask urlDownloadTask = this.downloadTask;
                    if (urlDownloadTask != null) {
                        urlDownloadTask.cancel();
                        this.downloadTask = null;
                    }
                    return;
                }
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
                    String string = TimerManager.getInstance().context.getResources().getString(StringIds.notification_start_download);
                    CharSequence title = string;
                    Context context2 = TimerManager.getInstance().context;
                    Intent intent = new Intent(context2, (Class<?>) DialogMessageActivity.class);
                    int sdkInt = Build.VERSION.SDK_INT;
                    int pendingFlags = sdkInt >= 31 ? 67108864 : 134217728;
                    PendingIntent activity = PendingIntent.getActivity(TimerManager.getInstance().context, 0, intent, pendingFlags);
                    NotificationBuilder notifyBuilder = NotificationUtils.createNotifyBuild(TimerManager.getInstance().context, "UpgradeChannelId", "UpgradeChannel");
                    int logo = DrawableIds.version_logo;
                    notifyBuilder.notification.icon = logo;
                    Bitmap bitmap = BitmapFactory.decodeResource(TimerManager.getInstance().context.getResources(), logo);
                    // Older platforms do not downscale the large icon themselves
                    if (bitmap != null && sdkInt < 27) {
                        Resources resources = notifyBuilder.context.getResources();
                        int maxWidth = resources.getDimensionPixelSize(DimenIds.compat_notification_large_icon_max_width);
                        int maxHeight = resources.getDimensionPixelSize(DimenIds.compat_notification_large_icon_max_height);
                        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                            double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
                                    (double) maxHeight / Math.max(1, bitmap.getHeight()));
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
                                    (int) Math.ceil(bitmap.getHeight() * scale), true);
                        }
                    }
                    notifyBuilder.largeIcon = bitmap;
                    notifyBuilder.contentIntent = activity;
                    notifyBuilder.contentTitle = title != null && string.length() > 5120 ? string.subSequence(0, 5120) : title;
                    notifyBuilder.priority = 1;
                    notifyBuilder.notification.defaults = 2;
                    if (percent > 0) {
                        String percentText = percent + "%";
                        CharSequence contentText = percentText;
                        notifyBuilder.contentText = contentText != null && percentText.length() > 5120 ? percentText.subSequence(0, 5120) : contentText;
                        notifyBuilder.progressMax = 100;
                        notifyBuilder.progress = percent;
                        notifyBuilder.progressIndeterminate = false;
                    }
                    new ArrayList<>();
                    Bundle bundle = new Bundle();
                    Context builderContext = notifyBuilder.context;
                    Notification.Builder builder;
                    if (sdkInt >= 26) {
                        String channelId = notifyBuilder.channelId;
                        builder = new Notification.Builder(builderContext, channelId);
                    } else {
                        builder = new Notification.Builder(builderContext);
                    }
                    Notification notification = notifyBuilder.notification;
                    builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0).setAutoCancel((notification.flags & 16) != 0).setDefaults(notification.defaults).setContentTitle(notifyBuilder.contentTitle).setContentText(notifyBuilder.contentText).setContentInfo(null).setContentIntent(notifyBuilder.contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & 128) != 0).setLargeIcon(notifyBuilder.largeIcon).setNumber(0).setProgress(notifyBuilder.progressMax, notifyBuilder.progress, notifyBuilder.progressIndeterminate);
                    builder.setSubText(null).setUsesChronometer(false).setPriority(notifyBuilder.priority);
                    for (NotificationAction action : notifyBuilder.actions) {
                        int actionApiLevel = Build.VERSION.SDK_INT;
                        Objects.requireNonNull(action);
                        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, null, null);
                        Bundle actionExtras = new Bundle();
                        actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                        actionBuilder.setAllowGeneratedReplies(false);
                        actionExtras.putInt("android.support.action.semanticAction", 0);
                        if (actionApiLevel >= 28) {
                            actionBuilder.setSemanticAction(0);
                        }
                        if (actionApiLevel >= 29) {
                            actionBuilder.setContextual(false);
                        }
                        if (actionApiLevel >= 31) {
                            actionBuilder.setAuthenticationRequired(false);
                        }
                        actionExtras.putBoolean("android.support.action.showsUserInterface", false);
                        actionBuilder.addExtras(actionExtras);
                        builder.addAction(actionBuilder.build());
                    }
                    Bundle extras = notifyBuilder.extras;
                    if (extras != null) {
                        bundle.putAll(extras);
                    }
                    int apiLevel = Build.VERSION.SDK_INT;
                    builder.setShowWhen(notifyBuilder.showWhen);
                    builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
                    builder.setCategory(null).setColor(0).setVisibility(0).setPublicVersion(null).setSound(notification.sound, notification.audioAttributes);
                    List list;
                    if (apiLevel < 28) {
                        list = PeopleCompat.merge(PeopleCompat.toPeopleStrings(notifyBuilder.persons), notifyBuilder.people);
                    } else {
                        list = notifyBuilder.people;
                    }
                    if (list != null && !list.isEmpty()) {
                        for (String person : (List<String>) list) {
                            builder.addPerson(person);
                        }
                    }
                    if (notifyBuilder.invisibleActions.size() > 0) {
                        if (notifyBuilder.extras == null) {
                            notifyBuilder.extras = new Bundle();
                        }
                        Bundle carExtensions = notifyBuilder.extras.getBundle("android.car.EXTENSIONS");
                        if (carExtensions == null) {
                            carExtensions = new Bundle();
                        }
                        Bundle carExtensionsCopy = new Bundle(carExtensions);
                        Bundle invisibleActions = new Bundle();
                        for (int index = 0; index < notifyBuilder.invisibleActions.size(); index++) {
                            String key = Integer.toString(index);
                            NotificationAction action = notifyBuilder.invisibleActions.get(index);
                            Object marker = RemoteInputHelper.marker;
                            Bundle actionBundle = new Bundle();
                            Objects.requireNonNull(action);
                            actionBundle.putInt("icon", 0);
                            actionBundle.putCharSequence("title", null);
                            actionBundle.putParcelable("actionIntent", null);
                            Bundle actionExtras = new Bundle();
                            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                            actionBundle.putBundle("extras", actionExtras);
                            actionBundle.putParcelableArray("remoteInputs", RemoteInputHelper.toBundleArray(null));
                            actionBundle.putBoolean("showsUserInterface", false);
                            actionBundle.putInt("semanticAction", 0);
                            invisibleActions.putBundle(key, actionBundle);
                        }
                        carExtensions.putBundle("invisible_actions", invisibleActions);
                        carExtensionsCopy.putBundle("invisible_actions", invisibleActions);
                        if (notifyBuilder.extras == null) {
                            notifyBuilder.extras = new Bundle();
                        }
                        notifyBuilder.extras.putBundle("android.car.EXTENSIONS", carExtensions);
                        bundle.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
                    }
                    int extrasApiLevel = Build.VERSION.SDK_INT;
                    builder.setExtras(notifyBuilder.extras).setRemoteInputHistory((CharSequence[]) null);
                    if (extrasApiLevel >= 26) {
                        builder.setBadgeIconType(0).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L).setGroupAlertBehavior(0);
                        if (!TextUtils.isEmpty(notifyBuilder.channelId)) {
                            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                        }
                    }
                    if (extrasApiLevel >= 28) {
                        for (PersonCompat person : notifyBuilder.persons) {
                            Objects.requireNonNull(person);
                            builder.addPerson(PersonCompat.Converter.toPlatformPerson(person));
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        builder.setAllowSystemGeneratedContextualActions(notifyBuilder.allowSystemGeneratedContextualActions);
                        builder.setBubbleMetadata(null);
                    }
                    Notification notificationBuild = builder.build();
                    notificationBuild.flags = 8;
                    NotificationUtils.notify(context, 1, notificationBuild);
                }
                return;
            }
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
            this.notifyId = TimerManager.getInstance().postTask(new MessageDialogHandler(dialogCallback, true), this.taskId, null);
            return;
        } else {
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
        showFailure();
    }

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
        NotificationUtils.cancel(TimerManager.getInstance().context, 1);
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

    public final void checkAndInstall(String str, String str2) {
        if (str2 == null || str == null) {
            return;
        }
        if (TextUtils.isEmpty(str2)) {
            openInstallDialog(this.apkPath, TimerManager.getInstance().context);
            TimerManager.getInstance().cancelTask(this.taskId);
            return;
        }
        if (str.length() == str2.length() && str.equals(str2)) {
            openInstallDialog(this.apkPath, TimerManager.getInstance().context);
            TimerManager.getInstance().cancelTask(this.taskId);
            return;
        }
        if (!TextUtils.isEmpty(this.apkPath)) {
            File file = new File(this.apkPath);
            if (file.exists()) {
                file.delete();
            }
        }
        showFailure();
    }

    public final void showFailure() {
        DialogCallback dialogCallback = new DialogCallback();
        dialogCallback.message = TimerManager.getInstance().context.getResources().getString(StringIds.tips_upgrade_failed);
        dialogCallback.title = TimerManager.getInstance().context.getResources().getString(StringIds.tips_error);
        dialogCallback.confirmText = TimerManager.getInstance().context.getResources().getString(StringIds.ok);
        this.notifyId = TimerManager.getInstance().postTask(new MessageDialogHandler(dialogCallback, true), this.taskId, null);
    }

    public static void cancelCurrentTask() {
        if (instance != null) {
            TimerManager.getInstance().cancelTask(instance.taskId);
        }
    }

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

    @Override
    public void onDispatch(int id, int code, Object info) {
        this.taskId = id;
        this.resultCode = code;
        String url = this.url;
        if (url != null) {
            UrlDownloadTask urlDownloadTask = new UrlDownloadTask(this, 0);
            this.downloadTask = urlDownloadTask;
            urlDownloadTask.offset = 0L;
            urlDownloadTask.url = url;
            String fileName = NetworkUtils.substringFrom(url, url.lastIndexOf("/"));
            String savePath = urlDownloadTask.savePath = new File(FileUtils2.resolvePath("/gradle"), NetworkUtils.substring(fileName, 0, fileName.lastIndexOf(".")) + ".apk").getPath();
            FileSizeTask sizeTask = new FileSizeTask(savePath, true);
            if ((urlDownloadTask.handle = TaskExecutor.getInstance().submit(sizeTask, urlDownloadTask)) == null) {
                urlDownloadTask.startDownload(url);
            }
        }
    }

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
