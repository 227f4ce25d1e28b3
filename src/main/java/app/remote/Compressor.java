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
            this.callback.dispatch(this.seq, success, code, result, result instanceof String ? (String) result : null);
        }
    }
}
