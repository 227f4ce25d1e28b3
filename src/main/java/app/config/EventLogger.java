package app.config;

import app.core.MainApplication;
import app.download2.TimerManager;
import app.model.PrintJob;

/**
 * Sends an answer to the server: event 517 hands it to SubscribeTopicHandler, which publishes it
 * on the response topic the login gave (file settings key 18).
 */
public class EventLogger {
    public static EventLogger instance;
    public int status;

    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void log(String json) {
        PrintJob job = new PrintJob();
        job.title = MainApplication.getFileSettings().getString(18);
        job.note = json;
        TimerManager.getInstance().sendMessage(517, 0, 0, job);
    }
}
