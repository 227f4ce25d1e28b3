package ui;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.evsavex.gcgeneralui.view.avi.AVLoadingIndicatorView;

/**
 * What AVLoadingIndicatorView shows: its spinner, turned green for a success or red for a failure
 * for the given time, then back to the colour it had.
 */
public class ProgressIndicator {
    public AVLoadingIndicatorView view;
    public int color;

    public void showResult(boolean success, int durationMs) {
        final AVLoadingIndicatorView v = this.view;
        if (v == null) {
            return;
        }
        v.setIndeterminateTintList(ColorStateList.valueOf(success ? Color.GREEN : Color.RED));
        v.postDelayed(() -> v.setIndeterminateTintList(ColorStateList.valueOf(color)), durationMs);
    }
}
