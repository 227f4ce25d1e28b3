/*
 * Base task that reports its taskId field as its id and its simple class name as its name, and
 * ignores timeouts and cancel notices.
 */
package app.download2;

public abstract class AbstractTimerTask
        implements TimerCallback {
    public int taskId;

    public int getId() {
        return this.taskId;
    }

    public void onTimeout(int timerId) {

    }

    public void onCancel(int rc, Object userinfo) {

    }

    public String getName() {
        return this.getClass().getSimpleName();
    }
}
