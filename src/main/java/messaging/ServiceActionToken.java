/*
 * An ActionToken that also carries the ActionOptions given at construction, returned by getOptions
 * for the ActionOptionsHolder interface.
 */
package messaging;

public class ServiceActionToken extends ActionToken implements mqtt.ActionOptionsHolder
{
    public mqtt.ActionOptions options = null;

    @Override
    public mqtt.ActionOptions getOptions() {
        return options;
    }

    public ServiceActionToken(ClientContext context, Object userContext, mqtt.ActionCallback cb, mqtt.ActionOptions options) {
        super(context, userContext, cb);
        this.options = options;
    }
}
