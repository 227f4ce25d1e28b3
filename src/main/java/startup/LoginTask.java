/*
 * Waits in the background for the application to finish initializing, then always reports success.
 */
package startup;

import app.core.BaseApplication;

import app.notify.BackgroundTask;

import com.evsavex.gcprinterassister.ui.SplashActivity;

public class LoginTask extends BackgroundTask {
    public LoginTask(SplashActivity splashActivity) {
    }

    @Override
    public String describe() {
        return "login";
    }

    @Override
    public void doWork() {
        // Polls every 100 ms at most 100 times, so it gives up after roughly ten seconds. An
        // interrupt is printed and still counts as one attempt.
        int count = 100;
        for (; ; ) {
            if (BaseApplication.initialized)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            --count;
            if (count <= 0)
                break;
        }
        notifyResult(true, 0, null);
    }
}
