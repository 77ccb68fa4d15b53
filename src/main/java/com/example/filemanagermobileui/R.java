package com.example.filemanagermobileui;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int textstatecolor = 0x7f060401;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int recycler_grid_view_fast_scroller_thumb_height = 0x7f07037b;
        public static int recycler_grid_view_fast_scroller_thumb_text_height = 0x7f07037c;
        public static int recycler_grid_view_fast_scroller_thumb_text_width = 0x7f07037d;
        public static int recycler_grid_view_item_spacing = 0x7f07037e;
        public static int recycler_grid_view_padding = 0x7f07037f;
        public static int text_margin = 0x7f07038c;
    }

    public static final class id {
        private id() {
        }

        public static int appName = 0x7f0900b3;
        public static int appSection = 0x7f0900b4;
        public static int cancel_action = 0x7f090137;
        public static int conStr1 = 0x7f090168;
        public static int conStr2 = 0x7f090169;
        public static int item_iv = 0x7f09029b;
        public static int item_outer = 0x7f09029c;
        public static int percentStr = 0x7f0903ef;
        public static int progressBar = 0x7f09040e;
        public static int sizeStr = 0x7f09049f;
        public static int speedStr = 0x7f0904b4;
        public static int timeStr = 0x7f090543;
        public static int titleStr = 0x7f09054d;
        public static int webview = 0x7f0905f9;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_web_view = 0x7f0c0024;
        public static int cus_content = 0x7f0c0030;
        public static int cus_notify_cache_file = 0x7f0c0031;
        public static int cus_notify_cache_file_old = 0x7f0c0032;
        public static int cus_notify_open_file = 0x7f0c0033;
        public static int cus_notify_open_file_little = 0x7f0c0034;
        public static int item_album_server = 0x7f0c0079;
    }

    public static final class raw {
        private raw() {
        }

        public static int onehos = 0x7f120003;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f1300b7;
    }

    public static final class style {
        private style() {
        }

        public static int BottomDialog = 0x7f140124;
        public static int TransparentProgressDialog = 0x7f140318;
    }
}
