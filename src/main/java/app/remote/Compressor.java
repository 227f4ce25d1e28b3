package app.remote;

import app.dispatch.Dispatcher;
import app.notify.TaskCallback;

/**
 * Carries a background job's input and hands its result on as dispatch(seq, ...). Logger builds
 * one per write: data is the log directory, param the text.
 */
public class Compressor implements TaskCallback {
    public int seq;
    public Object data;
    public Object param;
    public Dispatcher callback;

    public Compressor(int seq, String data, String param, Dispatcher callback) {
        this.seq = seq;
        this.data = data;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void onResult(Object tag, boolean success, int code, Object result) {
        if (this.callback != null) {
            this.callback.dispatch(this.seq, success, code, result, result instanceof String ? (String) result : null);
        }
    }
}
