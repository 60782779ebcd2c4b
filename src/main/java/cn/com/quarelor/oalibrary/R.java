package cn.com.quarelor.oalibrary;

public final class R {

    public static final class attr {
        public static final int lib_aspect = 2130903224;
        public static final int lib_bottomEdgeSwipeOffset = 2130903225;
        public static final int lib_circleGreen = 2130903226;
        public static final int lib_circleNormal = 2130903227;
        public static final int lib_circlePadding = 2130903228;
        public static final int lib_circleRed = 2130903229;
        public static final int lib_clickToClose = 2130903230;
        public static final int lib_contentView = 2130903231;
        public static final int lib_drag_edge = 2130903232;
        public static final int lib_effect = 2130903233;
        public static final int lib_fillColor = 2130903234;
        public static final int lib_headerView = 2130903235;
        public static final int lib_isHeaderParallax = 2130903236;
        public static final int lib_leftEdgeSwipeOffset = 2130903237;
        public static final int lib_lineColor = 2130903238;
        public static final int lib_max_velocity = 2130903239;
        public static final int lib_only_animate_fling = 2130903240;
        public static final int lib_only_animate_new_items = 2130903241;
        public static final int lib_pageColor = 2130903242;
        public static final int lib_pstsDividerColor = 2130903243;
        public static final int lib_pstsDividerPadding = 2130903244;
        public static final int lib_pstsIndicatorColor = 2130903245;
        public static final int lib_pstsIndicatorHeight = 2130903246;
        public static final int lib_pstsScrollOffset = 2130903247;
        public static final int lib_pstsShouldExpand = 2130903248;
        public static final int lib_pstsTabBackground = 2130903249;
        public static final int lib_pstsTabPaddingLeftRight = 2130903250;
        public static final int lib_pstsTextAllCaps = 2130903251;
        public static final int lib_pstsUnderlineColor = 2130903252;
        public static final int lib_pstsUnderlineHeight = 2130903253;
        public static final int lib_radius = 2130903254;
        public static final int lib_rightEdgeSwipeOffset = 2130903255;
        public static final int lib_show_mode = 2130903256;
        public static final int lib_simulate_grid_with_list = 2130903257;
        public static final int lib_strokeColor = 2130903258;
        public static final int lib_strokeWidth = 2130903259;
        public static final int lib_textSize = 2130903260;
        public static final int lib_topEdgeSwipeOffset = 2130903261;
        public static final int lib_wrongLineColor = 2130903262;
        public static final int lib_zoomView = 2130903263;
    }

    public static final class color {
        public static final int lib_date_number_text_color = 2131034376;
        public static final int lib_default_circle_indecator_stroke_color = 2131034377;
        public static final int lib_default_circle_indicator_fill_color = 2131034378;
        public static final int lib_default_circle_indicator_page_color = 2131034379;
        public static final int lib_header_title_color = 2131034380;
        public static final int lib_possible_result_points = 2131034381;
        public static final int lib_result_view = 2131034382;
        public static final int lib_text_gary = 2131034383;
        public static final int lib_text_tab_choose = 2131034384;
        public static final int lib_viewfinder_mask = 2131034385;
        public static final int possible_result_points = 2131034473;
        public static final int result_view = 2131034494;
        public static final int viewfinder_laser = 2131034551;
        public static final int viewfinder_mask = 2131034552;
    }

    public static final class dimen {
        public static final int lib_action_button_content_margin = 2131099764;
        public static final int lib_action_button_margin = 2131099765;
        public static final int lib_action_button_size = 2131099766;
        public static final int lib_action_menu_radius = 2131099767;
        public static final int lib_activity_horizontal_margin = 2131099768;
        public static final int lib_activity_vertical_margin = 2131099769;
        public static final int lib_day_margin = 2131099770;
        public static final int lib_default_circle_indicator_circle_padding = 2131099771;
        public static final int lib_default_circle_indicator_radius = 2131099772;
        public static final int lib_default_circle_indicator_stroke_width = 2131099773;
        public static final int lib_dgv_overlap_if_switch_straight_line = 2131099774;
        public static final int lib_first_day_margin = 2131099775;
        public static final int lib_footer_height = 2131099776;
        public static final int lib_footer_padding = 2131099777;
        public static final int lib_header_height = 2131099778;
        public static final int lib_min_cell_height = 2131099779;
        public static final int lib_min_cell_width = 2131099780;
        public static final int lib_sub_action_button_content_margin = 2131099781;
        public static final int lib_sub_action_button_size = 2131099782;
        public static final int lib_text_height_width = 2131099783;
        public static final int lib_week_height = 2131099784;
    }

