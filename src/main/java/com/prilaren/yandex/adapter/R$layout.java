/*
 * Holds layout resource ids, all sharing the upper half 0x7f0d, with the low half rising in byte
 * order of the names. The values are compile-time constants inlined into the classes that read
 * them. They name layouts and are not positions in any list, as the holes between them show.
 */
package com.prilaren.yandex.adapter;

public final class R$layout {
  /**
   * Lowest value here at 0x7f0d001d; admob_empty_layout follows at 0x1f, so 0x1e has no field.
   */
  public static final int activity_debug = 0x7f0d001d;
  public static final int admob_empty_layout = 0x7f0d001f;
  public static final int applovin_debugger_list_item_detail = 0x7f0d0020;
  public static final int applovin_native_ad_media_view = 0x7f0d0021;
  public static final int browser_actions_context_menu_page = 0x7f0d002d;
  public static final int browser_actions_context_menu_row = 0x7f0d002e;
  public static final int creative_debugger_displayed_ad_detail_activity = 0x7f0d0036;
  public static final int custom_dialog = 0x7f0d0037;
  /**
   * The debug_panel_ ids run densely from 0x7f0d0038 to 0x7f0d003e.
   */
  public static final int debug_panel_item_action_button = 0x7f0d0038;
  public static final int debug_panel_item_ad_unit = 0x7f0d0039;
  public static final int debug_panel_item_ad_units = 0x7f0d003a;
  public static final int debug_panel_item_divider = 0x7f0d003b;
  public static final int debug_panel_item_mediation_adapter = 0x7f0d003c;
  public static final int debug_panel_item_switch = 0x7f0d003d;
  public static final int debug_panel_toolbar = 0x7f0d003e;
  /**
   * deubg_panel_item_header sorts after debug_panel_toolbar because u is above b, and its value
   * 0x7f0d004e leaves fifteen values after 0x3e without fields.
   */
  public static final int deubg_panel_item_header = 0x7f0d004e;
  public static final int deubg_panel_item_key_value = 0x7f0d004f;
  /**
   * Eleven max_native_ad_ ids run densely from 0x7f0d00a8 to 0x7f0d00b2.
   */
  public static final int max_native_ad_banner_icon_and_text_layout = 0x7f0d00a8;
  public static final int max_native_ad_banner_view = 0x7f0d00a9;
  public static final int max_native_ad_leader_view = 0x7f0d00aa;
  public static final int max_native_ad_media_banner_view = 0x7f0d00ab;
  public static final int max_native_ad_medium_template_1 = 0x7f0d00ac;
  public static final int max_native_ad_mrec_view = 0x7f0d00ad;
  public static final int max_native_ad_recycler_view_item = 0x7f0d00ae;
  public static final int max_native_ad_small_template_1 = 0x7f0d00af;
  public static final int max_native_ad_vertical_banner_view = 0x7f0d00b0;
  public static final int max_native_ad_vertical_leader_view = 0x7f0d00b1;
  public static final int max_native_ad_vertical_media_banner_view = 0x7f0d00b2;
  /**
   * The mediation_debugger_ ids resume at 0x7f0d00e2 after a hole of 47 values.
   */
  public static final int mediation_debugger_ad_unit_detail_activity = 0x7f0d00e2;
  public static final int mediation_debugger_list_item_right_detail = 0x7f0d00e3;
  public static final int mediation_debugger_list_section = 0x7f0d00e4;
  public static final int mediation_debugger_list_section_centered = 0x7f0d00e5;
  public static final int mediation_debugger_list_view = 0x7f0d00e6;
  public static final int mediation_debugger_multi_ad_activity = 0x7f0d00e7;
  public static final int mediation_debugger_text_view_activity = 0x7f0d00e8;
  /**
   * Twenty monetization_ ids run densely from 0x7f0d00e9 to 0x7f0d00fc, straight on from
   * 0x7f0d00e8.
   */
  public static final int monetization_ads_feed_item = 0x7f0d00e9;
  public static final int monetization_ads_feed_progressbar = 0x7f0d00ea;
  public static final int monetization_ads_internal_adtune_container = 0x7f0d00eb;
  public static final int monetization_ads_internal_divkit = 0x7f0d00ec;
  public static final int monetization_ads_internal_instream_skin_v1 = 0x7f0d00ed;
  public static final int monetization_ads_internal_instream_skin_v2 = 0x7f0d00ee;
  public static final int monetization_ads_internal_multibanner_controls = 0x7f0d00ef;
  public static final int monetization_ads_internal_native_interstitial_close = 0x7f0d00f0;
  public static final int monetization_ads_internal_native_interstitial_content = 0x7f0d00f1;
  public static final int monetization_ads_internal_native_interstitial_landscape_horizontal_media = 0x7f0d00f2;
  public static final int monetization_ads_internal_native_interstitial_landscape_sponsored_container = 0x7f0d00f3;
  /**
   * Field names are resolved at compile time, so code that refers to this layout must spell the
   * name exactly as it is written here.
   */
  public static final int monetization_ads_internal_native_interstitial_landscape_vetrical_media = 0x7f0d00f4;
  public static final int monetization_ads_internal_native_interstitial_portrait = 0x7f0d00f5;
  public static final int monetization_ads_internal_native_rewarded_controls = 0x7f0d00f6;
  public static final int monetization_ads_internal_native_rewarded_landscape = 0x7f0d00f7;
  public static final int monetization_ads_internal_native_rewarded_portrait = 0x7f0d00f8;
  public static final int monetization_ads_internal_outstream_controls_app_install = 0x7f0d00f9;
  public static final int monetization_ads_internal_outstream_controls_default = 0x7f0d00fa;
  public static final int monetization_ads_internal_outstream_controls_fullscreen_content_v1 = 0x7f0d00fb;
  public static final int monetization_ads_internal_rewarded_close_verification = 0x7f0d00fc;
  /**
   * The notification ids are sparse: 0x11e and 0x11f, then 0x126 after six values without fields,
   * then 0x127, then 0x12b after three more.
   */
  public static final int notification_action = 0x7f0d011e;
  public static final int notification_action_tombstone = 0x7f0d011f;
  public static final int notification_template_custom_big = 0x7f0d0126;
  public static final int notification_template_icon_group = 0x7f0d0127;
  public static final int notification_template_part_chronometer = 0x7f0d012b;
  public static final int notification_template_part_time = 0x7f0d012c;
  /**
   * Highest layout value, 0x7f0d012d, directly after 0x12c.
   */
  public static final int offline_ads_dialog = 0x7f0d012d;

  /**
   * The private constructor leaves the class as a holder of static constants only.
   */
  private R$layout() {}
}
