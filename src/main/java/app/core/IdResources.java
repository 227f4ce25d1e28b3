/*
 * Named int constants for view ids. Some are assigned literals where declared; the rest are blank
 * finals that get their values in the static initializer. Both kinds are fixed once the class is
 * initialized, but only the first kind are compile-time constants.
 */
package app.core;

public final class IdResources {
    /**
     * Literal initializers make these compile-time constants: the compiler copies the value into
     * each caller, and they can serve as switch case labels, so changing one needs callers
     * rebuilt.
     */
    public static final int dialog_pending_tips_time = 2131296438;


    public static final int img = 2131296509;
    public static final int ll_title_layout = 2131296549;

    public static final int tv_status_label = 2131296857;

    public static final int version_new_function_list_layout = 2131296870;

    public static final int version_new_name = 2131296871;

    /**
     * Blank finals are not constant expressions, so they cannot be switch case labels and are read
     * from this class at run time; each must be assigned exactly once in the static block or
     * compilation fails.
     */
    public static final int title_new_devices;
    public static final int menu_page;
    public static final int new_devices;
    public static final int paired_devices;
    public static final int title_paired_devices;

    public static final int rb_server_1;
    public static final int rb_server_2;

    public static final int version_check_btn;
    public static final int version_info;
    public static final int version_logo;
    public static final int version_number;
    /**
     * Unlike its neighbours, this one is a compile-time constant because it is initialized where
     * declared.
     */
    public static final int version_scrollview = 2131296873;
    public static final int version_status;

    public static final int activity_download_setting_avloading;
    public static final int activity_download_setting_wifi_address;
    public static final int activity_log_hour_spinner;
    public static final int activity_log_week_spinner;
    public static final int activity_remote_set_avloading;
    public static final int activity_remote_set_shimmertext;
    public static final int activity_remote_set_wifi_address;
    public static final int activity_upload_file_btn;
    public static final int activity_upload_folder_btn;
    public static final int activity_upload_log_progress_btn;
    public static final int activity_upload_log_record;
    public static final int activity_upload_log_tips;
    public static final int activity_version_loading_layout;
    public static final int button_cancel;
    public static final int button_scan;
    public static final int current_version_info_layout;
    public static final int dialog_bottom_btn_accept;
    public static final int dialog_bottom_btn_reject;
    public static final int dialog_message;
    public static final int dialog_title;
    public static final int item_setting;
    public static final int ll_shimmer;
    public static final int ll_tips;
    public static final int ll_version_logo_layout;
    public static final int log_hour_add;
    public static final int log_hour_sub;
    public static final int reloading;
    public static final int rg_server;
    public static final int sl_text;
    public static final int text_display;
    public static final int tv_log;
    public static final int tv_note_text;
    public static final int toolbar2;

    static {
        // Runs once when the class is first initialized; the assignments may come in any order,
        // since no constant reads another.
        activity_download_setting_avloading = 2131296326;
        activity_download_setting_wifi_address = 2131296327;
        activity_log_hour_spinner = 2131296328;
        activity_log_week_spinner = 2131296329;
        activity_remote_set_avloading = 2131296330;
        activity_remote_set_shimmertext = 2131296331;
        activity_remote_set_wifi_address = 2131296332;
        activity_upload_file_btn = 2131296333;
        activity_upload_folder_btn = 2131296334;
        activity_upload_log_progress_btn = 2131296335;
        activity_upload_log_record = 2131296336;
        activity_upload_log_tips = 2131296337;
        activity_version_loading_layout = 2131296338;
        button_cancel = 2131296374;
        button_scan = 2131296375;
        current_version_info_layout = 2131296417;
        dialog_bottom_btn_accept = 2131296434;
        dialog_bottom_btn_reject = 2131296435;
        dialog_message = 2131296437;
        dialog_title = 2131296439;
        item_setting = 2131296519;
        ll_shimmer = 2131296547;
        ll_tips = 2131296548;
        ll_version_logo_layout = 2131296550;
        log_hour_add = 2131296552;
        log_hour_sub = 2131296553;
        menu_page = 2131296580;
        new_devices = 2131296625;
        paired_devices = 2131296641;
        rb_server_1 = 2131296666;
        rb_server_2 = 2131296667;
        reloading = 2131296669;
        rg_server = 2131296672;
        sl_text = 2131296735;
        text_display = 2131296802;
        title_new_devices = 2131296815;
        title_paired_devices = 2131296816;
        toolbar2 = 2131296821;
        tv_log = 2131296845;
        tv_note_text = 2131296848;
        version_check_btn = 2131296867;
        version_info = 2131296868;
        version_logo = 2131296869;
        version_number = 2131296872;
        version_status = 2131296874;
    }
}
