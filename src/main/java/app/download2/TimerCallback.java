/*
 * Methods a task implements to receive events, starts, timeouts, cancel requests and cancel
 * notices from TimerTable, plus its id and name.
 */
package app.download2;

public interface TimerCallback {
    public void onCancel(int rc, Object userinfo);

    public boolean onEvent(int event, int arg1, int arg2, Object userinfo);

    public void onTimeout(int timerId);

    public int getId();

    public String getName();

    public boolean tryCancel(int replyTimerId);

    public void onDispatch(int event, int arg1, Object userinfo);
}
