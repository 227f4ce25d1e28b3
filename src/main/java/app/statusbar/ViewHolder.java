package app.statusbar;

import android.view.View;

/**
 * The splash view handed to an exit animation.
 */
public class ViewHolder {
    public final View view;

    public ViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
