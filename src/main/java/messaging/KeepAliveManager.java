/*
 * Process-wide holder, created lazily on the first getInstance call, that forwards keep-alive ping
 * scheduling to an MQTT ping sender held only through a weak reference.
 */
package messaging;

import android.os.PowerManager;

import java.lang.ref.WeakReference;

import org.eclipse.paho.client.mqttv3.MqttPingSender;

import ping.PingSchedule;

public class KeepAliveManager {
    public static KeepAliveManager instance;
    public WeakReference<MqttPingSender> pingSender;
    public PowerManager.WakeLock wakeLock;
    public String clientId;
    public PingSchedule pingSchedule = null;

    public static KeepAliveManager getInstance() {
        if (instance == null) {
            instance = new KeepAliveManager();
        }
        return instance;
    }

    public void scheduleAlarm(long until) {
        // If the sender was never set or has been collected, the call does nothing.
        MqttPingSender sender = pingSender != null ? pingSender.get() : null;
        if (sender != null) {
            sender.schedule(until);
        }
    }

}
