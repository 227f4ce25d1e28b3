/*
 * Fixed integer identifiers held as public static final fields in a final class with no behavior.
 * Being constant expressions, they are inlined into code that reads them and can serve as switch
 * case labels.
 */
package app.core;

public final class StringIds {
    /**
     * Values rise strictly in the same order as the names sort by character code, so no two are
     * equal and any two can be distinct case labels.
     */
    public static final int activity_dialog_message = 2131755036;
    public static final int activity_dialog_title = 2131755037;
    public static final int activity_download_setting_waiting = 2131755038;
    public static final int activity_import_title = 2131755039;
    public static final int activity_log_menu_upload = 2131755040;
    public static final int activity_log_title = 2131755041;
    public static final int activity_log_upload_file = 2131755042;
    public static final int activity_log_upload_folder = 2131755043;
    public static final int activity_main_version_install = 2131755044;
    public static final int activity_main_version_non_wifi_cancel = 2131755045;
    public static final int activity_remote_set_tips = 2131755046;
    public static final int activity_upload_failed = 2131755047;
    public static final int activity_upload_file_ok = 2131755048;
    public static final int activity_upload_folder_ok = 2131755049;
    public static final int activity_upload_log_recoed_end = 2131755050;
    public static final int activity_upload_log_title = 2131755051;
    public static final int activity_upload_log_upload_record = 2131755052;
    public static final int activity_version_setting_server_type = 2131755053;
    public static final int activity_version_setting_title = 2131755054;
    public static final int bluetooth_connect_failed = 2131755058;
    public static final int button_scan = 2131755061;
    public static final int cancel = 2131755062;
    public static final int checking = 2131755066;
    public static final int confirm = 2131755069;
    public static final int connecting = 2131755070;
    public static final int deviceListErr = 2131755071;
    public static final int dialog_preparing_to_upload = 2131755073;
    public static final int dialog_start_upload = 2131755074;
    public static final int dialog_success = 2131755075;
    public static final int dialog_tips_is_exit = 2131755076;
    public static final int dialog_upload_title = 2131755077;
    public static final int dialog_uploading = 2131755078;
    public static final int loading = 2131755088;
    public static final int no_data = 2131755171;
    public static final int none_paired = 2131755172;
    public static final int notification_start_download = 2131755173;
    public static final int ok = 2131755174;
    public static final int scanning = 2131755183;
    public static final int select_device = 2131755185;
    public static final int server_1 = 2131755186;
    public static final int server_2 = 2131755187;
    public static final int setting_remote_set = 2131755188;
    public static final int tips_connect_failed = 2131755191;
    public static final int tips_download_failure = 2131755192;
    public static final int tips_err_cancel = 2131755193;
    public static final int tips_error = 2131755194;
    public static final int tips_new_version_found = 2131755195;
    public static final int tips_no_bluetooth_permission = 2131755196;
    public static final int tips_no_logs = 2131755198;
    public static final int tips_open_failed = 2131755200;
    public static final int tips_params_downloaded = 2131755202;
    public static final int tips_read_log_failed = 2131755204;
    public static final int tips_saving_wait = 2131755205;
    public static final int tips_title = 2131755206;
    public static final int tips_unzip = 2131755207;
    public static final int tips_unzip_failed = 2131755208;
    public static final int tips_unzip_success = 2131755209;
    public static final int tips_upgrade_failed = 2131755211;
    public static final int tips_version_install = 2131755212;
    public static final int tips_whether_to_save = 2131755213;
    public static final int tips_xml_downloaded = 2131755214;
    public static final int title_other_devices = 2131755215;
    public static final int title_paired_devices = 2131755216;
    public static final int url_is_empty = 2131755218;
    public static final int version_label = 2131755220;
    public static final int version_lasting = 2131755221;
    public static final int version_new_name = 2131755222;
    public static final int version_status = 2131755223;
    public static final int version_title = 2131755224;
    public static final int version_upgrade = 2131755225;
    public static final int version_upgrade_btn = 2131755226;
}
