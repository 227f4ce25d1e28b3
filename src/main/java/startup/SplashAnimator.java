/*
 * Exit animation for the splash screen. animate slides the given view upward by its full height,
 * and when the animation ends the listener removes the view if it is a system SplashScreenView.
 * The activity passed to the constructor is not kept.
 */
package startup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.window.SplashScreenView;

import com.evsavex.gcprinterassister.ui.SplashActivity;

import app.statusbar.AnimationHelper;
import app.statusbar.ViewHolder;

public class SplashAnimator implements AnimationHelper.AnimationCallback {
    public SplashAnimator(SplashActivity activity) {
    }

    public void animate(ViewHolder viewHolder) {
        View view = viewHolder.getView();
        // Moves from 0 to minus the height measured now; a view not yet laid out has height 0 and
        // would not move.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -view.getHeight());
        // The anticipate curve first pulls the view slightly down before it slides up over two
        // seconds.
        slideUp.setInterpolator(new AnticipateInterpolator());
        slideUp.setDuration(2000L);
        slideUp.addListener(new SplashAnimatorListener(view));
        slideUp.start();
    }

    public class SplashAnimatorListener extends AnimatorListenerAdapter {
        public final View view;
        public SplashAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Other view types are left where the animation ended.
            if (view instanceof SplashScreenView) {
                SplashScreenView _splashScreenView = (SplashScreenView) view;
                _splashScreenView.remove();
            }
        }
    }
}
