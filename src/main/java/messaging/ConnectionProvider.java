/*
 * Declares the contract for supplying MQTT connect options with client id and user name.
 */
package messaging;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public interface ConnectionProvider {
    interface ConnectionInfo {
        MqttConnectOptions getConnection();
        String getClientId();
        String getUserName();
    }
}
