package startup;

import android.content.Intent;

import com.evsavex.gcprinterassister.ui.LoginActivity;
import com.evsavex.gcprinterassister.ui.SplashActivity;

import app.notify.TaskCallback;

/**
 * Ends the splash once its start-up task reports: opens the login screen and closes the splash.
 */
public class SplashErrorCallback implements TaskCallback {
    public final SplashActivity activity;

    public SplashErrorCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object tag, boolean success, int msg, Object result) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
