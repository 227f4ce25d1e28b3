/*
 * Seven fixed integer identifiers held as compile-time constants. The three that share the
 * AVLoadingIndicatorView prefix take consecutive values.
 */
package app.core;

public final class StyleIds {
    public static final int AVLoadingIndicatorView = 2131820544;
    public static final int AVLoadingIndicatorView_Large = 2131820545;
    public static final int AVLoadingIndicatorView_Small = 2131820546;
    public static final int DialogStyle = 2131820835;
    public static final int HandlerDialogAnimation = 2131820838;
    public static final int PopupDeviceDialogTheme = 2131820875;
    public static final int Toolbar_TitleText = 2131821258;
}
