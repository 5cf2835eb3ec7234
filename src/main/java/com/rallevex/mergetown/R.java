package com.rallevex.mergetown;

public final class R {
    private R() {}

    public static final class bool {
        public static int isOnline = 2131034117;

        private bool() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230922;
        public static int ic_launcher_foreground = 2131230923;
        public static int notifi_icon = 2131231091;
        public static int splash = 2131231107;
        public static int splash_background = 2131231108;
        public static int splash_config = 2131231109;

        private drawable() {}
    }

    public static final class id {


        public static int layout_banner = 2131296439;

        private id() {}
    }

    public static final class layout {
        public static int activity_splash = 2131492892;
        public static int is_banner_container = 2131492908;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;


        private mipmap() {}
    }

    public static final class string {
        public static int ISAppKey = 2131755009;
        public static int admob_ad_id = 2131755037;
        public static int admob_reward_video_ad_id = 2131755038;
        public static int app_name = 2131755042;
        public static int appsflyer_dev_key = 2131755054;
        public static int com_crashlytics_android_build_id = 2131755065;
        public static int default_notification_channel_id = 2131755110;
        public static int default_web_client_id = 2131755111;
        public static int facebook_app_id = 2131755131;
        public static int facebook_client_token = 2131755132;
        public static int fb_login_protocol_scheme = 2131755136;
        public static int gcm_defaultSenderId = 2131755145;
        public static int google_api_key = 2131755150;
        public static int google_app_id = 2131755151;
        public static int google_crash_reporting_api_key = 2131755152;
        public static int google_storage_bucket = 2131755153;
        public static int project_id = 2131755223;
        public static int singular_sdk_key = 2131755234;
        public static int singular_sdk_secret = 2131755235;

        private string() {}
    }

    public static final class style {

        public static int ImageSplashStyle = 2131820710;

        private style() {}
    }
}
