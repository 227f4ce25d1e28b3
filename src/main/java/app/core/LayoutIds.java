/*
 * Nine fixed integer identifiers held as public static final constants. Code that reads them gets
 * the values inlined at compile time, so a changed value reaches callers only when they are
 * recompiled.
 */
package app.core;

public final class LayoutIds {
    public static final int activity_bluetooth_devicel_list = 2131492892;
    public static final int activity_download_settings = 2131492894;
    public static final int activity_log = 2131492897;
    public static final int activity_remote_set = 2131492904;
    public static final int activity_upload_log = 2131492907;
    public static final int activity_version = 2131492908;
    public static final int activity_version_setting = 2131492909;
    public static final int dialog_pending_tips_style = 2131492929;
    public static final int toolbar_small_title = 2131493010;
}
