package com.example.fastscroll;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int bubbleColor = 0x7f040097;
        public static int bubbleSize = 0x7f040098;
        public static int bubbleTextColor = 0x7f040099;
        public static int bubbleTextSize = 0x7f04009a;
        public static int handleColor = 0x7f04023d;
        public static int hideScrollbar = 0x7f040249;
        public static int showBubble = 0x7f040431;
        public static int showTrack = 0x7f040439;
        public static int trackColor = 0x7f040528;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int fastscroll_bubble_padding = 0x7f0700af;
        public static int fastscroll_bubble_padding_small = 0x7f0700b0;
        public static int fastscroll_bubble_radius = 0x7f0700b1;
        public static int fastscroll_bubble_radius_small = 0x7f0700b2;
        public static int fastscroll_bubble_size = 0x7f0700b3;
        public static int fastscroll_bubble_size_small = 0x7f0700b4;
        public static int fastscroll_bubble_text_size = 0x7f0700b5;
        public static int fastscroll_bubble_text_size_small = 0x7f0700b6;
        public static int fastscroll_handle_height = 0x7f0700b8;
        public static int fastscroll_handle_radius = 0x7f0700b9;
        public static int fastscroll_handle_width = 0x7f0700ba;
        public static int fastscroll_scrollbar_margin_bottom = 0x7f0700bd;
        public static int fastscroll_scrollbar_margin_top = 0x7f0700be;
        public static int fastscroll_scrollbar_padding_end = 0x7f0700bf;
        public static int fastscroll_scrollbar_padding_start = 0x7f0700c0;
        public static int fastscroll_track_width = 0x7f0700c1;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int fastscroll_bubble = 0x7f08014d;
        public static int fastscroll_bubble_small = 0x7f08014e;
        public static int fastscroll_handle = 0x7f08014f;
        public static int fastscroll_track = 0x7f080150;
    }

    public static final class id {
        private id() {
        }

        public static int fast_scroller = 0x7f090212;
        public static int fastscroll_bubble = 0x7f090213;
        public static int fastscroll_handle = 0x7f090214;
        public static int fastscroll_scrollbar = 0x7f090215;
        public static int fastscroll_track = 0x7f090216;
        public static int normal = 0x7f0903b0;
        public static int recycler_view = 0x7f090431;
        public static int small = 0x7f0904a5;
    }

    public static final class layout {
        private layout() {
        }

        public static int fast_scroller = 0x7f0c0060;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] FastScroller = {
                0x7f040097,
                0x7f040098,
                0x7f040099,
                0x7f04009a,
                0x7f04023d,
                0x7f040249,
                0x7f040431,
                0x7f040439,
                0x7f040528
        };
        public static int FastScroller_bubbleColor = 0;
        public static int FastScroller_bubbleSize = 1;
        public static int FastScroller_bubbleTextColor = 2;
        public static int FastScroller_bubbleTextSize = 3;
        public static int FastScroller_handleColor = 4;
        public static int FastScroller_hideScrollbar = 5;
        public static int FastScroller_showBubble = 6;
        public static int FastScroller_showTrack = 7;
        public static int FastScroller_trackColor = 8;
    }
}
