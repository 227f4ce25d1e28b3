package app.dispatch;

/**
 * Result callback of requests and background jobs: code names the request, ok its outcome,
 * status a result code, result the payload and message an error text.
 */
public interface Dispatcher {
    void dispatch(int code, boolean ok, int status, Object result, String message);
}
