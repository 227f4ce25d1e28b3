package params;

import java.io.Serializable;

/**
 * Parameters of a dialog, handed to the dialog activities as the Serializable "params" extra and to
 * the overlay windows through setDialogParams. The button colours start readable (orange confirm,
 * deep gray cancel, white text); callers may replace them.
 */
public class DialogCallback implements Serializable {
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    public int windowAnimations;
    public int enterAnim;
    public int exitAnim;
    public int confirmNormalColor = 0xFFFF8A00;
    public int confirmPressedColor = 0xFFB26000;
    public int cancelNormalColor = 0xFF555555;
    public int cancelPressedColor = 0xFF3B3B3B;
    public int confirmTextColor = 0xFFFFFFFF;
    public int cancelTextColor = 0xFFFFFFFF;
    public int widthMode;
    public int heightMode;
    public int offsetX;
    public int offsetY;
    /**
     * Seconds of a notice's countdown (NoticeHandler), which runs the dialog: MessageDialogHandler
     * hands it the view.
     */
    public int countdown;
    public int requestCode;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
