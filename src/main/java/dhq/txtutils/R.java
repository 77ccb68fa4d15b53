package dhq.txtutils;

public final class R {

    private R() {}

    public static final class id {
        public static int loading = 2131296980;
        public static int loadingbar = 2131296982;
        public static int neweditfile_filename = 2131297177;
        public static int neweditfile_text_filepath = 2131297190;
        public static int neweditfile_content = 2131297169;
        public static int lockedByOtherTip = 2131297007;

        public static int back_tv = 2131296445;
        public static int back_ll = 2131296444;

        public static int neweditfile_save_itv = 2131297184;
        public static int neweditfile_save_tv = 2131297186;
        public static int neweditfile_save = 2131297183;

        public static int neweditfile_detail_itv = 2131297174;
        public static int neweditfile_detail = 2131297173;
        public static int neweditfile_detail_tv = 2131297176;
        public static int neweditfile_print_ll = 2131297180;
        public static int neweditfile_print_tv = 2131297181;
        public static int neweditfile_print_itv = 2131297179;
        public static int neweditfile_upload_itv = 2131297192;
        public static int neweditfile_upload = 2131297191;
        public static int neweditfile_upload_tv = 2131297193;

        public static int allActions = 2131296426;

        public static int toolbarView = 2131297634;

        public static int offlineTip = 2131297212;
        public static int toolbarViewOuter = 2131297635;

        private id() {}
    }

    public static final class style {
        public static int AppThemeOtherStatusBar = 2132017167;
        private style() {}
    }

    public static final class string {
        public static int app_name = 2131951799;
        public static int offline_tip = 2131952513;

        public static int viewfile_back = 2131952781;
        public static int viewfile_download = 2131952791;
        public static int viewfile_delete = 2131952789;
        public static int viewfile_open = 2131952793;
        public static int viewfile_save = 2131952798;
        public static int viewfile_upload = 2131952808;
        public static int viewfile_print = 2131952794;
        public static int viewfile_details = 2131952790;
        public static int viewfile_share = 2131952799;

        public static int neweditfile_back = 2131952458;
        public static int neweditfile_back1 = 2131952459;
        public static int neweditfile_save = 2131952473;

        private string() {}
    }

    public static final class layout {
        public static int neweditfileouter = 2131493048;

        private layout() {}
    }

    public static final class color {
        public static int busy_indicator = 2131099719;
        public static int canvas = 2131099727;
        public static int disabled = 2131099814;
        public static int button_normal = 2131099723;
        public static int button_pressed = 2131099724;
        public static int page_indicator = 2131100551;
        public static int seek_progress = 2131100629;
        public static int seek_thumb = 2131100630;
        public static int text_border_focused = 2131100654;
        public static int text_border_normal = 2131100655;
        public static int text_border_pressed = 2131100656;
        public static int text_normal = 2131100663;
        public static int text_pressed = 2131100664;
        public static int toolbar = 2131100680;

        public static int viewfile_toolbar_color = 2131100689;

        private color() {}
    }

    public static final class drawable {
        public static int icon = 2131231151;
        public static int layoutselect = 2131231241;
        public static int loading = 2131231251;
        public static int loadinganim = 2131231253;

        private drawable() {}
    }
}
