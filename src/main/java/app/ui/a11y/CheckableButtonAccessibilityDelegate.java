package app.ui.a11y;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import com.google.android.material.internal.CheckableImageButton;
import app.insets.a_2;
import l0.c_2;

/**
 * Accessibility delegate that reports the checked state of a {@link CheckableImageButton}.
 */
public class CheckableButtonAccessibilityDelegate extends a_2 {

    public final CheckableImageButton checkableButton;

    public CheckableButtonAccessibilityDelegate(CheckableImageButton checkableButton) {
        this.checkableButton = checkableButton;
    }

    @Override
    public void d(View host, c_2 info) {
        // The call on a comes first, so the checkable and checked values set after it are the ones
        // the node reports.
        a.onInitializeAccessibilityNodeInfo(host, info.a);
        info.a.setCheckable(checkableButton.g);
        info.a.setChecked(checkableButton.isChecked());
    }

    @Override
    public void c(View host, AccessibilityEvent event) {
        a.onInitializeAccessibilityEvent(host, event);
        // Set after the call on a, so the event carries the button's checked state at this moment.
        event.setChecked(checkableButton.isChecked());
    }
}