    public static final class drawable {
        public static final int lib_arrow_down = 2131165796;
        public static final int lib_arrow_up = 2131165797;
        public static final int lib_background_tab = 2131165798;
        public static final int lib_bg_day = 2131165799;
        public static final int lib_btn_upload = 2131165800;
        public static final int lib_button_action = 2131165801;
        public static final int lib_button_action_selector = 2131165802;
        public static final int lib_button_action_touch = 2131165803;
        public static final int lib_choose_day = 2131165804;
        public static final int lib_date_number_background = 2131165805;
        public static final int lib_day_selected = 2131165806;
        public static final int lib_navigation_next_item = 2131165807;
        public static final int lib_navigation_previous_item = 2131165808;
        public static final int lib_normal_day = 2131165809;
        public static final int lib_pin_progress_shadow = 2131165810;
        public static final int lib_quickcontact_badge_overlay_normal_light = 2131165811;
        public static final int lib_scan_laser = 2131165812;
        public static final int lib_tab_bar_center = 2131165813;
        public static final int lib_tab_bar_left = 2131165814;
        public static final int lib_tab_bar_right = 2131165815;
        public static final int lib_tab_center_normal = 2131165816;
        public static final int lib_tab_center_selected = 2131165817;
        public static final int lib_tab_indicator = 2131165818;
        public static final int lib_tab_indicator_normal = 2131165819;
        public static final int lib_tab_indicator_press = 2131165820;
        public static final int lib_tab_left_normal = 2131165821;
        public static final int lib_tab_left_selected = 2131165822;
        public static final int lib_tab_press = 2131165823;
        public static final int lib_tab_right_normal = 2131165824;
        public static final int lib_tab_right_selected = 2131165825;
        public static final int lib_today = 2131165826;
        public static final int not_read = 2131165918;
    }

    public static final class id {
        public static final int content_layout = 2131231000;
        public static final int footer_arrow = 2131231145;
        public static final int footer_hint_text = 2131231146;
        public static final int footer_layout = 2131231147;
        public static final int footer_progressbar = 2131231149;
        public static final int header_arrow = 2131231226;
        public static final int header_content = 2131231227;
        public static final int header_hint_text = 2131231228;
        public static final int header_hint_time = 2131231229;
        public static final int header_layout = 2131231230;
        public static final int header_progressbar = 2131231231;
        public static final int header_text_layout = 2131231232;
        public static final int lib_auto_focus = 2131231397;
        public static final int lib_cards = 2131231399;
        public static final int lib_curl = 2131231400;
        public static final int lib_decode = 2131231401;
        public static final int lib_decode_failed = 2131231402;
        public static final int lib_decode_succeeded = 2131231403;
        public static final int lib_fade = 2131231404;
        public static final int lib_fan = 2131231405;
        public static final int lib_flip = 2131231406;
        public static final int lib_fly = 2131231407;
        public static final int lib_grow = 2131231408;
        public static final int lib_helix = 2131231409;
        public static final int lib_launch_product_query = 2131231410;
        public static final int lib_lay_down = 2131231411;
        public static final int lib_lockHeight = 2131231413;
        public static final int lib_lockWidth = 2131231414;
        public static final int lib_md__drawer = 2131231415;
        public static final int lib_pull_out = 2131231416;
        public static final int lib_quit = 2131231417;
        public static final int lib_restart_preview = 2131231418;
        public static final int lib_return_scan_result = 2131231419;
        public static final int lib_reverse_fly = 2131231420;
        public static final int lib_scrollview = 2131231422;
        public static final int lib_search_book_contents_failed = 2131231423;
        public static final int lib_search_book_contents_succeeded = 2131231424;
        public static final int lib_slide_in = 2131231425;
        public static final int lib_square = 2131231426;
        public static final int lib_standard = 2131231427;
        public static final int lib_tilt = 2131231428;
        public static final int lib_twirl = 2131231430;
        public static final int lib_wave = 2131231431;
        public static final int lib_zipper = 2131231432;
        public static final int line = 2131231445;
        public static final int rl = 2131231759;
        public static final int textView1 = 2131231892;
        public static final int today_frame = 2131231945;
    }

    public static final class layout {
        public static final int lib_day_of_week = 2131362013;
        public static final int lib_day_view = 2131362014;
        public static final int lib_vw_footer = 2131362015;
        public static final int lib_vw_header = 2131362016;
        public static final int lib_vw_xscrollview_layout = 2131362017;
    }

    public static final class raw {
        public static final int beep = 2131558401;
    }

    public static final class string {
        public static final int lib_alert = 2131624456;
        public static final int lib_bottom_hint = 2131624457;
        public static final int lib_button_ok = 2131624458;
        public static final int lib_department = 2131624459;
        public static final int lib_footer_hint_load_normal = 2131624460;
        public static final int lib_footer_hint_load_ready = 2131624461;
        public static final int lib_friday = 2131624462;
        public static final int lib_header_hint_refresh_loading = 2131624463;
        public static final int lib_header_hint_refresh_normal = 2131624464;
        public static final int lib_header_hint_refresh_ready = 2131624465;
        public static final int lib_header_hint_refresh_time = 2131624466;
        public static final int lib_monday = 2131624467;
        public static final int lib_msg_camera_framework_bug = 2131624468;
        public static final int lib_saturday = 2131624469;
        public static final int lib_sunday = 2131624470;
        public static final int lib_thursday = 2131624471;
        public static final int lib_top_hint = 2131624472;
        public static final int lib_tuesday = 2131624473;
        public static final int lib_wednesday = 2131624474;
    }

