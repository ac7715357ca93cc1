package com.zalretra.toys.directbridge;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_tool_directbridge = 0x7f04000e;
    }

    public static final class string {
        private string() {}

        public static int db_tool_name = 0x7f0a008f;

        // Device list & editing.
        public static int db_device_name = 0x7f0a001b;
        public static int db_device_name_placeholder = 0x7f0a001d;
        public static int db_device_name_help = 0x7f0a001c;
        public static int db_device_address = 0x7f0a0016;
        public static int db_device_address_private = 0x7f0a0017;
        public static int db_device_ip = 0x7f0a001a;
        public static int db_device_auto = 0x7f0a0018;
        public static int db_device_auto_none = 0x7f0a0019;
        public static int db_device_usage = 0x7f0a0022;
        public static int db_device_usage_none = 0x7f0a0023;
        public static int db_device_unknown = 0x7f0a0020;
        public static int db_device_save = 0x7f0a001f;
        public static int db_device_private_note = 0x7f0a001e;
        public static int db_device_unstable_note = 0x7f0a0021;
        public static int db_devices_new = 0x7f0a0026;
        public static int db_devices_new_n = 0x7f0a0027;
        public static int db_devices_name_action = 0x7f0a0025;
        public static int db_devices_edit = 0x7f0a0024;
        public static int db_devices_title = 0x7f0a0028;
        public static int db_devices_usage = 0x7f0a0029;
        public static int db_devices_usage_unknown = 0x7f0a002a;
        public static int db_settings_alias_remove = 0x7f0a0088;
        public static int db_settings_devices_title = 0x7f0a008a;
        public static int db_settings_devices_empty = 0x7f0a0089;

        public static int db_page_title = 0x7f0a007f;
        public static int db_page_body = 0x7f0a007e;
        public static int db_status_running = 0x7f0a008c;
        public static int db_status_running_devices = 0x7f0a008d;
        public static int db_status_off = 0x7f0a008b;
        public static int db_quick_start_detail = 0x7f0a0087;
        public static int db_notes_title = 0x7f0a0078;
        public static int db_notes_1 = 0x7f0a0074;
        public static int db_notes_2 = 0x7f0a0075;
        public static int db_notes_3 = 0x7f0a0076;
        public static int db_notes_4 = 0x7f0a0077;
        public static int db_action_start = 0x7f0a0014;
        public static int db_action_stop = 0x7f0a0015;

        // Hero card.
        public static int db_hero_off_title = 0x7f0a0065;
        public static int db_hero_off_body = 0x7f0a0063;
        public static int db_hero_off_button = 0x7f0a0064;
        public static int db_hero_on_title = 0x7f0a0069;
        public static int db_hero_on_body_none = 0x7f0a0066;
        public static int db_hero_on_body_some = 0x7f0a0067;
        public static int db_hero_on_button = 0x7f0a0068;
        public static int db_hero_hint_none = 0x7f0a005b;
        public static int db_hero_hint_wifi = 0x7f0a005c;
        public static int db_hero_starting_title = 0x7f0a006c;
        public static int db_hero_starting_body = 0x7f0a006a;
        public static int db_hero_starting_button = 0x7f0a006b;

        public static int db_hero_meta_internet = 0x7f0a005d;
        public static int db_hero_meta_internet_wifi = 0x7f0a0061;
        public static int db_hero_meta_internet_cellular = 0x7f0a005e;
        public static int db_hero_meta_internet_none = 0x7f0a005f;
        public static int db_hero_meta_internet_other = 0x7f0a0060;
        public static int db_hero_meta_usage = 0x7f0a0062;

        // Error texts.
        public static int db_err_wifi_off_title = 0x7f0a004e;
        public static int db_err_wifi_off_body = 0x7f0a004d;
        public static int db_err_wifi_off_action = 0x7f0a004c;
        public static int db_err_lost_title = 0x7f0a0044;
        public static int db_err_lost_body = 0x7f0a0043;
        public static int db_err_lost_action = 0x7f0a0042;
        public static int db_err_permission_title = 0x7f0a0047;
        public static int db_err_permission_body = 0x7f0a0046;
        public static int db_err_permission_action = 0x7f0a0045;
        public static int db_err_failed_title = 0x7f0a0041;
        public static int db_err_failed_body = 0x7f0a0040;
        public static int db_err_failed_action = 0x7f0a003f;
        public static int db_err_busy_title = 0x7f0a003e;
        public static int db_err_busy_body = 0x7f0a003d;
        public static int db_err_busy_action = 0x7f0a003c;
        public static int db_err_port_title = 0x7f0a0049;
        public static int db_err_port_body = 0x7f0a0048;
        public static int db_err_unsupported_title = 0x7f0a004b;
        public static int db_err_unsupported_body = 0x7f0a004a;

        // Info card / iPad guide / permission / notification.
        public static int db_info_title = 0x7f0a0073;
        public static int db_info_edit = 0x7f0a006f;
        public static int db_info_ssid = 0x7f0a0072;
        public static int db_info_port = 0x7f0a0070;
        public static int db_info_server = 0x7f0a0071;
        public static int db_info_copy = 0x7f0a006e;
        public static int db_info_copied = 0x7f0a006d;
        public static int db_guide_title = 0x7f0a005a;
        public static int db_guide_tab_ipad = 0x7f0a0058;
        public static int db_guide_tab_mac = 0x7f0a0059;
        public static int db_guide_ipad_1 = 0x7f0a004f;
        public static int db_guide_ipad_2 = 0x7f0a0050;
        public static int db_guide_ipad_3 = 0x7f0a0051;
        public static int db_guide_ipad_note = 0x7f0a0052;
        public static int db_perm_title = 0x7f0a0086;
        public static int db_perm_nearby_name = 0x7f0a0083;
        public static int db_perm_nearby_body = 0x7f0a0082;
        public static int db_perm_notify_name = 0x7f0a0085;
        public static int db_perm_notify_body = 0x7f0a0084;
        public static int db_perm_continue = 0x7f0a0081;
        public static int db_perm_cancel = 0x7f0a0080;
        public static int db_noti_some = 0x7f0a007a;
        public static int db_noti_waiting = 0x7f0a007d;
        public static int db_noti_starting = 0x7f0a007b;
        public static int db_noti_stop = 0x7f0a007c;
        public static int db_noti_channel = 0x7f0a0079;
        public static int db_status_starting = 0x7f0a008e;

        // Edit page, Mac guide.
        public static int db_edit_title = 0x7f0a003a;
        public static int db_edit_warn = 0x7f0a003b;
        public static int db_edit_ssid = 0x7f0a0036;
        public static int db_edit_ssid_help = 0x7f0a0038;
        public static int db_edit_ssid_error = 0x7f0a0037;
        public static int db_edit_ssid_toolong = 0x7f0a0039;
        public static int db_edit_password = 0x7f0a002d;
        public static int db_edit_password_hide = 0x7f0a0032;
        public static int db_edit_password_show = 0x7f0a0033;
        public static int db_edit_password_ascii = 0x7f0a002e;
        public static int db_edit_password_help = 0x7f0a0031;
        public static int db_edit_password_error = 0x7f0a002f;
        public static int db_edit_password_generated = 0x7f0a0030;
        public static int db_edit_generate = 0x7f0a002c;
        public static int db_edit_save = 0x7f0a0034;
        public static int db_edit_cancel = 0x7f0a002b;
        public static int db_edit_saved = 0x7f0a0035;
        public static int db_guide_mac_1 = 0x7f0a0053;
        public static int db_guide_mac_2 = 0x7f0a0054;
        public static int db_guide_mac_3 = 0x7f0a0055;
        public static int db_guide_mac_4 = 0x7f0a0056;
        public static int db_guide_mac_note = 0x7f0a0057;
    }
}
