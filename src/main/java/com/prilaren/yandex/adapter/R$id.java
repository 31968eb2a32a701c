/*
 * Maps each view id name to a fixed int constant that code and layout files use to refer to that
 * id, and nothing here does more at runtime than load the values. Every value shares the upper
 * half 0x7f0a. The low half rises strictly with the field names in byte order, so the table is
 * sorted by name and by value at once. Because each field is a static final int set from a
 * literal, javac copies the number into every class that reads it, so a changed value here reaches
 * only classes compiled again against this one.
 */
package com.prilaren.yandex.adapter;

/**
 * The sibling classes R$integer, R$layout, R$menu and R$raw use 0x7f0b, 0x7f0d, 0x7f0f and 0x7f12
 * as their upper halves. The upper half of a value alone therefore tells which of these tables it
 * came from, and no value here equals one in those tables.
 */
public final class R$id {
  /**
   * Lowest value in the table; 0x7f0a0000 through 0x7f0a0022 have no field here, so code must not
   * treat the table as starting at zero or as dense.
   */
  public static final int accessibility_action_clickable_span = 0x7f0a0023;
  /**
   * The thirty-two custom action ids fill 0x7f0a0024 to 0x7f0a0043 with no holes, but in name
   * order rather than suffix order: _0 is 0x24 and _1 is 0x25, then _10 through _19 take 0x26 to
   * 0x2f before _2 lands on 0x30. Computing the id for index n as 0x7f0a0024 + n is therefore
   * wrong for every n from 2 to 31; for n = 2 it yields 0x26, which is _10. An index-to-id lookup
   * needs an explicit array of these fields in suffix order.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0024;
  public static final int accessibility_custom_action_1 = 0x7f0a0025;
  public static final int accessibility_custom_action_10 = 0x7f0a0026;
  public static final int accessibility_custom_action_11 = 0x7f0a0027;
  public static final int accessibility_custom_action_12 = 0x7f0a0028;
  public static final int accessibility_custom_action_13 = 0x7f0a0029;
  public static final int accessibility_custom_action_14 = 0x7f0a002a;
  public static final int accessibility_custom_action_15 = 0x7f0a002b;
  public static final int accessibility_custom_action_16 = 0x7f0a002c;
  public static final int accessibility_custom_action_17 = 0x7f0a002d;
  public static final int accessibility_custom_action_18 = 0x7f0a002e;
  public static final int accessibility_custom_action_19 = 0x7f0a002f;
  public static final int accessibility_custom_action_2 = 0x7f0a0030;
  public static final int accessibility_custom_action_20 = 0x7f0a0031;
  public static final int accessibility_custom_action_21 = 0x7f0a0032;
  public static final int accessibility_custom_action_22 = 0x7f0a0033;
  public static final int accessibility_custom_action_23 = 0x7f0a0034;
  public static final int accessibility_custom_action_24 = 0x7f0a0035;
  public static final int accessibility_custom_action_25 = 0x7f0a0036;
  public static final int accessibility_custom_action_26 = 0x7f0a0037;
  public static final int accessibility_custom_action_27 = 0x7f0a0038;
  public static final int accessibility_custom_action_28 = 0x7f0a0039;
  public static final int accessibility_custom_action_29 = 0x7f0a003a;
  /**
   * _3 sits at 0x3b, after _20 to _29, and _4 reaches 0x3e only after _30 and _31 take 0x3c and
   * 0x3d.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a003b;
  public static final int accessibility_custom_action_30 = 0x7f0a003c;
  public static final int accessibility_custom_action_31 = 0x7f0a003d;
  public static final int accessibility_custom_action_4 = 0x7f0a003e;
  public static final int accessibility_custom_action_5 = 0x7f0a003f;
  public static final int accessibility_custom_action_6 = 0x7f0a0040;
  public static final int accessibility_custom_action_7 = 0x7f0a0041;
  public static final int accessibility_custom_action_8 = 0x7f0a0042;
  public static final int accessibility_custom_action_9 = 0x7f0a0043;
  /**
   * The run breaks after 0x7f0a0043: this field is 0x7f0a004f, leaving eleven values without
   * fields, and action_divider next skips 0x50. Neighbouring names do not imply neighbouring
   * values.
   */
  public static final int action_container = 0x7f0a004f;
  public static final int action_divider = 0x7f0a0051;
  public static final int action_image = 0x7f0a0052;
  public static final int action_share = 0x7f0a0058;
  public static final int action_text = 0x7f0a0059;
  public static final int actions = 0x7f0a005b;
  public static final int ad_control_button = 0x7f0a0061;
  public static final int ad_controls_view = 0x7f0a0062;
  public static final int ad_position = 0x7f0a0068;
  public static final int ad_presenter_view = 0x7f0a0069;
  public static final int ad_view_container = 0x7f0a006d;
  public static final int add = 0x7f0a006f;
  public static final int adjust_height = 0x7f0a0070;
  public static final int adjust_width = 0x7f0a0071;
  public static final int adtune_background_view = 0x7f0a0072;
  public static final int adtune_content_container = 0x7f0a0073;
  public static final int adtune_drag_view_container = 0x7f0a0074;
  public static final int adtune_webview_container = 0x7f0a0075;
  public static final int age = 0x7f0a0076;
  public static final int age_divider = 0x7f0a0077;
  public static final int app_open_ad_control_button = 0x7f0a0085;
  public static final int app_open_ad_control_view = 0x7f0a0086;
  /**
   * The seventeen applovin_native_ ids form one dense run from 0x7f0a0087 to 0x7f0a0097, each
   * exactly one above the last.
   */
  public static final int applovin_native_ad_badge_and_title_text_view = 0x7f0a0087;
  public static final int applovin_native_ad_content_linear_layout = 0x7f0a0088;
  public static final int applovin_native_ad_view_container = 0x7f0a0089;
  public static final int applovin_native_advertiser_text_view = 0x7f0a008a;
  public static final int applovin_native_badge_text_view = 0x7f0a008b;
  public static final int applovin_native_body_text_view = 0x7f0a008c;
  public static final int applovin_native_cta_button = 0x7f0a008d;
  public static final int applovin_native_icon_and_text_layout = 0x7f0a008e;
  public static final int applovin_native_icon_image_view = 0x7f0a008f;
  public static final int applovin_native_icon_view = 0x7f0a0090;
  public static final int applovin_native_inner_linear_layout = 0x7f0a0091;
  public static final int applovin_native_inner_parent_layout = 0x7f0a0092;
  public static final int applovin_native_leader_icon_and_text_layout = 0x7f0a0093;
  public static final int applovin_native_media_content_view = 0x7f0a0094;
  public static final int applovin_native_options_view = 0x7f0a0095;
  public static final int applovin_native_star_rating_view = 0x7f0a0096;
  public static final int applovin_native_title_text_view = 0x7f0a0097;
  public static final int async = 0x7f0a009a;
  public static final int auto = 0x7f0a00a1;
  public static final int banner_ad_view_container = 0x7f0a00ab;
  public static final int banner_control_button = 0x7f0a00ac;
  public static final int banner_control_view = 0x7f0a00ad;
  public static final int banner_label = 0x7f0a00ae;
  public static final int base_tabbed_title_container_scroller = 0x7f0a00b2;
  public static final int bitmap_load_references_tag = 0x7f0a00b8;
  public static final int blocking = 0x7f0a00b9;
  public static final int body = 0x7f0a00ba;
  public static final int body_container = 0x7f0a00bb;
  public static final int bottom = 0x7f0a00bd;
  public static final int browser_actions_header_text = 0x7f0a00c4;
  public static final int browser_actions_menu_item_icon = 0x7f0a00c5;
  public static final int browser_actions_menu_item_text = 0x7f0a00c6;
  public static final int browser_actions_menu_items = 0x7f0a00c7;
  public static final int browser_actions_menu_view = 0x7f0a00c8;
  public static final int call_to_action = 0x7f0a00dc;
  public static final int center = 0x7f0a00e0;
  /**
   * centerCrop follows center directly at 0x7f0a00e1, so a name that extends another sorts right
   * after it; chronometer then jumps to 0x7f0a00ea.
   */
  public static final int centerCrop = 0x7f0a00e1;
  public static final int chronometer = 0x7f0a00ea;
  public static final int close = 0x7f0a00f1;
  public static final int dark = 0x7f0a0118;
  public static final int debug_panel_root = 0x7f0a011a;
  /**
   * detailImageView keeps its mixed case, and its value 0x7f0a0127, between 0x7f0a011a and
   * 0x7f0a0129, fits ordering by raw character codes.
   */
  public static final int detailImageView = 0x7f0a0127;
  public static final int dialog_button = 0x7f0a0129;
  /**
   * The eighteen div_ ids run densely from 0x7f0a0132 to 0x7f0a0143; div_gallery at 0x136 comes
   * just before div_gallery_item_index at 0x137 by the same prefix rule as center and centerCrop.
   */
  public static final int div_additional_background_layer_tag = 0x7f0a0132;
  public static final int div_custom_tag = 0x7f0a0133;
  public static final int div_default_background_list_tag = 0x7f0a0134;
  public static final int div_focused_background_list_tag = 0x7f0a0135;
  public static final int div_gallery = 0x7f0a0136;
  public static final int div_gallery_item_index = 0x7f0a0137;
  public static final int div_layout_provider_listener_id = 0x7f0a0138;
  public static final int div_non_transition_alpha = 0x7f0a0139;
  public static final int div_pager_item_clip_id = 0x7f0a013a;
  public static final int div_penetrating_longtap_tag = 0x7f0a013b;
  public static final int div_releasable_list = 0x7f0a013c;
  public static final int div_tabbed_tab_title_item = 0x7f0a013d;
  public static final int div_tabs_block = 0x7f0a013e;
  public static final int div_tabs_container_helper = 0x7f0a013f;
  public static final int div_tabs_divider = 0x7f0a0140;
  public static final int div_tabs_pager_container = 0x7f0a0141;
  public static final int div_tooltips_tag = 0x7f0a0142;
  public static final int div_transition_position = 0x7f0a0143;
  public static final int domain = 0x7f0a0144;
  public static final int dot_indicator = 0x7f0a0145;
  public static final int email_report_tv = 0x7f0a0156;
  public static final int favicon = 0x7f0a0194;
  public static final int feed_progressbar = 0x7f0a019c;
  public static final int feedback = 0x7f0a019d;
  public static final int fill = 0x7f0a019e;
  public static final int fit = 0x7f0a01a2;
  /**
   * fitCenter at 0x1a3 sorts before fitXY at 0x1a7 because uppercase C is below X, and both follow
   * plain fit at 0x1a2; the three values between fitCenter and fitXY have no field here.
   */
  public static final int fitCenter = 0x7f0a01a3;
  public static final int fitXY = 0x7f0a01a7;
  public static final int fixed = 0x7f0a01a8;
  public static final int forever = 0x7f0a01ae;
  public static final int icon = 0x7f0a01f0;
  public static final int icon_group = 0x7f0a01f2;
  public static final int icon_large = 0x7f0a01f3;
  public static final int icon_only = 0x7f0a01f4;
  public static final int icon_placeholder = 0x7f0a01f5;
  public static final int icon_small = 0x7f0a01f6;
  /**
   * imageView at 0x1fb comes before image_loaded_flag at 0x1fc because uppercase V has a lower
   * code than underscore. A case-insensitive sort would put them the other way round.
   */
  public static final int imageView = 0x7f0a01fb;
  public static final int image_loaded_flag = 0x7f0a01fc;
  public static final int image_view = 0x7f0a01fd;
  public static final int info = 0x7f0a0201;
  public static final int instream_call_to_action = 0x7f0a020a;
  public static final int instream_cta_container = 0x7f0a020b;
  public static final int instream_mute = 0x7f0a020c;
  public static final int instream_progress_display_view = 0x7f0a020d;
  public static final int instream_skip = 0x7f0a020e;
  public static final int interstitial_control_button = 0x7f0a0211;
  public static final int interstitial_control_view = 0x7f0a0212;
  public static final int italic = 0x7f0a0216;
  /**
   * The sixteen item_ ids are dense from 0x7f0a0218 to 0x7f0a0227, ending with
   * item_touch_helper_previous_elevation and item_warning_button in name order.
   */
  public static final int item_ad_unit_format = 0x7f0a0218;
  public static final int item_ad_unit_id = 0x7f0a0219;
  public static final int item_button = 0x7f0a021a;
  public static final int item_divider = 0x7f0a021b;
  public static final int item_info_first = 0x7f0a021c;
  public static final int item_info_list = 0x7f0a021d;
  public static final int item_info_second = 0x7f0a021e;
  public static final int item_logo = 0x7f0a021f;
  public static final int item_mediation_adapter = 0x7f0a0220;
  public static final int item_name = 0x7f0a0221;
  public static final int item_subtitle = 0x7f0a0222;
  public static final int item_switch = 0x7f0a0223;
  public static final int item_text = 0x7f0a0224;
  public static final int item_title = 0x7f0a0225;
  public static final int item_touch_helper_previous_elevation = 0x7f0a0226;
  public static final int item_warning_button = 0x7f0a0227;
  public static final int layout = 0x7f0a0230;
  public static final int left_scroll_control_button = 0x7f0a0233;
  public static final int light = 0x7f0a0235;
  public static final int line1 = 0x7f0a0236;
  public static final int line3 = 0x7f0a0237;
  public static final int listView = 0x7f0a023b;
  public static final int load_references_tag = 0x7f0a023e;
  public static final int loading_view = 0x7f0a0241;
  /**
   * The widest hole in the table is here: loading_view is 0x7f0a0241 and media is 0x7f0a0315, so
   * 211 values between them have no field in this class.
   */
  public static final int media = 0x7f0a0315;
  public static final int media_container = 0x7f0a0317;
  public static final int mrec_ad_view_container = 0x7f0a0329;
  public static final int mrec_control_button = 0x7f0a032a;
  public static final int mrec_control_view = 0x7f0a032b;
  public static final int multiply = 0x7f0a0343;
  public static final int native_ad_view_container = 0x7f0a0345;
  public static final int native_banner_switch = 0x7f0a0346;
  public static final int native_control_button = 0x7f0a0347;
  public static final int native_control_view = 0x7f0a0348;
  public static final int native_mrec_switch = 0x7f0a0349;
  public static final int navigation_icon = 0x7f0a035e;
  /**
   * noScale at 0x366 comes before none at 0x369 because uppercase S sorts below lowercase n.
   */
  public static final int noScale = 0x7f0a0366;
  public static final int none = 0x7f0a0369;
  public static final int normal = 0x7f0a036a;
  public static final int notification_background = 0x7f0a036c;
  public static final int notification_main_column = 0x7f0a036d;
  public static final int notification_main_column_container = 0x7f0a036e;
  public static final int offline_dialog_advertiser_name = 0x7f0a0370;
  public static final int offline_dialog_image = 0x7f0a0371;
  public static final int offline_dialog_text = 0x7f0a0372;
  public static final int overflow_menu = 0x7f0a037d;
  public static final int price = 0x7f0a03c9;
  public static final int rating = 0x7f0a03d7;
  public static final int rating_container = 0x7f0a03d9;
  public static final int rating_text = 0x7f0a03da;
  public static final int recycler_view = 0x7f0a03dd;
  public static final int report_ad_button = 0x7f0a03de;
  public static final int review_count = 0x7f0a03ea;
  public static final int rewarded_control_button = 0x7f0a03eb;
  public static final int rewarded_control_view = 0x7f0a03ec;
  public static final int right_icon = 0x7f0a03ef;
  public static final int right_scroll_control_button = 0x7f0a03f0;
  public static final int right_side = 0x7f0a03f1;
  public static final int root_view = 0x7f0a03f3;
  public static final int screen = 0x7f0a03fd;
  public static final int scrollable = 0x7f0a0403;
  public static final int show_mrec_button = 0x7f0a041e;
  public static final int show_native_button = 0x7f0a041f;
  public static final int sponsored = 0x7f0a0444;
  public static final int sponsored_container = 0x7f0a0445;
  public static final int sponsored_delimiter = 0x7f0a0446;
  public static final int sponsored_image = 0x7f0a0447;
  public static final int src_atop = 0x7f0a044c;
  public static final int src_in = 0x7f0a044d;
  public static final int src_over = 0x7f0a044e;
  public static final int standard = 0x7f0a044f;
  public static final int start = 0x7f0a0450;
  public static final int status_textview = 0x7f0a0457;
  public static final int stretch = 0x7f0a0459;
  public static final int tab_height_cache = 0x7f0a0462;
  public static final int tab_sliding_oval_indicator = 0x7f0a0463;
  /**
   * The thirteen tag_ ids are dense from 0x7f0a0464 to 0x7f0a0470. As plain int constants they
   * carry no type, so nothing here stops one from being passed where an id from another table is
   * expected.
   */
  public static final int tag_accessibility_actions = 0x7f0a0464;
  public static final int tag_accessibility_clickable_spans = 0x7f0a0465;
  public static final int tag_accessibility_heading = 0x7f0a0466;
  public static final int tag_accessibility_pane_title = 0x7f0a0467;
  public static final int tag_on_apply_window_listener = 0x7f0a0468;
  public static final int tag_on_receive_content_listener = 0x7f0a0469;
  public static final int tag_on_receive_content_mime_types = 0x7f0a046a;
  public static final int tag_screen_reader_focusable = 0x7f0a046b;
  public static final int tag_state_description = 0x7f0a046c;
  public static final int tag_transition_group = 0x7f0a046d;
  public static final int tag_unhandled_key_event_manager = 0x7f0a046e;
  public static final int tag_unhandled_key_listeners = 0x7f0a046f;
  public static final int tag_window_insets_animation_callback = 0x7f0a0470;
  public static final int text = 0x7f0a0472;
  public static final int text2 = 0x7f0a0473;
  /**
   * textView at 0x479 follows text2 at 0x473 because the digit 2 sorts below uppercase V; the five
   * values between them have no field here.
   */
  public static final int textView = 0x7f0a0479;
  public static final int time = 0x7f0a0491;
  public static final int timer_container = 0x7f0a0492;
  public static final int timer_value = 0x7f0a0493;
  public static final int title = 0x7f0a0494;
  public static final int toolbar_navigation_button = 0x7f0a0498;
  public static final int toolbar_share_button = 0x7f0a0499;
  public static final int toolbar_title = 0x7f0a049a;
  public static final int top = 0x7f0a049b;
  public static final int trademark_delimiter = 0x7f0a049e;
  public static final int trademark_icon = 0x7f0a049f;
  public static final int verification_close = 0x7f0a04b5;
  public static final int verification_dismiss = 0x7f0a04b6;
  public static final int verification_text = 0x7f0a04b7;
  public static final int verification_title = 0x7f0a04b8;
  public static final int video_count_down_control = 0x7f0a04bc;
  public static final int video_mute_control = 0x7f0a04be;
  public static final int video_progress_control = 0x7f0a04bf;
  public static final int view_tree_lifecycle_owner = 0x7f0a04c5;
  public static final int warning = 0x7f0a04cb;
  /**
   * Last and highest entry. The full range runs from 0x7f0a0023 to 0x7f0a04d0, yet only 258 of
   * those 1198 values have fields.
   */
  public static final int wide = 0x7f0a04d0;

  /**
   * The constructor is private, so no code outside the class can create an instance. Together with
   * the final class, this means access goes only through the static fields.
   */
  private R$id() {}
}
