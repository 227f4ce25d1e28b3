package app.ui.a11y;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import com.google.android.material.internal.CheckableImageButton;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Accessibility delegate that reports the checked state of a {@link CheckableImageButton}.
 */
public class CheckableButtonAccessibilityDelegate extends AccessibilityDelegateCompat {

    public final CheckableImageButton checkableButton;

    public CheckableButtonAccessibilityDelegate(CheckableImageButton checkableButton) {
        this.checkableButton = checkableButton;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The call on super comes first, so the checkable and checked values set after it are the ones
        // the node reports.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.unwrap().setCheckable(checkableButton.isCheckable());
        info.unwrap().setChecked(checkableButton.isChecked());
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Set after the call on super, so the event carries the button's checked state at this moment.
        event.setChecked(checkableButton.isChecked());
    }
}
