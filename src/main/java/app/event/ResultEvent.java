package app.event;

/**
 * A session result for the result handler: type 6 is a finished parameter save (param = the
 * flags written), other types are a service-wait mode.
 */
public class ResultEvent {
    public final boolean ok;
    public final int type;
    public final int param;
    public final Object obj;

    public ResultEvent(boolean ok, int type, int param, Object obj) {
        this.ok = ok;
        this.type = type;
        this.param = param;
        this.obj = obj;
    }
}
