/*
 * Holds the integer resource ids of drawables, one public static final int per name, so other code
 * can name a drawable by field instead of by a raw number. Nothing here runs: there are no methods
 * and no state beyond these constants, and the class can be neither instantiated nor subclassed.
 * Each value is a compile-time constant, so javac copies it into every class that reads it, and a
 * changed value only reaches callers that are recompiled. The values follow the Android resource
 * id layout of package byte, type byte and 16-bit entry index, and every one here starts with
 * 0x7f08, which keeps them apart from the 0x7f09 ids of the font class.
 */
package com.prilaren.yandex.adapter;

/**
 * Final with a private constructor, so it is only a namespace of constants; a lookup needs no
 * instance, for example R$drawable.button_background reads 0x7f0800c4 directly.
 */
public final class R$drawable {
    /**
     * Worked split of one id: 0x7f08007c gives package byte 0x7f, type byte 0x08 and entry index
     * 0x007c, which is 124. Going down the listing, the ids rise in the same alphabetical order as
     * the field names.
     */
    public static final int admob_close_button_black_circle_white_cross = 0x7f08007c;
    public static final int admob_close_button_white_circle_black_cross = 0x7f08007d;
    public static final int admob_close_button_white_cross = 0x7f08007e;
    /**
     * The close button ids above take 0x7c, 0x7d and 0x7e, and this one continues at 0x7f, so the
     * first entries of the class form one unbroken run.
     */
    public static final int applovin_creative_debugger_report_ad_rounded_button = 0x7f08007f;
    public static final int applovin_ic_baseline_add_circle_outline = 0x7f080080;
    public static final int applovin_ic_check_mark_bordered = 0x7f080081;
    public static final int applovin_ic_check_mark_borderless = 0x7f080082;
    public static final int applovin_ic_disclosure_arrow = 0x7f080083;
    /**
     * From 0x7f080084 the icon ids run one apart, but not all the way: right after 0x7f08008d
     * comes 0x7f08008f. An id must never be worked out by adding one to a neighbouring field.
     */
    public static final int applovin_ic_mediation_adjoe = 0x7f080084;
    public static final int applovin_ic_mediation_admob = 0x7f080085;
    public static final int applovin_ic_mediation_amazon_marketplace = 0x7f080086;
    public static final int applovin_ic_mediation_applovin = 0x7f080087;
    public static final int applovin_ic_mediation_bidmachine = 0x7f080088;
    public static final int applovin_ic_mediation_bigo = 0x7f080089;
    public static final int applovin_ic_mediation_chartboost = 0x7f08008a;
    public static final int applovin_ic_mediation_facebook = 0x7f08008b;
    public static final int applovin_ic_mediation_fyber = 0x7f08008c;
    public static final int applovin_ic_mediation_google_ad_manager = 0x7f08008d;
    /**
     * The entry index jumps here from 0x008d to 0x008f, and no field in this class holds
     * 0x7f08008e, so a search by value for that number finds nothing.
     */
    public static final int applovin_ic_mediation_inmobi = 0x7f08008f;
    public static final int applovin_ic_mediation_ironsource = 0x7f080090;
    public static final int applovin_ic_mediation_line = 0x7f080091;
    public static final int applovin_ic_mediation_linkedin = 0x7f080092;
    /**
     * Another break in the run: 0x7f080092 is followed by 0x7f080094, leaving 0x7f080093 unused by
     * any field here.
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
    /**
     * From 0x7f080094 on, the ids go without a gap up to 0x7f0800b2, which covers this group of
     * player and status icons.
     */
    public static final int applovin_ic_mute_to_unmute = 0x7f0800a3;
    public static final int applovin_ic_pause_icon = 0x7f0800a4;
    public static final int applovin_ic_play_icon = 0x7f0800a5;
    public static final int applovin_ic_privacy_icon = 0x7f0800a6;
    /**
     * The icon and its layered list variant are two separate ids, 0x7f0800a6 and 0x7f0800a7, so
     * code that wants one must read that exact field.
     */
    public static final int applovin_ic_privacy_icon_layered_list = 0x7f0800a7;
    public static final int applovin_ic_replay_icon = 0x7f0800a8;
    public static final int applovin_ic_unmute_to_mute = 0x7f0800a9;
    public static final int applovin_ic_warning = 0x7f0800aa;
    public static final int applovin_ic_warning_outline = 0x7f0800ab;
    public static final int applovin_ic_white_small = 0x7f0800ac;
    public static final int applovin_ic_x_mark = 0x7f0800ad;
    /**
     * The thumb and track entries are neighbours, 0x7f0800ae and 0x7f0800af, because their names
     * sort next to each other.
     */
    public static final int applovin_mediation_debugger_switch_thumb = 0x7f0800ae;
    public static final int applovin_mediation_debugger_switch_track = 0x7f0800af;
    public static final int applovin_rounded_black_background = 0x7f0800b0;
    public static final int applovin_rounded_button = 0x7f0800b1;
    public static final int applovin_rounded_text_view_border = 0x7f0800b2;
    /**
     * The index jumps from 0x00b2 to 0x00c4 and then to 0x00e1 on the next line, so ids are not
     * dense from one name group to the next either.
     */
    public static final int button_background = 0x7f0800c4;
    /**
     * These sign-in button ids form an unbroken run from 0x7f0800e1 to 0x7f0800f3; each variant
     * (dark, light, focused, normal, disabled, background) has its own id and shares none.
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
     * The debug panel ids carry straight on from 0x7f0800f3 to 0x7f0800fe with no gap, since their
     * names sort right after the sign-in group.
     */
    public static final int debug_panel_icon_arrow_back = 0x7f0800f4;
    public static final int debug_panel_icon_arrow_navigate = 0x7f0800f5;
    public static final int debug_panel_icon_button_background = 0x7f0800f6;
    public static final int debug_panel_icon_error = 0x7f0800f7;
    public static final int debug_panel_icon_share = 0x7f0800f8;
    public static final int debug_panel_icon_success = 0x7f0800f9;
    public static final int debug_panel_icon_warning = 0x7f0800fa;
    /**
     * The item background and icon shape entries take 0x7f0800fb to 0x7f0800fe, ending the run
     * that began at 0x7f0800e1.
     */
    public static final int debug_panel_item_action_button_background = 0x7f0800fb;
    public static final int debug_panel_item_mediation_adapter_background = 0x7f0800fc;
    public static final int debug_panel_item_mediation_adapter_icon_shape = 0x7f0800fd;
    public static final int debug_panel_item_navigation_background = 0x7f0800fe;
    /**
     * Entries 0x0104 and 0x0105 lie six past 0x00fe. Callers read these constants by name, which
     * is what keeps such gaps harmless to them.
     */
    public static final int div_button_background = 0x7f080104;
    public static final int div_gallery_item_border = 0x7f080105;
    public static final int error_counter_background = 0x7f080106;
    /**
     * The index jumps to 0x019b here. The two variants with the 18 suffix are separate ids,
     * 0x7f08019b and 0x7f08019c.
     */
    public static final int googleg_disabled_color_18 = 0x7f08019b;
    public static final int googleg_standard_color_18 = 0x7f08019c;
    public static final int ic_more_vert_white_24dp = 0x7f0801c5;
    public static final int monetization_ads_instream_internal_advertiser = 0x7f080299;
    public static final int monetization_ads_instream_internal_advertiser_social = 0x7f08029a;
    public static final int monetization_ads_instream_internal_click_button = 0x7f08029b;
    public static final int monetization_ads_instream_internal_progress_display = 0x7f08029c;
    public static final int monetization_ads_instream_internal_progress_display_v2 = 0x7f08029d;
    public static final int monetization_ads_instream_internal_skip = 0x7f08029e;
    public static final int monetization_ads_instream_internal_skip_focused = 0x7f08029f;
    public static final int monetization_ads_instream_internal_skip_unfocused = 0x7f0802a0;
    public static final int monetization_ads_internal_adtune_control_shape_white = 0x7f0802a1;
    public static final int monetization_ads_internal_adtune_webview_container_shape_white = 0x7f0802a2;
    public static final int monetization_ads_internal_adtune_white = 0x7f0802a3;
    public static final int monetization_ads_internal_adtune_white_background = 0x7f0802a4;
    public static final int monetization_ads_internal_app_install_circle_for_dark_background = 0x7f0802a5;
    public static final int monetization_ads_internal_app_install_circle_for_light_background = 0x7f0802a6;
    public static final int monetization_ads_internal_app_install_close_grey = 0x7f0802a7;
    public static final int monetization_ads_internal_app_install_close_white = 0x7f0802a8;
    public static final int monetization_ads_internal_app_install_feedback_grey = 0x7f0802a9;
    public static final int monetization_ads_internal_app_install_feedback_white = 0x7f0802aa;
    /**
     * Each call-to-action background variant (dark, light, blue shape, solid, stroke, gradient,
     * green) holds its own id, from 0x7f0802ab to 0x7f0802b2.
     */
    public static final int monetization_ads_internal_call_to_action_background = 0x7f0802ab;
    public static final int monetization_ads_internal_call_to_action_background_dark = 0x7f0802ac;
    public static final int monetization_ads_internal_call_to_action_background_light = 0x7f0802ad;
    public static final int monetization_ads_internal_call_to_action_background_shape_blue = 0x7f0802ae;
    public static final int monetization_ads_internal_call_to_action_blue_solid_background = 0x7f0802af;
    public static final int monetization_ads_internal_call_to_action_blue_stroke_background = 0x7f0802b0;
    public static final int monetization_ads_internal_call_to_action_gradient_yellow_background = 0x7f0802b1;
    public static final int monetization_ads_internal_call_to_action_green_solid_background = 0x7f0802b2;
    public static final int monetization_ads_internal_circle_progress_bar = 0x7f0802b3;
    public static final int monetization_ads_internal_circular_close_progress = 0x7f0802b4;
    public static final int monetization_ads_internal_close_light = 0x7f0802b5;
    public static final int monetization_ads_internal_controls_background = 0x7f0802b6;
    public static final int monetization_ads_internal_default_adtune_feedback_icon = 0x7f0802b7;
    public static final int monetization_ads_internal_feed_progress = 0x7f0802b8;
    public static final int monetization_ads_internal_fullscreen_content_v1_background_tile = 0x7f0802b9;
    public static final int monetization_ads_internal_fullscreen_content_v1_background_tile_dark = 0x7f0802ba;
    /**
     * The disabled, enabled and selector close entries are three ids, 0x7f0802bb to 0x7f0802bd; a
     * caller that switches between states must use the field that matches each one.
     */
    public static final int monetization_ads_internal_fullscreen_content_v1_close_disabled = 0x7f0802bb;
    public static final int monetization_ads_internal_fullscreen_content_v1_close_enabled = 0x7f0802bc;
    public static final int monetization_ads_internal_fullscreen_content_v1_close_selector = 0x7f0802bd;
    public static final int monetization_ads_internal_fullscreen_content_v1_icon_background = 0x7f0802be;
    public static final int monetization_ads_internal_google_play_icon_white = 0x7f0802bf;
    public static final int monetization_ads_internal_ic_close_gray = 0x7f0802c0;
    public static final int monetization_ads_internal_ic_sound_off_app_install = 0x7f0802c1;
    public static final int monetization_ads_internal_ic_sound_off_default = 0x7f0802c2;
    /**
     * The sound-off variants that differ only by suffix take adjacent ids 0x7f0802c2, 0x7f0802c3
     * and 0x7f0802c4, and the matching sound-on set starts six entries later at 0x7f0802c8.
     */
    public static final int monetization_ads_internal_ic_sound_off_default_focused = 0x7f0802c3;
    public static final int monetization_ads_internal_ic_sound_off_default_unfocused = 0x7f0802c4;
    public static final int monetization_ads_internal_ic_sound_off_fullscreen_content_v1 = 0x7f0802c5;
    public static final int monetization_ads_internal_ic_sound_off_fullscreen_content_v2 = 0x7f0802c6;
    public static final int monetization_ads_internal_ic_sound_on_app_install = 0x7f0802c7;
    public static final int monetization_ads_internal_ic_sound_on_default = 0x7f0802c8;
    public static final int monetization_ads_internal_ic_sound_on_default_focused = 0x7f0802c9;
    public static final int monetization_ads_internal_ic_sound_on_default_unfocused = 0x7f0802ca;
    public static final int monetization_ads_internal_ic_sound_on_fullscreen_content_v1 = 0x7f0802cb;
    public static final int monetization_ads_internal_ic_sound_on_fullscreen_content_v2 = 0x7f0802cc;
    public static final int monetization_ads_internal_icon_empty = 0x7f0802cd;
    public static final int monetization_ads_internal_icon_grey_solid_background_large_corners = 0x7f0802ce;
    public static final int monetization_ads_internal_icon_grey_solid_background_small_corners = 0x7f0802cf;
    /**
     * The plain, focused and unfocused control variants take three ids in a row, 0x7f0802d0 to
     * 0x7f0802d2, and the advertiser block entries that follow repeat the same pattern.
     */
    public static final int monetization_ads_internal_instream_adtune_control_v2 = 0x7f0802d0;
    public static final int monetization_ads_internal_instream_adtune_control_v2_focused = 0x7f0802d1;
    public static final int monetization_ads_internal_instream_adtune_control_v2_unfocused = 0x7f0802d2;
    public static final int monetization_ads_internal_instream_advertiser_block_background = 0x7f0802d3;
    public static final int monetization_ads_internal_instream_advertiser_block_background_focused = 0x7f0802d4;
    public static final int monetization_ads_internal_instream_advertiser_block_background_unfocused = 0x7f0802d5;
    public static final int monetization_ads_internal_instream_call_to_action_background = 0x7f0802d6;
    public static final int monetization_ads_internal_instream_ic_sound_off_v2 = 0x7f0802d7;
    public static final int monetization_ads_internal_instream_ic_sound_off_v2_focused = 0x7f0802d8;
    public static final int monetization_ads_internal_instream_ic_sound_on_v2 = 0x7f0802d9;
    public static final int monetization_ads_internal_instream_ic_sound_on_v2_focused = 0x7f0802da;
    public static final int monetization_ads_internal_instream_mute_checkable_v2 = 0x7f0802db;
    public static final int monetization_ads_internal_instream_skip_arrow = 0x7f0802dc;
    public static final int monetization_ads_internal_instream_trademark_icon = 0x7f0802dd;
    public static final int monetization_ads_internal_landscape_close_button = 0x7f0802de;
    public static final int monetization_ads_internal_multibanner_left_button_icon = 0x7f0802df;
    public static final int monetization_ads_internal_multibanner_right_button_icon = 0x7f0802e0;
    public static final int monetization_ads_internal_mute_checkable_app_install = 0x7f0802e1;
    public static final int monetization_ads_internal_mute_checkable_default = 0x7f0802e2;
    public static final int monetization_ads_internal_mute_checkable_fullscreen_content_v1 = 0x7f0802e3;
    public static final int monetization_ads_internal_rating_bar = 0x7f0802e4;
    public static final int monetization_ads_internal_reward_timer_view_shape_gray = 0x7f0802e5;
    /**
     * The rewarded close entries and their shape, background and padding variants are six separate
     * ids, 0x7f0802e6 to 0x7f0802eb, one per name.
     */
    public static final int monetization_ads_internal_rewarded_close = 0x7f0802e6;
    public static final int monetization_ads_internal_rewarded_close_shape_gray = 0x7f0802e7;
    public static final int monetization_ads_internal_rewarded_close_verification_background = 0x7f0802e8;
    public static final int monetization_ads_internal_rewarded_close_verification_button_close_background = 0x7f0802e9;
    public static final int monetization_ads_internal_rewarded_close_verification_button_dismiss_background = 0x7f0802ea;
    public static final int monetization_ads_internal_rewarded_close_with_padding = 0x7f0802eb;
    public static final int monetization_ads_internal_rewarded_feedback = 0x7f0802ec;
    public static final int monetization_ads_internal_rewarded_feedback_with_padding = 0x7f0802ed;
    public static final int monetization_ads_internal_rewarded_timer_background = 0x7f0802ee;
    public static final int monetization_ads_internal_sponsored_container_background = 0x7f0802ef;
    /**
     * The star entries with and without the 16dp suffix are distinct ids, 0x7f0802f0 to
     * 0x7f0802f3, and alphabetical order puts the half star after the full one.
     */
    public static final int monetization_ads_internal_star_black = 0x7f0802f0;
    public static final int monetization_ads_internal_star_black_16dp = 0x7f0802f1;
    public static final int monetization_ads_internal_star_half_black = 0x7f0802f2;
    public static final int monetization_ads_internal_star_half_black_16dp = 0x7f0802f3;
    public static final int monetization_ads_progress_view_background = 0x7f0802f4;
    public static final int monetization_ads_video_ic_replay = 0x7f0802f5;
    public static final int monetization_ads_video_progress_bar_background = 0x7f0802f6;
    /**
     * After the ad run the index jumps from 0x02f6 to 0x031e. The ids still rise with the names,
     * but entries 0x032a and 0x0331 are not held by any field here.
     */
    public static final int native_animation_background = 0x7f08031e;
    public static final int notification_action_background = 0x7f080322;
    public static final int notification_bg = 0x7f080323;
    public static final int notification_bg_low = 0x7f080324;
    public static final int notification_bg_low_normal = 0x7f080325;
    public static final int notification_bg_low_pressed = 0x7f080326;
    public static final int notification_bg_normal = 0x7f080327;
    public static final int notification_bg_normal_pressed = 0x7f080328;
    public static final int notification_icon_background = 0x7f080329;
    /**
     * The template icon ids resume at 0x7f08032b, one past the gap left after 0x7f080329.
     */
    public static final int notification_template_icon_bg = 0x7f08032b;
    public static final int notification_template_icon_low_bg = 0x7f08032c;
    public static final int notification_tile_bg = 0x7f08032d;
    public static final int notify_panel_notification_icon_bg = 0x7f08032e;
    public static final int offline_dialog_background = 0x7f08032f;
    public static final int offline_dialog_default_icon_42dp = 0x7f080330;
    public static final int overflow_menu_button = 0x7f080332;
    /**
     * The last two ids, 0x7f0803c4 and 0x7f0803c5, are the highest here. The class spans entry
     * indices 0x007c to 0x03c5, which is 842 slots, yet holds 202 fields, so most values in that
     * span belong to no field.
     */
    public static final int warning_counter_background = 0x7f0803c4;
    public static final int warning_error_counter_background = 0x7f0803c5;

    /**
     * Private and empty, so no instance can be made; every member is static, and an instance would
     * carry nothing.
     */
    private R$drawable() {
    }
}
