package com.zalretra.toys.neuroreson;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_tool_neuroreson = 0x7f04000f;

        // Notification transport icons.
        public static int nr_notif_play = 0x7f04001e;
        public static int nr_notif_pause = 0x7f04001d;
        public static int nr_notif_stop = 0x7f04001f;
    }

    public static final class string {
        private string() {}

        public static int nr_tool_name = 0x7f0a011f;
        public static int nr_tagline = 0x7f0a0112;

        // Index section headers.
        public static int nr_section_preset = 0x7f0a0106;
        public static int nr_section_timer = 0x7f0a0107;

        // Frequency preset cards.
        public static int nr_preset_delta_3_title = 0x7f0a0101;
        public static int nr_preset_delta_3_sub = 0x7f0a0100;
        public static int nr_preset_theta_6_title = 0x7f0a0105;
        public static int nr_preset_theta_6_sub = 0x7f0a0104;
        public static int nr_preset_alpha_10_title = 0x7f0a00fb;
        public static int nr_preset_alpha_10_sub = 0x7f0a00fa;
        public static int nr_preset_alpha_8_title = 0x7f0a00fd;
        public static int nr_preset_alpha_8_sub = 0x7f0a00fc;
        public static int nr_preset_beta_18_title = 0x7f0a00ff;
        public static int nr_preset_beta_18_sub = 0x7f0a00fe;
        public static int nr_preset_gamma_40_title = 0x7f0a0103;
        public static int nr_preset_gamma_40_sub = 0x7f0a0102;

        // Session timer options.
        public static int nr_status_idle = 0x7f0a010d;
        public static int nr_timer_unlimited = 0x7f0a0118;
        public static int nr_timer_minutes = 0x7f0a0116;
        public static int nr_timer_custom = 0x7f0a0115;
        public static int nr_timer_unit = 0x7f0a0117;
        public static int nr_custom_title = 0x7f0a00ea;
        public static int nr_custom_hint = 0x7f0a00e9;
        public static int nr_cancel = 0x7f0a00e5;
        public static int nr_confirm = 0x7f0a00e8;

        public static int nr_dock_idle = 0x7f0a00ed;
        public static int nr_dock_elapsed = 0x7f0a00ec;
        public static int nr_dock_remaining = 0x7f0a00ef;
        public static int nr_dock_paused = 0x7f0a00ee;

        public static int nr_toast_headphones_required = 0x7f0a011c;
        public static int nr_toast_headphones_disconnected = 0x7f0a011b;
        public static int nr_toast_playback_error = 0x7f0a011d;
        public static int nr_toast_focus_lost = 0x7f0a011a;
        public static int nr_toast_focus_denied = 0x7f0a0119;
        public static int nr_toast_session_ended = 0x7f0a011e;

        // Settings.
        public static int nr_settings_group_playback = 0x7f0a010b;
        public static int nr_settings_group_info = 0x7f0a010a;
        public static int nr_settings_default_preset = 0x7f0a0108;
        public static int nr_settings_default_timer = 0x7f0a0109;
        public static int nr_disclaimer = 0x7f0a00eb;
        public static int nr_terms_title = 0x7f0a0114;
        public static int nr_terms_body = 0x7f0a0113;

        // Sound flavor.
        public static int nr_settings_sound_flavor = 0x7f0a010c;
        public static int nr_flavor_pure = 0x7f0a00f3;
        public static int nr_flavor_balanced = 0x7f0a00f1;
        public static int nr_flavor_rich = 0x7f0a00f5;
        public static int nr_flavor_pure_desc = 0x7f0a00f4;
        public static int nr_flavor_balanced_desc = 0x7f0a00f2;
        public static int nr_flavor_rich_desc = 0x7f0a00f6;

        // Now-playing and notification texts.
        public static int nr_ear_hz = 0x7f0a00f0;
        public static int nr_status_remaining = 0x7f0a0110;
        public static int nr_status_playing_unlimited = 0x7f0a010f;
        public static int nr_status_paused = 0x7f0a010e;
        public static int nr_play = 0x7f0a00f9;
        public static int nr_pause = 0x7f0a00f8;
        public static int nr_stop = 0x7f0a0111;
        public static int nr_channel_name = 0x7f0a00e7;
        public static int nr_channel_desc = 0x7f0a00e6;
        public static int nr_notif_paused = 0x7f0a00f7;
    }
}
