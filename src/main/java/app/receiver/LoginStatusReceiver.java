/*
 * Reacts to login-status broadcasts for the screen held in activity. Status 1 re-enables its
 * control view and may resume work, and status 4 sends the user back to the login screen.
 */
package app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evsavex.gcprinterassister.MainActivity;
import com.evsavex.gcprinterassister.ui.LoginActivity;

import app.core.MainApplication;

public class LoginStatusReceiver extends BroadcastReceiver {
    public ActivityHandle activity;
    public interface ActivityHandle {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("com.evsavex.allaza.LOGIN_STATUS") && activity != null) {
            // A missing extra reads as 3, which matches neither branch, so nothing happens.
            final int status = intent.getIntExtra("loginStatus", 3);
            if (status == 1) {
                // The held handle must be a MainActivity, or this cast throws ClassCastException.
                MainActivity activityResult = (MainActivity) activity;

                    activityResult.controlView.setEnabled(true);
                    activityResult.controlView.setEnabled(true);
                    activityResult.controlView.setEnabled(true);


                // Work resumes only when the file settings are enabled.
                if (MainApplication.getFileSettings().isEnabled()) {
                    activityResult.resumeAfterLogin();
                }
            } else if (status == 4) {
                // The login is no longer valid: go back to the login screen
                Activity hostActivity = (MainActivity) activity;
                Intent localIntent = new Intent(hostActivity, LoginActivity.class);
                // The login screen starts with the new-task flag, and finish then closes the
                // current screen so it does not stay behind the login screen.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                hostActivity.startActivity(localIntent);
                hostActivity.finish();
            }
        }
    }
}
