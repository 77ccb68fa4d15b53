package com.cydanix.album;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130969418;
        public static int metaButtonBarStyle = 2130969419;

        private attr() {
        }
    }

    public static final class color {
        public static int appcolor = 2131099685;
        public static int colorAccent = 2131099743;
        public static int colorPrimary = 2131099744;
        public static int colorPrimaryDark = 2131099745;
        public static int fastscroll_bubble = 2131099830;
        public static int fastscroll_handle = 2131099831;
        public static int fastscroll_text = 2131099832;
        public static int theme_gray_1 = 2131100675;
        public static int theme_gray_2 = 2131100676;
        public static int theme_orange_1 = 2131100677;
        public static int theme_orange_2 = 2131100678;
        public static int theme_white_1 = 2131100679;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int album_select_delete = 2131230851;
        public static int album_select_select = 2131230852;
        public static int album_select_upload = 2131230853;
        public static int cached = 2131230937;
        public static int cached12 = 2131230938;
        public static int cached6 = 2131230939;
        public static int cached8 = 2131230940;
        public static int offline = 2131231444;
        public static int offline12 = 2131231445;
        public static int offline6 = 2131231446;
        public static int offline8 = 2131231447;
        public static int radiobutton_bg_large = 2131231483;
        public static int radiobutton_bg_mid = 2131231484;
        public static int radiobutton_bg_small = 2131231485;

        private drawable() {
        }
    }

    public static final class id {
        public static int albumcheckbox = 2131296418;
        public static int albumexpand = 2131296419;
        public static int albumimageview = 2131296420;
        public static int albumimageview2 = 2131296421;
        public static int albumtextview = 2131296422;
        public static int fragment_container = 2131296846;
        public static int img1 = 2131296895;
        public static int img10 = 2131296896;
        public static int img11 = 2131296897;
        public static int img12 = 2131296898;
        public static int img12Outer = 2131296899;
        public static int img2 = 2131296900;
        public static int img3 = 2131296901;
        public static int img4 = 2131296902;
        public static int img5 = 2131296903;
        public static int img6 = 2131296904;
        public static int img7 = 2131296905;
        public static int img8 = 2131296906;
        public static int img9 = 2131296907;
        public static int item_iv = 2131296923;
        public static int item_outer = 2131296924;
        public static int item_recycler_date = 2131296925;
        public static int item_recycler_img6_upper = 2131296926;
        public static int iv_album_cover = 2131296930;
        public static int iv_back = 2131296931;
        public static int largeview = 2131296949;
        public static int list_album = 2131296975;
        public static int mRecyclerView = 2131297046;
        public static int middleview = 2131297099;
        public static int radio_group = 2131297319;
        public static int smallview = 2131297446;
        public static int tv_child_count = 2131297669;
        public static int tv_dir_title = 2131297670;
        public static int tv_directory_name = 2131297671;
        public static int tv_no_image = 2131297675;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_album = 2131492894;
        public static int activity_imglist = 2131492895;
        public static int album_directory_item = 2131492901;
        public static int fragment_album_directory = 2131492969;
        public static int item_album = 2131492984;
        public static int item_recycler_date = 2131492987;
        public static int item_recycler_img = 2131492988;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int album_delete = 2131689472;
        public static int album_delete_press = 2131689473;
        public static int album_select = 2131689474;
        public static int album_select_press = 2131689475;
        public static int album_upload = 2131689476;
        public static int album_upload_press = 2131689477;
        public static int backicon = 2131689478;
        public static int group_item_arrow = 2131689486;
        public static int ic_launcher = 2131689488;
        public static int image_selected = 2131689491;
        public static int image_unselected = 2131689492;
        public static int img_default = 2131689493;
        public static int img_error = 2131689494;
        public static int largeview = 2131689496;
        public static int largeviewfill = 2131689497;
        public static int midview = 2131689498;
        public static int midviewfill = 2131689499;
        public static int navi_back_icon = 2131689500;
        public static int playbtn8l = 2131689501;
        public static int playbtnl = 2131689502;
        public static int playbtnl12 = 2131689503;
        public static int playbtnl6 = 2131689504;
        public static int smallview = 2131689506;
        public static int smallviewfill = 2131689507;

        private mipmap() {
        }
    }

    public static final class string {
        public static int all_image = 2131951793;
        public static int app_name = 2131951799;
        public static int grant_advice_read_album = 2131952205;
        public static int grant_permission_failure = 2131952206;
        public static int grant_permission_success = 2131952207;
        public static int help = 2131952210;
        public static int help_content = 2131952211;
        public static int image_index = 2131952251;
        public static int local_image_selector = 2131952270;
        public static int no_image = 2131952486;
        public static int quit = 2131952584;
        public static int settings = 2131952649;

        private string() {
        }
    }

    public static final class style {
        public static int AlbumTheme = 2132017153;
        public static int AppTheme = 2132017166;
        public static int GalleryTheme = 2132017464;
        public static int item_recycler_img = 2132018347;
        public static int radiobutton_style = 2132018358;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ButtonBarContainerTheme = {2130969418, 2130969419};
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;

        private styleable() {
        }
    }
}
