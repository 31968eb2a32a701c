/*
 * Lists layout resource IDs as int constants whose values rise with the names' alphabetical order.
 * Passing one to a layout lookup selects that layout, and the literal values are inlined into
 * readers when they compile.
 */
package com.prilaren.vungle.adapter;

public final class R$layout {
    private R$layout() {
    }

    /**
     * The first entries are scattered: 2131558431 to 2131558433, then 2131558445 and 2131558446,
     * then 2131558454 and 2131558455.
     */
    public static final int admob_empty_layout = 2131558431;
    public static final int applovin_debugger_list_item_detail = 2131558432;
    public static final int applovin_native_ad_media_view = 2131558433;
    public static final int browser_actions_context_menu_page = 2131558445;
    public static final int browser_actions_context_menu_row = 2131558446;
    public static final int creative_debugger_displayed_ad_detail_activity = 2131558454;
    public static final int custom_dialog = 2131558455;
    /**
     * Eleven consecutive IDs, 2131558568 to 2131558578, cover the native ad banner, leader, mrec,
     * template and vertical layouts.
     */
    public static final int max_native_ad_banner_icon_and_text_layout = 2131558568;
    public static final int max_native_ad_banner_view = 2131558569;
    public static final int max_native_ad_leader_view = 2131558570;
    public static final int max_native_ad_media_banner_view = 2131558571;
    public static final int max_native_ad_medium_template_1 = 2131558572;
    public static final int max_native_ad_mrec_view = 2131558573;
    public static final int max_native_ad_recycler_view_item = 2131558574;
    public static final int max_native_ad_small_template_1 = 2131558575;
    public static final int max_native_ad_vertical_banner_view = 2131558576;
    public static final int max_native_ad_vertical_leader_view = 2131558577;
    public static final int max_native_ad_vertical_media_banner_view = 2131558578;
    /**
     * Seven consecutive IDs from 2131558626 to 2131558632 cover the debugger screens, lists and
     * sections.
     */
    public static final int mediation_debugger_ad_unit_detail_activity = 2131558626;
    public static final int mediation_debugger_list_item_right_detail = 2131558627;
    public static final int mediation_debugger_list_section = 2131558628;
    public static final int mediation_debugger_list_section_centered = 2131558629;
    public static final int mediation_debugger_list_view = 2131558630;
    public static final int mediation_debugger_multi_ad_activity = 2131558631;
    public static final int mediation_debugger_text_view_activity = 2131558632;
    /**
     * The notification layout IDs have gaps: 2131558686 and 2131558687, then 2131558694 and
     * 2131558695, then 2131558699 and 2131558700.
     */
    public static final int notification_action = 2131558686;
    public static final int notification_action_tombstone = 2131558687;
    public static final int notification_template_custom_big = 2131558694;
    public static final int notification_template_icon_group = 2131558695;
    public static final int notification_template_part_chronometer = 2131558699;
    public static final int notification_template_part_time = 2131558700;
    /**
     * The offline dialog layout is 2131558701, one above the last notification template.
     */
    public static final int offline_ads_dialog = 2131558701;
}
