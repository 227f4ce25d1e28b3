package app.config;

import app.core.MainApplication;
import app.download2.TimerManager;

public class SubscribeActionListener implements f6.c_2 {
    public final SubscribeTopicHandler handler;

    public SubscribeActionListener(SubscribeTopicHandler instance) {
        this.handler=instance;
    }

    @Override
    public void m(f6.g_2 asyncActionToken) {
        MainApplication.getFileSettings().putSetting(8, handler.topic);
        TimerManager.getInstance().sendMessage(515, 9, 0, null);
        handler.connected = true;
    }

    @Override
    public void o(f6.g_2 asyncActionToken, Throwable exception) {
        this.handler.connected = false;
        TimerManager.getInstance().sendMessage(518, handler.taskId, 0, 0);
    }

}
