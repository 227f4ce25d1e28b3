package app.statusbar;

import android.app.Activity;
import android.os.Build;
import android.window.SplashScreen;

/**
 * The splash-screen helper over the platform splash API (android.window.SplashScreen, API 31+);
 * below API 31 there is no system splash and both calls do nothing.
 */
public class AnimationHelper {
    public final AnimationManager animationManager;

    public AnimationHelper(Activity activity) {
        animationManager = new AnimationManager(activity);
    }

    public interface AnimationCallback {
        void animate(ViewHolder viewHolder);
    }

    public static class AnimationManager {
        public final Activity activity;
        public SplashScreen splashScreen;

        public AnimationManager(Activity activity) {
            this.activity = activity;
        }

        /**
         * Takes hold of the activity's system splash screen.
         */
        public void start() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                splashScreen = activity.getSplashScreen();
            }
        }

        /**
         * The callback runs when the system splash leaves, with the splash view to animate.
         */
        public void register(AnimationCallback callback) {
            if (splashScreen != null) {
                splashScreen.setOnExitAnimationListener(view -> callback.animate(new ViewHolder(view)));
            }
        }
    }
}
