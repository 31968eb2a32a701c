package com.prilaren.inmobi.adapter;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int applovin_slide_down_animation = 2130771980;
        public static final int applovin_slide_up_animation = 2130771981;
    }

    public static final class attr {
        private attr() {
        }

        public static final int adSize = 2130968617;
        public static final int adSizes = 2130968618;
        public static final int adUnitId = 2130968620;
        public static final int alpha = 2130968633;
        public static final int buttonSize = 2130968731;
        public static final int circleCrop = 2130968793;
        public static final int colorScheme = 2130968860;
        public static final int coordinatorLayoutStyle = 2130968911;
        public static final int fastScrollEnabled = 2130969069;
        public static final int fastScrollHorizontalThumbDrawable = 2130969070;
        public static final int fastScrollHorizontalTrackDrawable = 2130969071;
        public static final int fastScrollVerticalThumbDrawable = 2130969072;
        public static final int fastScrollVerticalTrackDrawable = 2130969073;
        public static final int font = 2130969111;
        public static final int fontProviderAuthority = 2130969113;
        public static final int fontProviderCerts = 2130969114;
        public static final int fontProviderFetchStrategy = 2130969115;
        public static final int fontProviderFetchTimeout = 2130969116;
        public static final int fontProviderPackage = 2130969117;
        public static final int fontProviderQuery = 2130969118;
        public static final int fontProviderSystemFontFamily = 2130969119;
        public static final int fontStyle = 2130969120;
        public static final int fontVariationSettings = 2130969121;
        public static final int fontWeight = 2130969122;
        public static final int imageAspectRatio = 2130969169;
        public static final int imageAspectRatioAdjust = 2130969170;
        public static final int keylines = 2130969226;
        public static final int lStar = 2130969227;
        public static final int layoutManager = 2130969236;
        public static final int layout_anchor = 2130969237;
        public static final int layout_anchorGravity = 2130969238;
        public static final int layout_behavior = 2130969239;
        public static final int layout_dodgeInsetEdges = 2130969288;
        public static final int layout_insetEdge = 2130969298;
        public static final int layout_keyline = 2130969299;
        public static final int nestedScrollViewStyle = 2130969484;
        public static final int queryPatterns = 2130969563;
        public static final int recyclerViewStyle = 2130969574;
        public static final int reverseLayout = 2130969582;
        public static final int scopeUris = 2130969589;
        public static final int shortcutMatchRequired = 2130969623;
        public static final int spanCount = 2130969677;
        public static final int stackFromEnd = 2130969692;
        public static final int statusBarBackground = 2130969708;
        public static final int ttcIndex = 2130969923;
    }

    public static final class bool {
        private bool() {
        }

        public static final int enable_system_alarm_service_default = 2131034115;
        public static final int enable_system_foreground_service_default = 2131034116;
        public static final int enable_system_job_service_default = 2131034117;
        public static final int workmanager_test_configuration = 2131034121;
    }

    public static final class color {
        private color() {
        }

        public static final int androidx_core_ripple_material_light = 2131099678;
        public static final int androidx_core_secondary_text_default_material_light = 2131099679;
        public static final int applovin_sdk_adBadgeTextColor = 2131099680;
        public static final int applovin_sdk_adControlbutton_brightBlueColor = 2131099681;
        public static final int applovin_sdk_brand_color = 2131099682;
        public static final int applovin_sdk_brand_color_dark = 2131099683;
        public static final int applovin_sdk_checkmarkColor = 2131099684;
        public static final int applovin_sdk_ctaButtonColor = 2131099685;
        public static final int applovin_sdk_ctaButtonPressedColor = 2131099686;
        public static final int applovin_sdk_disclosureButtonColor = 2131099687;
        public static final int applovin_sdk_grayColor = 2131099688;
        public static final int applovin_sdk_greenColor = 2131099689;
        public static final int applovin_sdk_highlightListItemColor = 2131099690;
        public static final int applovin_sdk_highlightTextColor = 2131099691;
        public static final int applovin_sdk_listViewBackground = 2131099692;
        public static final int applovin_sdk_listViewSectionTextColor = 2131099693;
        public static final int applovin_sdk_orangeColor = 2131099694;
        public static final int applovin_sdk_starColor = 2131099695;
        public static final int applovin_sdk_switchThumbColor = 2131099696;
        public static final int applovin_sdk_switchTrackDisabledColor = 2131099697;
        public static final int applovin_sdk_textColorPrimary = 2131099698;
        public static final int applovin_sdk_warningColor = 2131099699;
        public static final int applovin_sdk_xmarkColor = 2131099700;
        public static final int browser_actions_bg_grey = 2131099712;
        public static final int browser_actions_divider_color = 2131099713;
        public static final int browser_actions_text_color = 2131099714;
        public static final int browser_actions_title_color = 2131099715;
        public static final int common_google_signin_btn_text_dark = 2131099741;
        public static final int common_google_signin_btn_text_dark_default = 2131099742;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099743;
        public static final int common_google_signin_btn_text_dark_focused = 2131099744;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099745;
        public static final int common_google_signin_btn_text_light = 2131099746;
        public static final int common_google_signin_btn_text_light_default = 2131099747;
        public static final int common_google_signin_btn_text_light_disabled = 2131099748;
        public static final int common_google_signin_btn_text_light_focused = 2131099749;
        public static final int common_google_signin_btn_text_light_pressed = 2131099750;
        public static final int common_google_signin_btn_tint = 2131099751;
        public static final int notification_action_color_filter = 2131100445;
        public static final int notification_icon_bg_color = 2131100446;
        public static final int ripple_material_light = 2131100468;
        public static final int secondary_text_default_material_light = 2131100470;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int applovin_sdk_actionBarHeight = 2131165266;
        public static final int applovin_sdk_adControlButton_height = 2131165267;
        public static final int applovin_sdk_adControlButton_width = 2131165268;
        public static final int applovin_sdk_mediationDebuggerDetailListItemTextSize = 2131165269;
        public static final int applovin_sdk_mediationDebuggerSectionHeight = 2131165270;
        public static final int applovin_sdk_mediationDebuggerSectionTextSize = 2131165271;
        public static final int applovin_sdk_mrec_height = 2131165272;
        public static final int applovin_sdk_mrec_width = 2131165273;
        public static final int browser_actions_context_menu_max_width = 2131165276;
        public static final int browser_actions_context_menu_min_padding = 2131165277;
        public static final int compat_button_inset_horizontal_material = 2131165299;
        public static final int compat_button_inset_vertical_material = 2131165300;
        public static final int compat_button_padding_horizontal_material = 2131165301;
        public static final int compat_button_padding_vertical_material = 2131165302;
        public static final int compat_control_corner_material = 2131165303;
        public static final int compat_notification_large_icon_max_height = 2131165304;
        public static final int compat_notification_large_icon_max_width = 2131165305;
        public static final int default_margin = 2131165326;
        public static final int fastscroll_default_thickness = 2131165477;
        public static final int fastscroll_margin = 2131165478;
        public static final int fastscroll_minimum_range = 2131165479;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165538;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165539;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165540;
        public static final int notification_action_icon_size = 2131166118;
        public static final int notification_action_text_size = 2131166119;
        public static final int notification_big_circle_margin = 2131166120;
        public static final int notification_content_margin_start = 2131166121;
        public static final int notification_large_icon_height = 2131166122;
        public static final int notification_large_icon_width = 2131166123;
        public static final int notification_main_column_padding_top = 2131166124;
        public static final int notification_media_narrow_margin = 2131166125;
        public static final int notification_right_icon_size = 2131166126;
        public static final int notification_right_side_padding_top = 2131166127;
        public static final int notification_small_icon_background_padding = 2131166128;
        public static final int notification_small_icon_size_as_large = 2131166129;
        public static final int notification_subtext_size = 2131166130;
        public static final int notification_top_pad = 2131166131;
        public static final int notification_top_pad_large_text = 2131166132;
        public static final int text_margin = 2131166247;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int admob_close_button_black_circle_white_cross = 2131230844;
        public static final int admob_close_button_white_circle_black_cross = 2131230845;
        public static final int admob_close_button_white_cross = 2131230846;
        public static final int applovin_creative_debugger_report_ad_rounded_button = 2131230847;
        public static final int applovin_ic_baseline_add_circle_outline = 2131230848;
        public static final int applovin_ic_check_mark_bordered = 2131230849;
        public static final int applovin_ic_check_mark_borderless = 2131230850;
        public static final int applovin_ic_disclosure_arrow = 2131230851;
        public static final int applovin_ic_mediation_adjoe = 2131230852;
        public static final int applovin_ic_mediation_admob = 2131230853;
        public static final int applovin_ic_mediation_amazon_marketplace = 2131230854;
        public static final int applovin_ic_mediation_applovin = 2131230855;
        public static final int applovin_ic_mediation_bidmachine = 2131230856;
        public static final int applovin_ic_mediation_bigo = 2131230857;
        public static final int applovin_ic_mediation_chartboost = 2131230858;
        public static final int applovin_ic_mediation_facebook = 2131230859;
        public static final int applovin_ic_mediation_fyber = 2131230860;
        public static final int applovin_ic_mediation_google_ad_manager = 2131230861;
        public static final int applovin_ic_mediation_inmobi = 2131230863;
        public static final int applovin_ic_mediation_ironsource = 2131230864;
        public static final int applovin_ic_mediation_line = 2131230865;
        public static final int applovin_ic_mediation_linkedin = 2131230866;
        public static final int applovin_ic_mediation_mintegral = 2131230868;
        public static final int applovin_ic_mediation_mobilefuse = 2131230869;
        public static final int applovin_ic_mediation_moloco = 2131230870;
        public static final int applovin_ic_mediation_mytarget = 2131230871;
        public static final int applovin_ic_mediation_ogury_presage = 2131230872;
        public static final int applovin_ic_mediation_pangle = 2131230873;
        public static final int applovin_ic_mediation_placeholder = 2131230874;
        public static final int applovin_ic_mediation_pubmatic = 2131230875;
        public static final int applovin_ic_mediation_smaato = 2131230876;
        public static final int applovin_ic_mediation_tiktok = 2131230877;
        public static final int applovin_ic_mediation_unity = 2131230878;
        public static final int applovin_ic_mediation_verve = 2131230879;
        public static final int applovin_ic_mediation_vungle = 2131230880;
        public static final int applovin_ic_mediation_yandex = 2131230881;
        public static final int applovin_ic_mediation_yso = 2131230882;
        public static final int applovin_ic_mute_to_unmute = 2131230883;
        public static final int applovin_ic_pause_icon = 2131230884;
        public static final int applovin_ic_play_icon = 2131230885;
        public static final int applovin_ic_privacy_icon = 2131230886;
        public static final int applovin_ic_privacy_icon_layered_list = 2131230887;
        public static final int applovin_ic_replay_icon = 2131230888;
        public static final int applovin_ic_unmute_to_mute = 2131230889;
        public static final int applovin_ic_warning = 2131230890;
        public static final int applovin_ic_warning_outline = 2131230891;
        public static final int applovin_ic_white_small = 2131230892;
        public static final int applovin_ic_x_mark = 2131230893;
        public static final int applovin_mediation_debugger_switch_thumb = 2131230894;
        public static final int applovin_mediation_debugger_switch_track = 2131230895;
        public static final int applovin_rounded_black_background = 2131230896;
        public static final int applovin_rounded_button = 2131230897;
        public static final int applovin_rounded_text_view_border = 2131230898;
        public static final int common_full_open_on_phone = 2131230945;
        public static final int common_google_signin_btn_icon_dark = 2131230946;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230947;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230948;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230949;
        public static final int common_google_signin_btn_icon_disabled = 2131230950;
        public static final int common_google_signin_btn_icon_light = 2131230951;
        public static final int common_google_signin_btn_icon_light_focused = 2131230952;
        public static final int common_google_signin_btn_icon_light_normal = 2131230953;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230954;
        public static final int common_google_signin_btn_text_dark = 2131230955;
        public static final int common_google_signin_btn_text_dark_focused = 2131230956;
        public static final int common_google_signin_btn_text_dark_normal = 2131230957;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230958;
        public static final int common_google_signin_btn_text_disabled = 2131230959;
        public static final int common_google_signin_btn_text_light = 2131230960;
        public static final int common_google_signin_btn_text_light_focused = 2131230961;
        public static final int common_google_signin_btn_text_light_normal = 2131230962;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230963;
        public static final int googleg_disabled_color_18 = 2131231131;
        public static final int googleg_standard_color_18 = 2131231132;
        public static final int im_back = 2131231187;
        public static final int im_close_button = 2131231188;
        public static final int im_close_icon = 2131231189;
        public static final int im_close_transparent = 2131231190;
        public static final int im_forward_active = 2131231191;
        public static final int im_forward_inactive = 2131231192;
        public static final int im_mute = 2131231193;
        public static final int im_pause = 2131231194;
        public static final int im_play = 2131231195;
        public static final int im_refresh = 2131231196;
        public static final int im_unmute = 2131231197;
        public static final int notification_action_background = 2131231522;
        public static final int notification_bg = 2131231523;
        public static final int notification_bg_low = 2131231524;
        public static final int notification_bg_low_normal = 2131231525;
        public static final int notification_bg_low_pressed = 2131231526;
        public static final int notification_bg_normal = 2131231527;
        public static final int notification_bg_normal_pressed = 2131231528;
        public static final int notification_icon_background = 2131231529;
        public static final int notification_template_icon_bg = 2131231531;
        public static final int notification_template_icon_low_bg = 2131231532;
        public static final int notification_tile_bg = 2131231533;
        public static final int notify_panel_notification_icon_bg = 2131231534;
        public static final int offline_dialog_background = 2131231535;
        public static final int offline_dialog_default_icon_42dp = 2131231536;
    }

    public static final class id {
        private id() {
        }

        public static final int accessibility_action_clickable_span = 2131361827;
        public static final int accessibility_custom_action_0 = 2131361828;
        public static final int accessibility_custom_action_1 = 2131361829;
        public static final int accessibility_custom_action_10 = 2131361830;
        public static final int accessibility_custom_action_11 = 2131361831;
        public static final int accessibility_custom_action_12 = 2131361832;
        public static final int accessibility_custom_action_13 = 2131361833;
        public static final int accessibility_custom_action_14 = 2131361834;
        public static final int accessibility_custom_action_15 = 2131361835;
        public static final int accessibility_custom_action_16 = 2131361836;
        public static final int accessibility_custom_action_17 = 2131361837;
        public static final int accessibility_custom_action_18 = 2131361838;
        public static final int accessibility_custom_action_19 = 2131361839;
        public static final int accessibility_custom_action_2 = 2131361840;
        public static final int accessibility_custom_action_20 = 2131361841;
        public static final int accessibility_custom_action_21 = 2131361842;
        public static final int accessibility_custom_action_22 = 2131361843;
        public static final int accessibility_custom_action_23 = 2131361844;
        public static final int accessibility_custom_action_24 = 2131361845;
        public static final int accessibility_custom_action_25 = 2131361846;
        public static final int accessibility_custom_action_26 = 2131361847;
        public static final int accessibility_custom_action_27 = 2131361848;
        public static final int accessibility_custom_action_28 = 2131361849;
        public static final int accessibility_custom_action_29 = 2131361850;
        public static final int accessibility_custom_action_3 = 2131361851;
        public static final int accessibility_custom_action_30 = 2131361852;
        public static final int accessibility_custom_action_31 = 2131361853;
        public static final int accessibility_custom_action_4 = 2131361854;
        public static final int accessibility_custom_action_5 = 2131361855;
        public static final int accessibility_custom_action_6 = 2131361856;
        public static final int accessibility_custom_action_7 = 2131361857;
        public static final int accessibility_custom_action_8 = 2131361858;
        public static final int accessibility_custom_action_9 = 2131361859;
        public static final int action_container = 2131361871;
        public static final int action_divider = 2131361873;
        public static final int action_image = 2131361874;
        public static final int action_share = 2131361880;
        public static final int action_text = 2131361881;
        public static final int actions = 2131361883;
        public static final int ad_control_button = 2131361889;
        public static final int ad_controls_view = 2131361890;
        public static final int ad_presenter_view = 2131361897;
        public static final int ad_view_container = 2131361901;
        public static final int adjust_height = 2131361904;
        public static final int adjust_width = 2131361905;
        public static final int app_open_ad_control_button = 2131361925;
        public static final int app_open_ad_control_view = 2131361926;
        public static final int applovin_native_ad_badge_and_title_text_view = 2131361927;
        public static final int applovin_native_ad_content_linear_layout = 2131361928;
        public static final int applovin_native_ad_view_container = 2131361929;
        public static final int applovin_native_advertiser_text_view = 2131361930;
        public static final int applovin_native_badge_text_view = 2131361931;
        public static final int applovin_native_body_text_view = 2131361932;
        public static final int applovin_native_cta_button = 2131361933;
        public static final int applovin_native_icon_and_text_layout = 2131361934;
        public static final int applovin_native_icon_image_view = 2131361935;
        public static final int applovin_native_icon_view = 2131361936;
        public static final int applovin_native_inner_linear_layout = 2131361937;
        public static final int applovin_native_inner_parent_layout = 2131361938;
        public static final int applovin_native_leader_icon_and_text_layout = 2131361939;
        public static final int applovin_native_media_content_view = 2131361940;
        public static final int applovin_native_options_view = 2131361941;
        public static final int applovin_native_star_rating_view = 2131361942;
        public static final int applovin_native_title_text_view = 2131361943;
        public static final int async = 2131361946;
        public static final int auto = 2131361953;
        public static final int banner_ad_view_container = 2131361963;
        public static final int banner_control_button = 2131361964;
        public static final int banner_control_view = 2131361965;
        public static final int banner_label = 2131361966;
        public static final int blocking = 2131361977;
        public static final int bottom = 2131361981;
        public static final int browser_actions_header_text = 2131361988;
        public static final int browser_actions_menu_item_icon = 2131361989;
        public static final int browser_actions_menu_item_text = 2131361990;
        public static final int browser_actions_menu_items = 2131361991;
        public static final int browser_actions_menu_view = 2131361992;
        public static final int chronometer = 2131362026;
        public static final int dark = 2131362072;
        public static final int detailImageView = 2131362087;
        public static final int dialog_button = 2131362089;
        public static final int email_report_tv = 2131362134;
        public static final int end = 2131362136;
        public static final int forever = 2131362222;
        public static final int icon = 2131362288;
        public static final int icon_group = 2131362290;
        public static final int icon_only = 2131362292;
        public static final int imageView = 2131362299;
        public static final int image_view = 2131362301;
        public static final int info = 2131362305;
        public static final int interstitial_control_button = 2131362321;
        public static final int interstitial_control_view = 2131362322;
        public static final int italic = 2131362326;
        public static final int item_touch_helper_previous_elevation = 2131362342;
        public static final int layout = 2131362352;
        public static final int left = 2131362353;
        public static final int light = 2131362357;
        public static final int line1 = 2131362358;
        public static final int line3 = 2131362359;
        public static final int listView = 2131362363;
        public static final int mrec_ad_view_container = 2131362601;
        public static final int mrec_control_button = 2131362602;
        public static final int mrec_control_view = 2131362603;
        public static final int native_ad_view_container = 2131362629;
        public static final int native_banner_switch = 2131362630;
        public static final int native_control_button = 2131362631;
        public static final int native_control_view = 2131362632;
        public static final int native_mrec_switch = 2131362633;
        public static final int none = 2131362665;
        public static final int normal = 2131362666;
        public static final int notification_background = 2131362668;
        public static final int notification_main_column = 2131362669;
        public static final int notification_main_column_container = 2131362670;
        public static final int offline_dialog_advertiser_name = 2131362672;
        public static final int offline_dialog_image = 2131362673;
        public static final int offline_dialog_text = 2131362674;
        public static final int report_ad_button = 2131362782;
        public static final int rewarded_control_button = 2131362795;
        public static final int rewarded_control_view = 2131362796;
        public static final int right = 2131362797;
        public static final int right_icon = 2131362799;
        public static final int right_side = 2131362801;
        public static final int show_mrec_button = 2131362846;
        public static final int show_native_button = 2131362847;
        public static final int standard = 2131362895;
        public static final int start = 2131362896;
        public static final int status_textview = 2131362903;
        public static final int tag_accessibility_actions = 2131362916;
        public static final int tag_accessibility_clickable_spans = 2131362917;
        public static final int tag_accessibility_heading = 2131362918;
        public static final int tag_accessibility_pane_title = 2131362919;
        public static final int tag_on_apply_window_listener = 2131362920;
        public static final int tag_on_receive_content_listener = 2131362921;
        public static final int tag_on_receive_content_mime_types = 2131362922;
        public static final int tag_screen_reader_focusable = 2131362923;
        public static final int tag_state_description = 2131362924;
        public static final int tag_transition_group = 2131362925;
        public static final int tag_unhandled_key_event_manager = 2131362926;
        public static final int tag_unhandled_key_listeners = 2131362927;
        public static final int tag_window_insets_animation_callback = 2131362928;
        public static final int text = 2131362930;
        public static final int text2 = 2131362931;
        public static final int textView = 2131362937;
        public static final int time = 2131362961;
        public static final int title = 2131362964;
        public static final int top = 2131362971;
        public static final int view_tree_lifecycle_owner = 2131363013;
        public static final int wide = 2131363024;
    }

    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131427341;
        public static final int status_bar_notification_info_maxnum = 2131427428;
    }
}
