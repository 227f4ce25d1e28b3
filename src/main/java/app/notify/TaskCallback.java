/*
 * Receives a finished task's tag, success flag, integer code and result value.
 */
package app.notify;

public interface TaskCallback {
    void onResult(Object tag, boolean success, int msg, Object result);
}
