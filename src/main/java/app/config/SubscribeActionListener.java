package app.config;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import app.core.MainApplication;
import app.download2.TimerManager;

public class SubscribeActionListener implements IMqttActionListener {
    public final SubscribeTopicHandler handler;

    public SubscribeActionListener(SubscribeTopicHandler instance) {
        this.handler=instance;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        MainApplication.getFileSettings().putSetting(8, handler.topic);
        TimerManager.getInstance().sendMessage(515, 9, 0, null);
        handler.connected = true;
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        this.handler.connected = false;
        TimerManager.getInstance().sendMessage(518, handler.taskId, 0, 0);
    }

}
