package com.hg.ebook;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int pop_hide_anim = 2130772025;
        public static int pop_show_anim = 2130772026;
        public static int read_setting_bottom_enter = 2130772029;
        public static int read_setting_bottom_exit = 2130772030;
        public static int read_setting_top_enter = 2130772031;
        public static int read_setting_top_exit = 2130772032;
    }

    public static final class attr {
        private attr() {}

        public static int buttonColor = 2130968737;
        public static int maskColor = 2130969354;
        public static int state = 2130969702;
        public static int strokeColor = 2130969715;
    }

    public static final class color {
        private color() {}

        public static int all_novel_bg = 2131099676;
        public static int all_novel_screen_cancel_bg = 2131099677;
        public static int all_novel_screen_cancel_text = 2131099678;
        public static int all_novel_screen_ensure_bg = 2131099679;
        public static int all_novel_screen_ensure_text = 2131099680;
        public static int all_novel_title_text = 2131099681;
        public static int all_novel_top_bar_bg = 2131099682;
        public static int bookshelf_add_text = 2131099707;
        public static int bookshelf_bg = 2131099708;
        public static int bookshelf_multi_delete_bar_bg = 2131099709;
        public static int bookshelf_multi_delete_bar_text = 2131099710;
        public static int btn_text_color = 2131099718;
        public static int catalog_back_bg_pressed = 2131099732;
        public static int catalog_bg = 2131099733;
        public static int catalog_chapter_count_text = 2131099734;
        public static int catalog_chapter_order_bg_pressed = 2131099735;
        public static int catalog_chapter_order_text = 2131099736;
        public static int catalog_error_page_bg = 2131099737;
        public static int catalog_error_page_text = 2131099738;
        public static int catalog_refresh_bg_pressed = 2131099739;
        public static int catalog_separator = 2131099740;
        public static int catalog_title_text = 2131099741;
        public static int colorAccent = 2131099743;
        public static int colorPrimary = 2131099744;
        public static int colorPrimaryDark = 2131099745;
        public static int color_item_bottom_bg = 2131099746;
        public static int color_item_bottom_text = 2131099747;
        public static int color_main_bottom_bar_bg = 2131099748;
        public static int color_main_bottom_bar_separator = 2131099749;
        public static int color_main_bottom_bar_text = 2131099750;
        public static int color_main_bottom_bar_text_after = 2131099751;
        public static int color_main_bottom_bar_text_before = 2131099752;
        public static int color_tip_bg = 2131099753;
        public static int color_tip_choice = 2131099754;
        public static int color_tip_content = 2131099755;
        public static int color_tip_line = 2131099756;
        public static int color_tip_title = 2131099757;
        public static int color_transparent = 2131099758;
        public static int discovery_all_book_bg = 2131099815;
        public static int discovery_all_book_text_after_pressed = 2131099816;
        public static int discovery_all_book_text_normal = 2131099817;
        public static int discovery_bg = 2131099818;
        public static int discovery_search_bg = 2131099819;
        public static int discovery_search_text_indicator = 2131099820;
        public static int history_history_text = 2131099842;
        public static int item_bookshelf_novel_name_bg = 2131099843;
        public static int item_bookshelf_novel_name_text = 2131099844;
        public static int item_catalog_bg_pressed = 2131099845;
        public static int item_catalog_text = 2131099846;
        public static int item_category_category_name = 2131099847;
        public static int item_category_more = 2131099848;
        public static int item_category_novel_name = 2131099849;
        public static int item_category_top_bar = 2131099850;
        public static int item_history_bg = 2131099851;
        public static int item_history_bg_pressed = 2131099852;
        public static int item_history_text = 2131099853;
        public static int item_hot_rank_novel_name_bg = 2131099854;
        public static int item_hot_rank_novel_name_bg_2 = 2131099855;
        public static int item_hot_rank_novel_name_bg_2_pressed = 2131099856;
        public static int item_hot_rank_novel_name_bg_pressed = 2131099857;
        public static int item_hot_rank_novel_name_text = 2131099858;
        public static int item_hot_rank_rank_bg = 2131099859;
        public static int item_hot_rank_rank_name_bg = 2131099860;
        public static int item_hot_rank_rank_name_bg_pressed = 2131099861;
        public static int item_novel_source_author = 2131099862;
        public static int item_novel_source_introduce = 2131099863;
        public static int item_novel_source_name = 2131099864;
        public static int item_novel_source_web_size = 2131099865;
        public static int item_screen_bg_selected = 2131099866;
        public static int item_screen_text_normal = 2131099867;
        public static int item_screen_text_selected = 2131099868;
        public static int male_hot_rank_title = 2131100307;
        public static int more_bg = 2131100477;
        public static int more_function_pressed = 2131100478;
        public static int more_separator = 2131100479;
        public static int more_text = 2131100480;
        public static int more_text_light = 2131100481;
        public static int novel_intro_catalog_bg_pressed = 2131100541;
        public static int novel_intro_catalog_text = 2131100542;
        public static int novel_intro_line_between_cover_and_introduce = 2131100543;
        public static int novel_intro_novel_author_text = 2131100544;
        public static int novel_intro_novel_name_text = 2131100545;
        public static int novel_intro_novel_web_site_text = 2131100546;
        public static int novel_intro_separate_line = 2131100547;
        public static int novel_intro_top_image_bg_fg = 2131100548;
        public static int progress_bar = 2131100561;
        public static int read_bottom_bar_text = 2131100562;
        public static int read_brightness_bar_line = 2131100563;
        public static int read_brightness_bar_text = 2131100564;
        public static int read_catalog_progress_text = 2131100565;
        public static int read_night_mode_back_bg = 2131100566;
        public static int read_night_mode_back_text = 2131100567;
        public static int read_night_mode_bg = 2131100568;
        public static int read_night_mode_text = 2131100569;
        public static int read_night_mode_title = 2131100570;
        public static int read_seek_bar_bg = 2131100571;
        public static int read_seek_bar_thumb = 2131100572;
        public static int read_setting_bar_stroke_selected = 2131100573;
        public static int read_setting_bar_text = 2131100574;
        public static int read_setting_bg = 2131100575;
        public static int read_switch_thumb_off = 2131100576;
        public static int read_switch_thumb_on = 2131100577;
        public static int read_switch_track_off = 2131100578;
        public static int read_switch_track_on = 2131100579;
        public static int read_theme_0_back_bg = 2131100580;
        public static int read_theme_0_back_text = 2131100581;
        public static int read_theme_0_bg = 2131100582;
        public static int read_theme_0_text = 2131100583;
        public static int read_theme_1_back_bg = 2131100584;
        public static int read_theme_1_back_text = 2131100585;
        public static int read_theme_1_bg = 2131100586;
        public static int read_theme_1_text = 2131100587;
        public static int read_theme_2_back_bg = 2131100588;
        public static int read_theme_2_back_text = 2131100589;
        public static int read_theme_2_bg = 2131100590;
        public static int read_theme_2_text = 2131100591;
        public static int read_theme_3_back_bg = 2131100592;
        public static int read_theme_3_back_text = 2131100593;
        public static int read_theme_3_bg = 2131100594;
        public static int read_theme_3_text = 2131100595;
        public static int read_theme_4_back_bg = 2131100596;
        public static int read_theme_4_back_text = 2131100597;
        public static int read_theme_4_bg = 2131100598;
        public static int read_theme_4_text = 2131100599;
        public static int search_back_bg_pressed = 2131100613;
        public static int search_bg = 2131100614;
        public static int search_result_none_bg = 2131100615;
        public static int search_result_none_text = 2131100616;
        public static int search_search_bar_bg = 2131100617;
        public static int search_search_cursor = 2131100618;
        public static int search_search_text = 2131100619;
        public static int search_search_text_bg_pressed = 2131100620;
        public static int seek_bar_color_eye = 2131100625;
        public static int seek_bar_color_night = 2131100626;
        public static int seek_bar_color_old_time = 2131100627;
        public static int seek_bar_color_usual = 2131100628;
        public static int stroke_color_dark_normal = 2131100638;
        public static int stroke_color_light_normal = 2131100639;
        public static int stroke_color_pressed = 2131100640;
        public static int test_fore_ground = 2131100653;
        public static int text_color_black = 2131100657;
        public static int text_color_blue = 2131100658;
        public static int text_color_night = 2131100659;
        public static int text_color_normal = 2131100660;
        public static int text_color_white = 2131100661;
    }

    public static final class dimen {
        private dimen() {}

        public static int all_novel_screen_bar_bottom_height = 2131165267;
        public static int all_novel_screen_bar_height = 2131165268;
        public static int all_novel_screen_button_radius = 2131165269;
        public static int all_novel_top_bar_height = 2131165270;
        public static int bookshelf_top_bar_height = 2131165272;
        public static int bookshelf_top_bar_margin_top = 2131165273;
        public static int bottom_bar_height = 2131165274;
        public static int bottom_bar_icon_text_margin = 2131165275;
        public static int catalog_second_bar_height = 2131165280;
        public static int catalog_top_bar_height = 2131165281;
        public static int discovery_all_book_bg_radius = 2131165344;
        public static int discovery_search_bar_bg_radius = 2131165345;
        public static int discovery_search_bar_height = 2131165346;
        public static int discovery_search_bar_margin_bottom = 2131165347;
        public static int discovery_search_bar_margin_end = 2131165348;
        public static int discovery_search_bar_margin_start = 2131165349;
        public static int discovery_search_bar_margin_top = 2131165350;
        public static int item_bookshelf_novel_height = 2131165387;
        public static int item_catalog_height = 2131165388;
        public static int item_category_category_name_size = 2131165389;
        public static int item_category_first_height = 2131165390;
        public static int item_category_more_size = 2131165391;
        public static int item_category_second_height = 2131165392;
        public static int item_history_bg_radius = 2131165393;
        public static int item_hot_rank_bg_bottom_radius = 2131165394;
        public static int item_hot_rank_bg_top_radius = 2131165395;
        public static int item_hot_rank_novel_name_text_padding = 2131165396;
        public static int item_hot_rank_novel_name_text_size = 2131165397;
        public static int item_novel_source_text_margin_end = 2131165398;
        public static int item_novel_source_text_margin_start = 2131165399;
        public static int item_screen_bg_radius = 2131165400;
        public static int male_hot_rank_margin_start = 2131165793;
        public static int more_function_height = 2131165831;
        public static int more_image_padding = 2131165832;
        public static int more_image_small_padding = 2131165833;
        public static int more_text_size = 2131165834;
        public static int more_text_small_size = 2131165835;
        public static int novel_intro_catalog_height = 2131166049;
        public static int novel_intro_margin_start_and_end = 2131166050;
        public static int novel_intro_text_margin_start_to_cover = 2131166051;
        public static int novel_intro_top_navi_bar_height = 2131166052;
        public static int novel_intro_top_navi_bar_margin_top = 2131166053;
        public static int read_bottom_bar_first_height = 2131166057;
        public static int read_bottom_bar_second_height = 2131166058;
        public static int read_bottom_bar_text_size = 2131166059;
        public static int read_bottom_bar_third_height = 2131166060;
        public static int read_brightness_bar_first_height = 2131166061;
        public static int read_brightness_bar_second_height = 2131166062;
        public static int read_margin_start = 2131166063;
        public static int read_margin_top = 2131166064;
        public static int read_seek_bar_thumb_width = 2131166065;
        public static int read_setting_bar_first_height = 2131166066;
        public static int read_setting_bar_second_height = 2131166067;
        public static int read_setting_bar_third_height = 2131166068;
        public static int read_switch_thumb_size = 2131166069;
        public static int read_switch_track_radius = 2131166070;
        public static int read_theme_radius = 2131166071;
        public static int read_turn_bg_radius = 2131166072;
        public static int read_turn_bg_stroke_width = 2131166073;
        public static int read_turn_text_size = 2131166074;
        public static int search_back_and_search_text_height = 2131166080;
        public static int search_back_and_search_text_margin_top = 2131166081;
        public static int search_search_bar_height = 2131166082;
        public static int search_search_bar_margin_top = 2131166083;
        public static int search_search_bar_radius = 2131166084;
    }

    public static final class drawable {
        private drawable() {}

        public static int btn_bottom_bar = 2131230913;
        public static int btn_filp_mode = 2131230920;
        public static int btn_font = 2131230921;
        public static int btn_theme = 2131230926;
        public static int clear = 2131230949;
        public static int layer_list_read_seek_bar_bg = 2131231240;
        public static int light_big = 2131231242;
        public static int light_small = 2131231243;
        public static int novel_intro_menu = 2131231443;
        public static int read_about = 2131231487;
        public static int read_back = 2131231488;
        public static int read_brightness = 2131231489;
        public static int read_brightness_big = 2131231490;
        public static int read_brightness_small = 2131231491;
        public static int read_catalog = 2131231492;
        public static int read_day = 2131231493;
        public static int read_decrease_font = 2131231494;
        public static int read_decrease_row_space = 2131231495;
        public static int read_increase_font = 2131231496;
        public static int read_increase_row_space = 2131231497;
        public static int read_menu = 2131231498;
        public static int read_night = 2131231499;
        public static int read_share = 2131231500;
        public static int seek_bar_progress = 2131231518;
        public static int seek_bar_thumb = 2131231519;
        public static int selector_read_theme_0 = 2131231530;
        public static int selector_read_theme_1 = 2131231531;
        public static int selector_read_theme_2 = 2131231532;
        public static int selector_read_theme_3 = 2131231533;
        public static int selector_read_theme_4 = 2131231534;
        public static int selector_read_turn_bg = 2131231535;
        public static int selector_switch_thumb = 2131231536;
        public static int selector_switch_track = 2131231537;
        public static int setting_read = 2131231542;
        public static int shape_read_catalog_progress_bg = 2131231546;
        public static int shape_read_seek_bar_thumb = 2131231547;
        public static int shape_read_theme_0_normal = 2131231548;
        public static int shape_read_theme_0_selected = 2131231549;
        public static int shape_read_theme_1_normal = 2131231550;
        public static int shape_read_theme_1_selected = 2131231551;
        public static int shape_read_theme_2_normal = 2131231552;
        public static int shape_read_theme_2_selected = 2131231553;
        public static int shape_read_theme_3_normal = 2131231554;
        public static int shape_read_theme_3_selected = 2131231555;
        public static int shape_read_theme_4_normal = 2131231556;
        public static int shape_read_theme_4_selected = 2131231557;
        public static int shape_read_turn_bg_normal = 2131231558;
        public static int shape_read_turn_bg_selected = 2131231559;
        public static int shape_switch_thumb_off = 2131231560;
        public static int shape_switch_thumb_on = 2131231561;
        public static int shape_switch_track_off = 2131231562;
        public static int shape_switch_track_on = 2131231563;
        public static int size_add = 2131231573;
        public static int size_small = 2131231574;
    }

    public static final class id {
        private id() {}

        public static int bottom_bar_layout = 2131296473;
        public static int brightness_seek_bar = 2131296479;
        public static int btn_hksn = 2131296520;
        public static int btn_hwzs = 2131296521;
        public static int btn_kai = 2131296522;
        public static int btn_system = 2131296525;
        public static int btn_yy = 2131296526;
        public static int button_font = 2131296559;
        public static int button_setting = 2131296561;
        public static int cv_read_bottom_bar = 2131296654;
        public static int cv_read_brightness_bar = 2131296655;
        public static int cv_read_setting_bar = 2131296656;
        public static int eye_btn = 2131296779;
        public static int fab_black = 2131296780;
        public static int fab_blue = 2131296781;
        public static int fab_night = 2131296782;
        public static int fab_normal = 2131296783;
        public static int fab_white = 2131296784;
        public static int flip_cover_btn = 2131296838;
        public static int flip_no_effect_btn = 2131296839;
        public static int flip_page_like_btn = 2131296840;
        public static int flip_view = 2131296841;
        public static int fragment_container = 2131296846;
        public static int fragment_read_bg = 2131296848;
        public static int iv_read_back = 2131296934;
        public static int iv_read_brightness = 2131296935;
        public static int iv_read_brightness_bar_big = 2131296936;
        public static int iv_read_brightness_bar_small = 2131296937;
        public static int iv_read_catalog = 2131296938;
        public static int iv_read_day_and_night_mode = 2131296939;
        public static int iv_read_decrease_font = 2131296940;
        public static int iv_read_decrease_row_space = 2131296941;
        public static int iv_read_increase_font = 2131296942;
        public static int iv_read_increase_row_space = 2131296943;
        public static int iv_read_menu = 2131296944;
        public static int iv_read_setting = 2131296945;
        public static int night_btn = 2131297195;
        public static int old_time_btn = 2131297213;
        public static int pop_auto_change_text_view = 2131297287;
        public static int pv_read_page_view = 2131297303;
        public static int rv_read_top_bar = 2131297352;
        public static int sb_read_brightness_bar_brightness_progress = 2131297358;
        public static int sb_read_novel_progress = 2131297359;
        public static int setting_pop_card_view = 2131297410;
        public static int sw_read_system_brightness_switch = 2131297506;
        public static int switch_view = 2131297508;
        public static int text_hksn = 2131297579;
        public static int text_hwzs = 2131297580;
        public static int text_kai = 2131297584;
        public static int text_size_seek_bar = 2131297585;
        public static int text_system = 2131297586;
        public static int text_yy = 2131297587;
        public static int tv_read_back = 2131297678;
        public static int tv_read_brightness = 2131297679;
        public static int tv_read_catalog = 2131297680;
        public static int tv_read_catalog_progress = 2131297681;
        public static int tv_read_day_and_night_mode = 2131297682;
        public static int tv_read_next_chapter = 2131297683;
        public static int tv_read_novel_progress = 2131297684;
        public static int tv_read_novel_title = 2131297685;
        public static int tv_read_previous_chapter = 2131297686;
        public static int tv_read_setting = 2131297687;
        public static int tv_read_state = 2131297688;
        public static int tv_read_turn_normal = 2131297689;
        public static int tv_read_turn_real = 2131297690;
        public static int tv_read_type_default = 2131297691;
        public static int tv_read_type_georgia = 2131297692;
        public static int tv_read_type_verdana = 2131297693;
        public static int usual_btn = 2131297711;
        public static int v_read_theme_0 = 2131297712;
        public static int v_read_theme_1 = 2131297713;
        public static int v_read_theme_2 = 2131297714;
        public static int v_read_theme_3 = 2131297715;
        public static int v_read_theme_4 = 2131297716;
        public static int v_read_turn_temp_1 = 2131297717;
    }

    public static final class layout {
        private layout() {}

        public static int activity_read = 2131492898;
        public static int activity_reading = 2131492899;
        public static int bottom_bar = 2131492905;
        public static int fragment_reading = 2131492971;
        public static int layout = 2131492990;
        public static int popup_font = 2131493076;
        public static int popup_setting = 2131493078;
        public static int test = 2131493104;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689488;
        public static int ic_launcher_round = 2131689489;
        public static int icon = 2131689490;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131951799;
        public static int content = 2131951921;
        public static int read_brightness = 2131952591;
        public static int read_catalog = 2131952592;
        public static int read_day_mode = 2131952593;
        public static int read_decrease_font = 2131952594;
        public static int read_decrease_row_space = 2131952595;
        public static int read_increase_font = 2131952596;
        public static int read_increase_row_space = 2131952597;
        public static int read_next_chapter = 2131952598;
        public static int read_night_mode = 2131952599;
        public static int read_novel_progress = 2131952600;
        public static int read_novel_title = 2131952601;
        public static int read_previous_chapter = 2131952602;
        public static int read_setting = 2131952603;
        public static int read_state = 2131952604;
        public static int read_system_brightness = 2131952605;
        public static int read_turn_normal = 2131952606;
        public static int read_turn_real = 2131952607;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2132017166;
        public static int pop_window_anim_style = 2132018356;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] MySwitchView = { 2130968737, 2130969354, 2130969702, 2130969715 };
        public static int MySwitchView_buttonColor = 0;
        public static int MySwitchView_maskColor = 1;
        public static int MySwitchView_state = 2;
        public static int MySwitchView_strokeColor = 3;
    }
}
