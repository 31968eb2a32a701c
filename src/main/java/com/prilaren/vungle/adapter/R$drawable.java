/*
 * Lists drawable resource IDs as int constants whose values rise with the names' alphabetical
 * order. The class carries no logic: an image is reached by passing one of these IDs to a resource
 * lookup. Because each field is a literal constant, Java copies its value into readers when they
 * compile.
 */
package com.prilaren.vungle.adapter;

public final class R$drawable {
    /**
     * Private so no instance exists; the class is only a namespace for its static fields.
     */
    private R$drawable() {
    }

    /**
     * The three close-button IDs are consecutive, 2131230844 to 2131230846, and the prefixed
     * entries continue directly from 2131230847.
     */
    public static final int admob_close_button_black_circle_white_cross = 2131230844;
    public static final int admob_close_button_white_circle_black_cross = 2131230845;
    public static final int admob_close_button_white_cross = 2131230846;
    public static final int applovin_creative_debugger_report_ad_rounded_button = 2131230847;
    public static final int applovin_ic_baseline_add_circle_outline = 2131230848;
    public static final int applovin_ic_check_mark_bordered = 2131230849;
    public static final int applovin_ic_check_mark_borderless = 2131230850;
    public static final int applovin_ic_disclosure_arrow = 2131230851;
    /**
     * The mediation icon IDs start at 2131230852 and are not fully contiguous. No field holds
     * 2131230862 or 2131230867, so a lookup by either raw value finds no name in this class.
     */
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
    /**
     * The placeholder icon takes 2131230874, its place in alphabetical order, so it sits inside
     * the group rather than at its end.
     */
    public static final int applovin_ic_mediation_placeholder = 2131230874;
    public static final int applovin_ic_mediation_pubmatic = 2131230875;
    public static final int applovin_ic_mediation_smaato = 2131230876;
    public static final int applovin_ic_mediation_tiktok = 2131230877;
    public static final int applovin_ic_mediation_unity = 2131230878;
    public static final int applovin_ic_mediation_verve = 2131230879;
    public static final int applovin_ic_mediation_vungle = 2131230880;
    public static final int applovin_ic_mediation_yandex = 2131230881;
    public static final int applovin_ic_mediation_yso = 2131230882;
    /**
     * The player-control and warning icon IDs continue the same run without gaps through
     * 2131230898.
     */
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
    /**
     * The next run starts at 2131230945, which is 47 above 2131230898, and stays consecutive
     * through 2131230963 across all nineteen sign-in icon and text drawables.
     */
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
    /**
     * Two consecutive IDs, 2131231131 and 2131231132, follow a large jump in value.
     */
    public static final int googleg_disabled_color_18 = 2131231131;
    public static final int googleg_standard_color_18 = 2131231132;
    /**
     * The notification backgrounds run from 2131231522, with no field for 2131231530 between the
     * icon background and the template icon background.
     */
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
    /**
     * The two offline-dialog IDs, 2131231535 and 2131231536, are the highest in the class.
     */
    public static final int offline_dialog_background = 2131231535;
    public static final int offline_dialog_default_icon_42dp = 2131231536;
}
