/*
 * Token that ties an MQTT action to its owning ClientContext, a caller-supplied user context and
 * an optional completion callback. Responses come from the delegate, which no constructor sets, so
 * it must be assigned before getResponse is called. notifyComplete wakes every thread waiting on
 * lock and then runs the callback while still holding that lock.
 */
package messaging;

import wire.Response;

public class ActionToken implements mqtt.TokenDelegate
{
    public mqtt.ActionCallback callback = null;
    public Object userContext = null;
    public mqtt.TokenDelegate delegate;
    public ClientContext owner = null;

    @Override
    public Response getResponse() {
        return delegate.getResponse();
    }

    @Override
    public mqtt.ActionCallback getCallback() {
        return callback;
    }

    @Override
    public void clearCallback(mqtt.ActionCallback cb2) {
        callback = null;
    }

    @Override
    public mqtt.ActionOwner getOwner() {
        return owner;
    }

    public Object lock = new Object();

    public ActionToken(ClientContext context, Object userContext, mqtt.ActionCallback cb, String[] strings) {
        this.owner = context;
        this.userContext = userContext;
        this.callback = cb;
    }

    public ActionToken(ClientContext context, Object userContext, mqtt.ActionCallback cb) {
        this.owner = context;
        this.userContext = userContext;
        this.callback = cb;
    }

    public void notifyComplete() {
        synchronized (lock) {
            lock.notifyAll();
            if (callback != null) {
                callback.onComplete(this);
            }
        }
    }
}
