/*
 * Holds back drawing of the splash view until the application is initialized and the activity's
 * stopped flag is set, then finishes the activity.
 */
package startup;

import android.view.View;
import android.view.ViewTreeObserver;

import app.core.BaseApplication;

import com.evsavex.gcprinterassister.ui.SplashActivity;

public class SplashPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final View view;
    public final SplashActivity activity;

    public SplashPreDrawListener(SplashActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        if (BaseApplication.initialized && activity.stopped) {
            activity.finish();
            // Removed once done so that later frames draw normally.
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
        // Returning false cancels this frame, so each attempted draw re-checks the condition.
        return false;
    }
}
