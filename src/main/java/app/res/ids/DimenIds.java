/*
 * Integer resource ids for dimension values used by compat button insets and notification layouts.
 * The values are opaque ids, not sizes; a caller passes one to a resources lookup to get the
 * actual dimension in pixels.
 */
package app.res.ids;

public final class DimenIds {
    public static final int compat_button_inset_horizontal_material = 2131165275;
    public static final int compat_button_inset_vertical_material = 2131165276;
    public static final int compat_button_padding_horizontal_material = 2131165277;
    public static final int compat_button_padding_vertical_material = 2131165278;
    public static final int compat_control_corner_material = 2131165279;
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131165747;
    public static final int notification_action_text_size = 2131165748;
    public static final int notification_big_circle_margin = 2131165749;
    public static final int notification_content_margin_start = 2131165750;
    public static final int notification_large_icon_height = 2131165751;
    public static final int notification_large_icon_width = 2131165752;
    public static final int notification_main_column_padding_top = 2131165753;
    public static final int notification_media_narrow_margin = 2131165754;
    public static final int notification_right_icon_size = 2131165755;
    public static final int notification_right_side_padding_top = 2131165756;
    public static final int notification_small_icon_background_padding = 2131165757;
    public static final int notification_small_icon_size_as_large = 2131165758;
    public static final int notification_subtext_size = 2131165759;
    public static final int notification_top_pad = 2131165760;
    public static final int notification_top_pad_large_text = 2131165761;

    static {
        compat_notification_large_icon_max_height = 2131165280;
        compat_notification_large_icon_max_width = 2131165281;
    }
}
