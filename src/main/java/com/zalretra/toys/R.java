package com.zalretra.toys;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int shell_page = 0x7f020006;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f04000b;
        public static int ic_launcher_foreground = 0x7f04000c;
        public static int ic_launcher_monochrome = 0x7f04000d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
    }

    public static final class plurals {
        private plurals() {}

        public static int home_subtitle_running = 0x7f090000;
    }

    public static final class string {
        private string() {}

        public static int about_description = 0x7f0a0000;
        public static int about_license = 0x7f0a0001;
        public static int about_links = 0x7f0a0002;
        public static int about_source = 0x7f0a0003;
        public static int about_title = 0x7f0a0004;
        public static int about_tools = 0x7f0a0005;
        public static int about_version = 0x7f0a0006;
        public static int app_name = 0x7f0a000a;
        public static int home_subtitle_idle = 0x7f0a0093;
        public static int home_title = 0x7f0a0094;
        public static int license_name = 0x7f0a0097;
        public static int link_open_failed = 0x7f0a0098;
        public static int more = 0x7f0a00e2;
        public static int order_move_down = 0x7f0a0120;
        public static int order_move_up = 0x7f0a0121;
        public static int order_note = 0x7f0a0122;
        public static int section_all_tools = 0x7f0a0125;
        public static int section_quick_start = 0x7f0a0126;
        public static int settings = 0x7f0a0128;
        public static int settings_about = 0x7f0a0129;
        public static int settings_group_about = 0x7f0a012a;
        public static int settings_group_display = 0x7f0a012b;
        public static int settings_group_home = 0x7f0a012c;
        public static int settings_group_notifications = 0x7f0a012d;
        public static int settings_group_tools = 0x7f0a012e;
        public static int settings_language = 0x7f0a012f;
        public static int settings_notifications = 0x7f0a0130;
        public static int settings_notifications_desc = 0x7f0a0131;
        public static int settings_order = 0x7f0a0132;
        public static int settings_running_first = 0x7f0a0133;
        public static int settings_running_first_desc = 0x7f0a0134;
        public static int settings_theme = 0x7f0a0135;
        public static int shortcut_open = 0x7f0a0136;
        public static int source_url = 0x7f0a0138;
        public static int state_error = 0x7f0a013a;
        public static int state_idle = 0x7f0a013b;
        public static int state_paused = 0x7f0a013e;
        public static int state_running = 0x7f0a013f;
        public static int state_starting = 0x7f0a0140;
        public static int theme_dark = 0x7f0a0145;
        public static int theme_light = 0x7f0a0146;
        public static int theme_system = 0x7f0a0147;
        public static int tool_settings_title = 0x7f0a0148;
    }

    public static final class style {
        private style() {}

        public static int Theme_ZalretraToys = 0x7f0b0009;
    }

    public static final class xml {
        private xml() {}

        public static int _generated_res_locale_config = 0x7f0d0000;
    }
}
