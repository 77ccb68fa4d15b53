package tv.danmaku.ijk.media.player;

public final class R {
    public static final class drawable {
        public static int ic_launcher = 2131231115;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131951799;
        public static int ijkplayer_dummy = 2131952250;
        public static int pref_key_enable_background_play = 2131952565;
        public static int pref_key_enable_detached_surface_texture = 2131952566;
        public static int pref_key_enable_no_view = 2131952567;
        public static int pref_key_enable_surface_view = 2131952568;
        public static int pref_key_enable_texture_view = 2131952569;
        public static int pref_key_last_directory = 2131952570;
        public static int pref_key_media_codec_handle_resolution_change = 2131952571;
        public static int pref_key_pixel_format = 2131952572;
        public static int pref_key_player = 2131952573;
        public static int pref_key_using_media_codec = 2131952574;
        public static int pref_key_using_media_codec_auto_rotate = 2131952575;
        public static int pref_key_using_mediadatasource = 2131952576;
        public static int pref_key_using_opensl_es = 2131952577;

        private string() {
        }
    }

    private R() {
    }
}
