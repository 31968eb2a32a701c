/*
 * Maps a fixed set of names to int constants and works purely as a read-only lookup table that
 * callers use by field name rather than by number. It holds no methods and no mutable state: each
 * field is a static final int with a literal initializer, so each value is a compile-time
 * constant. The declarations are sorted by name, and the values rise strictly in that same order.
 * Every value shares the high half 0x7f08 and differs only in the low 16 bits.
 */
package com.prilaren.mintegral.adapter;

/**
 * The class is final and has only a private constructor, so it is neither subclassed nor
 * instantiated and is read only through its static fields, as in R$drawable.mbridge_banner_close.
 * These fields are constant variables, so reading one does not start initialization of this class.
 * The Java compiler also copies the literal into each calling class. After a value here changes,
 * every class that reads it must be recompiled, or that class keeps the old number.
 */
public final class R$drawable {
    /**
     * This is the first and smallest value. In decimal, 0x7f08007c is 2131230844: 0x7f08 times
     * 65536 is 2131230720, and adding 0x7c (124) gives 2131230844. That decimal form is what
     * appears when such a value is printed with Integer.toString or string concatenation. Each
     * later field is larger than the one before, so no two fields here share a value.
     */
    public static final int admob_close_button_black_circle_white_cross = 0x7f08007c;
    public static final int admob_close_button_white_circle_black_cross = 0x7f08007d;
    public static final int admob_close_button_white_cross = 0x7f08007e;
    public static final int applovin_creative_debugger_report_ad_rounded_button = 0x7f08007f;
    public static final int applovin_ic_baseline_add_circle_outline = 0x7f080080;
    public static final int applovin_ic_check_mark_bordered = 0x7f080081;
    public static final int applovin_ic_check_mark_borderless = 0x7f080082;
    public static final int applovin_ic_disclosure_arrow = 0x7f080083;
    public static final int applovin_ic_mediation_adjoe = 0x7f080084;
    public static final int applovin_ic_mediation_admob = 0x7f080085;
    public static final int applovin_ic_mediation_amazon_marketplace = 0x7f080086;
    public static final int applovin_ic_mediation_applovin = 0x7f080087;
    public static final int applovin_ic_mediation_bidmachine = 0x7f080088;
    public static final int applovin_ic_mediation_bigo = 0x7f080089;
    public static final int applovin_ic_mediation_chartboost = 0x7f08008a;
    public static final int applovin_ic_mediation_facebook = 0x7f08008b;
    public static final int applovin_ic_mediation_fyber = 0x7f08008c;
    /**
     * This field ends the first unbroken run. The 18 constants from the first field down to this
     * one take every value from 0x7f08007c to 0x7f08008d in turn: 0x8d minus 0x7c is 17, plus one
     * for the first value.
     */
    public static final int applovin_ic_mediation_google_ad_manager = 0x7f08008d;
    /**
     * Here the step is 2 instead of 1. The line above holds 0x7f08008d and this line holds
     * 0x7f08008f, and no field in this class holds 0x7f08008e. The numbering is therefore not
     * contiguous. A loop from the smallest to the largest value would reach numbers that match no
     * name in this class.
     */
    public static final int applovin_ic_mediation_inmobi = 0x7f08008f;
    public static final int applovin_ic_mediation_ironsource = 0x7f080090;
    public static final int applovin_ic_mediation_line = 0x7f080091;
    public static final int applovin_ic_mediation_linkedin = 0x7f080092;
    /**
     * Another step of 2 comes here. The line above holds 0x7f080092 and this line holds
     * 0x7f080094, and 0x7f080093 belongs to no field in this class.
     */
    public static final int applovin_ic_mediation_mintegral = 0x7f080094;
    public static final int applovin_ic_mediation_mobilefuse = 0x7f080095;
    public static final int applovin_ic_mediation_moloco = 0x7f080096;
    public static final int applovin_ic_mediation_mytarget = 0x7f080097;
    public static final int applovin_ic_mediation_ogury_presage = 0x7f080098;
    public static final int applovin_ic_mediation_pangle = 0x7f080099;
    public static final int applovin_ic_mediation_placeholder = 0x7f08009a;
    public static final int applovin_ic_mediation_pubmatic = 0x7f08009b;
    public static final int applovin_ic_mediation_smaato = 0x7f08009c;
    public static final int applovin_ic_mediation_tiktok = 0x7f08009d;
    public static final int applovin_ic_mediation_unity = 0x7f08009e;
    public static final int applovin_ic_mediation_verve = 0x7f08009f;
    public static final int applovin_ic_mediation_vungle = 0x7f0800a0;
    public static final int applovin_ic_mediation_yandex = 0x7f0800a1;
    public static final int applovin_ic_mediation_yso = 0x7f0800a2;
    public static final int applovin_ic_mute_to_unmute = 0x7f0800a3;
    public static final int applovin_ic_pause_icon = 0x7f0800a4;
    public static final int applovin_ic_play_icon = 0x7f0800a5;
    public static final int applovin_ic_privacy_icon = 0x7f0800a6;
    public static final int applovin_ic_privacy_icon_layered_list = 0x7f0800a7;
    public static final int applovin_ic_replay_icon = 0x7f0800a8;
    public static final int applovin_ic_unmute_to_mute = 0x7f0800a9;
    public static final int applovin_ic_warning = 0x7f0800aa;
    public static final int applovin_ic_warning_outline = 0x7f0800ab;
    public static final int applovin_ic_white_small = 0x7f0800ac;
    public static final int applovin_ic_x_mark = 0x7f0800ad;
    public static final int applovin_mediation_debugger_switch_thumb = 0x7f0800ae;
    public static final int applovin_mediation_debugger_switch_track = 0x7f0800af;
    public static final int applovin_rounded_black_background = 0x7f0800b0;
    public static final int applovin_rounded_button = 0x7f0800b1;
    public static final int applovin_rounded_text_view_border = 0x7f0800b2;
    /**
     * Between the line above and this one the values jump from 0x7f0800b2 to 0x7f0800e1. That gap
     * is 0xe1 minus 0xb2, or 225 minus 178, which is 47. Values still rise across the jump, so
     * declaration order and value order stay the same.
     */
    public static final int common_full_open_on_phone = 0x7f0800e1;
    public static final int common_google_signin_btn_icon_dark = 0x7f0800e2;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800e3;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800e4;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800e5;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0800e6;
    public static final int common_google_signin_btn_icon_light = 0x7f0800e7;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800e8;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800e9;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800ea;
    public static final int common_google_signin_btn_text_dark = 0x7f0800eb;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800ec;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800ed;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800ee;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800ef;
    public static final int common_google_signin_btn_text_light = 0x7f0800f0;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0800f1;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0800f2;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800f3;
    /**
     * Another wide jump comes here. From 0x7f0800f3 on the line above to 0x7f08019b here is 411
     * minus 243, or 168. This constant and the next one are one apart, at 0x19b and 0x19c.
     */
    public static final int googleg_disabled_color_18 = 0x7f08019b;
    public static final int googleg_standard_color_18 = 0x7f08019c;
    /**
     * This field starts the longest unbroken run, after a jump of 89 from 0x7f08019c (412) to
     * 0x7f0801f5 (501). The 153 constants from here through mbridge_video_common_half_star take
     * every value from 0x7f0801f5 to 0x7f08028d in turn: 0x28d minus 0x1f5 is 152, plus one for
     * the first value.
     */
    public static final int mbridge_arrow_down_white = 0x7f0801f5;
    public static final int mbridge_arrow_down_white_blackbg = 0x7f0801f6;
    public static final int mbridge_arrow_up_black = 0x7f0801f7;
    public static final int mbridge_arrow_up_white = 0x7f0801f8;
    public static final int mbridge_banner_close = 0x7f0801f9;
    public static final int mbridge_bottom_media_control = 0x7f0801fa;
    public static final int mbridge_cm_alertview_bg = 0x7f0801fb;
    public static final int mbridge_cm_alertview_cancel_bg = 0x7f0801fc;
    public static final int mbridge_cm_alertview_cancel_bg_nor = 0x7f0801fd;
    public static final int mbridge_cm_alertview_cancel_bg_pressed = 0x7f0801fe;
    public static final int mbridge_cm_alertview_confirm_bg = 0x7f0801ff;
    public static final int mbridge_cm_alertview_confirm_bg_nor = 0x7f080200;
    public static final int mbridge_cm_alertview_confirm_bg_pressed = 0x7f080201;
    public static final int mbridge_cm_backward = 0x7f080202;
    public static final int mbridge_cm_backward_disabled = 0x7f080203;
    public static final int mbridge_cm_backward_nor = 0x7f080204;
    public static final int mbridge_cm_backward_selected = 0x7f080205;
    public static final int mbridge_cm_browser = 0x7f080206;
    public static final int mbridge_cm_btn_shake = 0x7f080207;
    public static final int mbridge_cm_circle_50black = 0x7f080208;
    public static final int mbridge_cm_end_animation = 0x7f080209;
    public static final int mbridge_cm_exits = 0x7f08020a;
    public static final int mbridge_cm_exits_nor = 0x7f08020b;
    public static final int mbridge_cm_exits_selected = 0x7f08020c;
    public static final int mbridge_cm_feedback_btn_bg = 0x7f08020d;
    public static final int mbridge_cm_feedback_choice_btn_bg = 0x7f08020e;
    public static final int mbridge_cm_feedback_choice_btn_bg_nor = 0x7f08020f;
    public static final int mbridge_cm_feedback_choice_btn_bg_pressed = 0x7f080210;
    public static final int mbridge_cm_feedback_dialog_view_bg = 0x7f080211;
    public static final int mbridge_cm_feedback_dialog_view_btn_bg = 0x7f080212;
    public static final int mbridge_cm_forward = 0x7f080213;
    public static final int mbridge_cm_forward_disabled = 0x7f080214;
    public static final int mbridge_cm_forward_nor = 0x7f080215;
    public static final int mbridge_cm_forward_selected = 0x7f080216;
    public static final int mbridge_cm_head = 0x7f080217;
    public static final int mbridge_cm_highlight = 0x7f080218;
    public static final int mbridge_cm_progress = 0x7f080219;
    public static final int mbridge_cm_progress_drawable = 0x7f08021a;
    public static final int mbridge_cm_progress_icon = 0x7f08021b;
    public static final int mbridge_cm_refresh = 0x7f08021c;
    public static final int mbridge_cm_refresh_nor = 0x7f08021d;
    public static final int mbridge_cm_refresh_selected = 0x7f08021e;
    public static final int mbridge_cm_tail = 0x7f08021f;
    public static final int mbridge_demo_star_nor = 0x7f080220;
    public static final int mbridge_demo_star_sel = 0x7f080221;
    public static final int mbridge_download_message_dialog_star_sel = 0x7f080222;
    public static final int mbridge_download_message_dilaog_star_nor = 0x7f080223;
    public static final int mbridge_finger_media_control = 0x7f080224;
    public static final int mbridge_icon_click_circle = 0x7f080225;
    public static final int mbridge_icon_click_hand = 0x7f080226;
    public static final int mbridge_icon_play_bg = 0x7f080227;
    public static final int mbridge_native_bg_loading_camera = 0x7f080228;
    public static final int mbridge_nativex_close = 0x7f080229;
    public static final int mbridge_nativex_cta_land_nor = 0x7f08022a;
    public static final int mbridge_nativex_cta_land_pre = 0x7f08022b;
    public static final int mbridge_nativex_cta_por_nor = 0x7f08022c;
    public static final int mbridge_nativex_cta_por_pre = 0x7f08022d;
    public static final int mbridge_nativex_full_land_close = 0x7f08022e;
    public static final int mbridge_nativex_full_protial_close = 0x7f08022f;
    public static final int mbridge_nativex_fullview_background = 0x7f080230;
    public static final int mbridge_nativex_pause = 0x7f080231;
    public static final int mbridge_nativex_play = 0x7f080232;
    public static final int mbridge_nativex_play_bg = 0x7f080233;
    public static final int mbridge_nativex_play_progress = 0x7f080234;
    /**
     * The eight numbered constants, sound1 through sound8, take consecutive values. So soundN
     * equals 0x7f080234 plus N; for example, sound3 is 0x7f080234 plus 3, which is 0x7f080237.
     * sound_animation comes next at 0x7f08023d because an underscore sorts after the digits.
     */
    public static final int mbridge_nativex_sound1 = 0x7f080235;
    public static final int mbridge_nativex_sound2 = 0x7f080236;
    public static final int mbridge_nativex_sound3 = 0x7f080237;
    public static final int mbridge_nativex_sound4 = 0x7f080238;
    public static final int mbridge_nativex_sound5 = 0x7f080239;
    public static final int mbridge_nativex_sound6 = 0x7f08023a;
    public static final int mbridge_nativex_sound7 = 0x7f08023b;
    public static final int mbridge_nativex_sound8 = 0x7f08023c;
    public static final int mbridge_nativex_sound_animation = 0x7f08023d;
    public static final int mbridge_nativex_sound_bg = 0x7f08023e;
    public static final int mbridge_nativex_sound_close = 0x7f08023f;
    public static final int mbridge_nativex_sound_open = 0x7f080240;
    public static final int mbridge_order_layout_list_bg = 0x7f080241;
    public static final int mbridge_reward_activity_ad_end_land_des_rl_hot = 0x7f080242;
    public static final int mbridge_reward_close = 0x7f080243;
    public static final int mbridge_reward_close_ec = 0x7f080244;
    public static final int mbridge_reward_end_card_shape_bg = 0x7f080245;
    public static final int mbridge_reward_end_close_shape_oval = 0x7f080246;
    public static final int mbridge_reward_end_land_shape = 0x7f080247;
    public static final int mbridge_reward_end_pager_logo = 0x7f080248;
    public static final int mbridge_reward_end_shape_oval = 0x7f080249;
    public static final int mbridge_reward_flag_cn = 0x7f08024a;
    public static final int mbridge_reward_flag_en = 0x7f08024b;
    public static final int mbridge_reward_more_offer_default_bg = 0x7f08024c;
    public static final int mbridge_reward_notice = 0x7f08024d;
    public static final int mbridge_reward_popview_close = 0x7f08024e;
    public static final int mbridge_reward_shape_choice = 0x7f08024f;
    public static final int mbridge_reward_shape_choice_rl = 0x7f080250;
    public static final int mbridge_reward_shape_end_pager = 0x7f080251;
    public static final int mbridge_reward_shape_mf_selector = 0x7f080252;
    public static final int mbridge_reward_shape_mof_like_normal = 0x7f080253;
    public static final int mbridge_reward_shape_mof_like_pressed = 0x7f080254;
    public static final int mbridge_reward_shape_order = 0x7f080255;
    public static final int mbridge_reward_shape_order_history = 0x7f080256;
    public static final int mbridge_reward_shape_progress = 0x7f080257;
    public static final int mbridge_reward_shape_videoend_buttonbg = 0x7f080258;
    public static final int mbridge_reward_sound_close = 0x7f080259;
    public static final int mbridge_reward_sound_open = 0x7f08025a;
    /**
     * Most of the language-named constants here come in land and por pairs on adjacent values,
     * with land first, as in 0x7f08025b and 0x7f08025c. The two zh constants that end this group
     * are single names on 0x7f080269 and 0x7f08026a, not such a pair.
     */
    public static final int mbridge_reward_two_title_arabia_land = 0x7f08025b;
    public static final int mbridge_reward_two_title_arabia_por = 0x7f08025c;
    public static final int mbridge_reward_two_title_en_land = 0x7f08025d;
    public static final int mbridge_reward_two_title_en_por = 0x7f08025e;
    public static final int mbridge_reward_two_title_france_land = 0x7f08025f;
    public static final int mbridge_reward_two_title_france_por = 0x7f080260;
    public static final int mbridge_reward_two_title_germany_land = 0x7f080261;
    public static final int mbridge_reward_two_title_germany_por = 0x7f080262;
    public static final int mbridge_reward_two_title_japan_land = 0x7f080263;
    public static final int mbridge_reward_two_title_japan_por = 0x7f080264;
    public static final int mbridge_reward_two_title_korea_land = 0x7f080265;
    public static final int mbridge_reward_two_title_korea_por = 0x7f080266;
    public static final int mbridge_reward_two_title_russian_land = 0x7f080267;
    public static final int mbridge_reward_two_title_russian_por = 0x7f080268;
    public static final int mbridge_reward_two_title_zh = 0x7f080269;
    public static final int mbridge_reward_two_title_zh_trad = 0x7f08026a;
    public static final int mbridge_reward_user = 0x7f08026b;
    public static final int mbridge_reward_vast_end_close = 0x7f08026c;
    public static final int mbridge_reward_vast_end_ok = 0x7f08026d;
    public static final int mbridge_reward_video_icon = 0x7f08026e;
    public static final int mbridge_reward_video_progress_bg = 0x7f08026f;
    public static final int mbridge_reward_video_progressbar_bg = 0x7f080270;
    public static final int mbridge_reward_video_time_count_num_bg = 0x7f080271;
    public static final int mbridge_shape_btn = 0x7f080272;
    public static final int mbridge_shape_corners_bg = 0x7f080273;
    public static final int mbridge_shape_line = 0x7f080274;
    public static final int mbridge_shape_splash_circle_14 = 0x7f080275;
    public static final int mbridge_shape_splash_corners_14 = 0x7f080276;
    public static final int mbridge_shape_splash_rightbottom_corners_10 = 0x7f080277;
    public static final int mbridge_slide_hand = 0x7f080278;
    public static final int mbridge_slide_rightarrow = 0x7f080279;
    public static final int mbridge_splash_ad_right_bottom_corner_en = 0x7f08027a;
    public static final int mbridge_splash_ad_right_bottom_corner_zh = 0x7f08027b;
    public static final int mbridge_splash_btn_arrow_right = 0x7f08027c;
    public static final int mbridge_splash_btn_circle = 0x7f08027d;
    public static final int mbridge_splash_btn_finger = 0x7f08027e;
    public static final int mbridge_splash_btn_go = 0x7f08027f;
    public static final int mbridge_splash_btn_light = 0x7f080280;
    public static final int mbridge_splash_button_bg_gray = 0x7f080281;
    public static final int mbridge_splash_button_bg_gray_55 = 0x7f080282;
    public static final int mbridge_splash_button_bg_green = 0x7f080283;
    public static final int mbridge_splash_close_bg = 0x7f080284;
    public static final int mbridge_splash_m_circle = 0x7f080285;
    public static final int mbridge_splash_notice = 0x7f080286;
    public static final int mbridge_splash_pop_ad = 0x7f080287;
    public static final int mbridge_splash_pop_ad_en = 0x7f080288;
    public static final int mbridge_splash_popview_close = 0x7f080289;
    public static final int mbridge_splash_popview_default = 0x7f08028a;
    public static final int mbridge_video_common_full_star = 0x7f08028b;
    public static final int mbridge_video_common_full_while_star = 0x7f08028c;
    public static final int mbridge_video_common_half_star = 0x7f08028d;
    /**
     * Between the line above and this one the values jump from 0x7f08028d to 0x7f080322. That gap
     * is 0x322 minus 0x28d, or 802 minus 653, which is 149.
     */
    public static final int notification_action_background = 0x7f080322;
    public static final int notification_bg = 0x7f080323;
    public static final int notification_bg_low = 0x7f080324;
    public static final int notification_bg_low_normal = 0x7f080325;
    public static final int notification_bg_low_pressed = 0x7f080326;
    public static final int notification_bg_normal = 0x7f080327;
    public static final int notification_bg_normal_pressed = 0x7f080328;
    public static final int notification_icon_background = 0x7f080329;
    /**
     * The step is 2 again. The line above holds 0x7f080329 and this line holds 0x7f08032b, and no
     * field in this class holds 0x7f08032a.
     */
    public static final int notification_template_icon_bg = 0x7f08032b;
    public static final int notification_template_icon_low_bg = 0x7f08032c;
    public static final int notification_tile_bg = 0x7f08032d;
    public static final int notify_panel_notification_icon_bg = 0x7f08032e;
    public static final int offline_dialog_background = 0x7f08032f;
    /**
     * This is the last and largest value. In decimal it is 2131231536, which is 2131230720 plus
     * 0x330 (816). In total the class declares 241 constants, and every one lies between
     * 0x7f08007c and 0x7f080330.
     */
    public static final int offline_dialog_default_icon_42dp = 0x7f080330;

    /**
     * The constructor is private and empty, so no code outside this class can create an instance.
     * It is the only constructor declared, and the class itself never calls it, so no instance is
     * ever made.
     */
    private R$drawable() {
    }
}
