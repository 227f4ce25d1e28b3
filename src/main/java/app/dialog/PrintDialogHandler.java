package app.dialog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.evsavex.gcbasedialog.activity.PrintStatusActivityDialog;
import com.evsavex.gcprinterassister.PrintMusicActivity;
import com.evsavex.gcprinterassister.R;
import com.evsavex.lib.ui.ITaskView;

import java.io.IOException;
import java.util.Arrays;

import app.core.MainApplication;
import app.dialog2.PrintLoadingDialog;
import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import app.log.Logger;
import app.print.PrintJobController;
import params.DialogCallback;

/**
 * Task that runs one print job under it and shows the print window while the job runs, as
 * MessageDialogHandler shows its dialog (the overlay app.dialog2.PrintLoadingDialog, else the
 * PrintStatusActivityDialog activity); the window attaches itself (event 5). The job's progress
 * (event 257: status 1 paper out, 2 overheated, 0 printing again) switches the window between the
 * warning and the printing animation. The job's end closes the window, plays the chosen print
 * sound (file setting 23) when the job ended well, and goes on to the parent's onCancel with this
 * task's id and the job's Boolean failed.
 */
public class PrintDialogHandler extends AbstractTimerTask {
    public final PrintJobController job;
    public int parentId;
    public Object failed;
    public ITaskView view;

    public PrintDialogHandler(PrintJobController job) {
        this.job = job;
    }

    @Override
    public void onDispatch(int taskId, int parentId, Object data) {
        this.taskId = taskId;
        this.parentId = parentId;
        Context context = TimerManager.getInstance().context;
        DialogCallback params = new DialogCallback();
        params.title = context.getString(R.string.print_printing);
        MessageDialogHandler.show(new PrintLoadingDialog(context), PrintStatusActivityDialog.class, params,
                TimerManager.getInstance().allocateId(), taskId, false);
        TimerManager.getInstance().postTask(job, taskId, null);
    }

    @Override
    public boolean onEvent(int event, int jobId, int arg2, Object data) {
        if (event == 5) {
            view = (ITaskView) data;
        } else if (event == 257 && view != null) {
            int status = (Integer) data;
            // 0x02 shows the warning image, 0x03 the printing animation
            view.onTaskSuccess(status == 0 ? 0x03 : 0x02, status == 1 ? R.string.print_paper_out
                    : status == 2 ? R.string.print_overheated : R.string.print_printing, null);
        }
        return event == 5 || event == 257;
    }

    /**
     * The job's end.
     */
    @Override
    public void onCancel(int jobId, Object failed) {
        this.failed = failed;
        TimerManager.getInstance().cancelTask(taskId);
        if (!Boolean.TRUE.equals(failed)) {
            playSound(TimerManager.getInstance().context);
        }
    }

    /**
     * Plays the chosen print sound once: a bundled one from the assets (PrintMusicActivity's
     * MUSIC_PATHS), else an imported file.
     */
    public static void playSound(Context context) {
        String path = MainApplication.getFileSettings().getMusicPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            if (Arrays.asList(PrintMusicActivity.MUSIC_PATHS).contains(path)) {
                try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                player.setDataSource(path);
            }
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Logger.appendLog("print sound:" + e.getMessage());
            player.release();
        }
    }

    @Override
    public boolean tryCancel(int reason) {
        if (view != null) {
            view.onTaskFail(0, 0, null);
            view = null;
        }
        if (reason > 0) {
            TimerManager.getInstance().cancelId(taskId, parentId, failed);
        }
        taskId = 0;
        return true;
    }
}
