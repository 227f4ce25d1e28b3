package app.remote;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;

import app.dispatch.Dispatcher;
import app.notify.BackgroundTask;
import app.notify.TaskCallback;
import app.notify.TaskManager;

/**
 * Carries a background job's input and hands its result on as dispatch(seq, ...). Logger builds
 * one per write: data is the log directory, param the text. UpgradeAppHandle keeps the APK path in
 * input and the job's handle in handle; VersionActivity loads its logo bitmap through load.
 * UploadLogActivity lists and zips what it uploads through compress.
 */
public class Compressor implements TaskCallback {
    public int seq;
    public Object data;
    public Object param;
    public Dispatcher callback;
    public Object input;
    public Object handle;

    public Compressor(int seq, String data, String param, Dispatcher callback) {
        this.seq = seq;
        this.data = data;
        this.param = param;
        this.callback = callback;
    }

    public Compressor(int seq, String input, Dispatcher callback) {
        this.seq = seq;
        this.input = input;
        this.callback = callback;
    }

    public Compressor(Dispatcher callback) {
        this.callback = callback;
    }

    public Compressor(Dispatcher callback, int seq, int mode) {
        this.seq = seq;
        this.callback = callback;
    }

    /** Decodes the image file, or the resource when file is null, and dispatches the Bitmap. */
    public void load(final Context context, final int resId, final File file) {
        cancel();
        handle = TaskManager.getInstance().submit(new BackgroundTask() {
            @Override
            public void doWork() {
                Object bitmap = file != null ? BitmapFactory.decodeFile(file.getPath()) : BitmapFactory.decodeResource(context.getResources(), resId);
                notifyResult(bitmap != null, 0, bitmap);
            }

            @Override
            public String describe() {
                return "LoadBitmap";
            }
        }, this);
    }

    /**
     * Command 0 zips the log files and hands on the list of zips; command 4 zips the folder or file
     * at path, telling the number of files as command 1 and the percent as command 4 (see UploadLog).
     */
    public void compress(int command, int index, String path) {
        cancel();
        seq = command;
        handle = TaskManager.getInstance().submit(new UploadLog(command, path), this);
    }

    public void cancel() {
        if (handle != null) {
            TaskManager.getInstance().cancel(handle);
            handle = null;
        }
    }

    public void release() {
        cancel();
        callback = null;
    }

    @Override
    public void onResult(Object tag, boolean success, int code, Object result) {
        if (this.callback != null) {
            // compress(4, ...) tells its number of files as an Integer: that is command 1
            this.callback.dispatch(this.seq == 4 && result instanceof Integer ? 1 : this.seq, success, code, result, result instanceof String ? (String) result : null);
        }
    }
}
