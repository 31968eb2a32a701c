/*
 * Lists color resource IDs as int constants for ID-based lookups. Values rise with the names'
 * alphabetical order, and none of them overlaps the ranges used by the sibling resource classes.
 */
package com.prilaren.vungle.adapter;

public final class R$color {
    /**
     * Private so the class is never instantiated; it only carries static constants.
     */
    private R$color() {
    }

    public static final int androidx_core_ripple_material_light = 2131099678;
    public static final int androidx_core_secondary_text_default_material_light = 2131099679;
    /**
     * The prefixed sdk colors fill a consecutive run of twenty-one IDs, from 2131099680 to
     * 2131099700, one per constant.
     */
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
    /**
     * Four consecutive IDs, 2131099712 to 2131099715, follow a gap of eleven values after
     * 2131099700 that no field here holds.
     */
    public static final int browser_actions_bg_grey = 2131099712;
    public static final int browser_actions_divider_color = 2131099713;
    public static final int browser_actions_text_color = 2131099714;
    public static final int browser_actions_title_color = 2131099715;
    /**
     * Eleven consecutive IDs from 2131099741 to 2131099751 cover the dark and light text states
     * and the tint, in name order.
     */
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
    /**
     * The last four IDs jump ahead to 2131100445 and later, so code cannot assume that color IDs
     * are contiguous across the whole class.
     */
    public static final int notification_action_color_filter = 2131100445;
    public static final int notification_icon_bg_color = 2131100446;
    public static final int ripple_material_light = 2131100468;
    public static final int secondary_text_default_material_light = 2131100470;
}