    public static final class styleable {
        public static final int lib_auto3d_lib_textSize = 0;
        public static final int lib_CircleViewPager_lib_circlePadding = 0;
        public static final int lib_CircleViewPager_lib_fillColor = 1;
        public static final int lib_CircleViewPager_lib_pageColor = 2;
        public static final int lib_CircleViewPager_lib_radius = 3;
        public static final int lib_CircleViewPager_lib_strokeColor = 4;
        public static final int lib_CircleViewPager_lib_strokeWidth = 5;
        public static final int lib_JazzyListView_lib_effect = 0;
        public static final int lib_JazzyListView_lib_max_velocity = 1;
        public static final int lib_JazzyListView_lib_only_animate_fling = 2;
        public static final int lib_JazzyListView_lib_only_animate_new_items = 3;
        public static final int lib_JazzyListView_lib_simulate_grid_with_list = 4;
        public static final int lib_LockPatternView_lib_aspect = 0;
        public static final int lib_LockPatternView_lib_circleGreen = 1;
        public static final int lib_LockPatternView_lib_circleNormal = 2;
        public static final int lib_LockPatternView_lib_circleRed = 3;
        public static final int lib_LockPatternView_lib_lineColor = 4;
        public static final int lib_LockPatternView_lib_wrongLineColor = 5;
        public static final int lib_PagerSlidingTabStrip_lib_pstsDividerColor = 0;
        public static final int lib_PagerSlidingTabStrip_lib_pstsDividerPadding = 1;
        public static final int lib_PagerSlidingTabStrip_lib_pstsIndicatorColor = 2;
        public static final int lib_PagerSlidingTabStrip_lib_pstsIndicatorHeight = 3;
        public static final int lib_PagerSlidingTabStrip_lib_pstsScrollOffset = 4;
        public static final int lib_PagerSlidingTabStrip_lib_pstsShouldExpand = 5;
        public static final int lib_PagerSlidingTabStrip_lib_pstsTabBackground = 6;
        public static final int lib_PagerSlidingTabStrip_lib_pstsTabPaddingLeftRight = 7;
        public static final int lib_PagerSlidingTabStrip_lib_pstsTextAllCaps = 8;
        public static final int lib_PagerSlidingTabStrip_lib_pstsUnderlineColor = 9;
        public static final int lib_PagerSlidingTabStrip_lib_pstsUnderlineHeight = 10;
        public static final int lib_PullToZoomView_lib_contentView = 0;
        public static final int lib_PullToZoomView_lib_headerView = 1;
        public static final int lib_PullToZoomView_lib_isHeaderParallax = 2;
        public static final int lib_PullToZoomView_lib_zoomView = 3;
        public static final int lib_SwipeLayout_lib_bottomEdgeSwipeOffset = 0;
        public static final int lib_SwipeLayout_lib_clickToClose = 1;
        public static final int lib_SwipeLayout_lib_drag_edge = 2;
        public static final int lib_SwipeLayout_lib_leftEdgeSwipeOffset = 3;
        public static final int lib_SwipeLayout_lib_rightEdgeSwipeOffset = 4;
        public static final int lib_SwipeLayout_lib_show_mode = 5;
        public static final int lib_SwipeLayout_lib_topEdgeSwipeOffset = 6;
        public static final int[] lib_CircleViewPager = {R.attr.lib_circlePadding, R.attr.lib_fillColor, R.attr.lib_pageColor, R.attr.lib_radius, R.attr.lib_strokeColor, R.attr.lib_strokeWidth};
        public static final int[] lib_JazzyListView = {R.attr.lib_effect, R.attr.lib_max_velocity, R.attr.lib_only_animate_fling, R.attr.lib_only_animate_new_items, R.attr.lib_simulate_grid_with_list};
        public static final int[] lib_LockPatternView = {R.attr.lib_aspect, R.attr.lib_circleGreen, R.attr.lib_circleNormal, R.attr.lib_circleRed, R.attr.lib_lineColor, R.attr.lib_wrongLineColor};
        public static final int[] lib_PagerSlidingTabStrip = {R.attr.lib_pstsDividerColor, R.attr.lib_pstsDividerPadding, R.attr.lib_pstsIndicatorColor, R.attr.lib_pstsIndicatorHeight, R.attr.lib_pstsScrollOffset, R.attr.lib_pstsShouldExpand, R.attr.lib_pstsTabBackground, R.attr.lib_pstsTabPaddingLeftRight, R.attr.lib_pstsTextAllCaps, R.attr.lib_pstsUnderlineColor, R.attr.lib_pstsUnderlineHeight};
        public static final int[] lib_PullToZoomView = {R.attr.lib_contentView, R.attr.lib_headerView, R.attr.lib_isHeaderParallax, R.attr.lib_zoomView};
        public static final int[] lib_SwipeLayout = {R.attr.lib_bottomEdgeSwipeOffset, R.attr.lib_clickToClose, R.attr.lib_drag_edge, R.attr.lib_leftEdgeSwipeOffset, R.attr.lib_rightEdgeSwipeOffset, R.attr.lib_show_mode, R.attr.lib_topEdgeSwipeOffset};
        public static final int[] lib_auto3d = {R.attr.lib_textSize};
    }
}
