/*
 * Binder that carries a reference to an MqttService in its public service field.
 */
package messaging;

import android.os.Binder;

import org.eclipse.paho.android.service.MqttService;

/**
 * Local Binder for the MqttService.
 */
public class LocalBinder extends Binder
{
    public MqttService service;

    public LocalBinder(MqttService service) {
        this.service = service;
    }
}
