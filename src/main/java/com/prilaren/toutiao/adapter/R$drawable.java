/*
 * Holds 273 drawable resource identifiers as int constants, so other code can name a drawable by
 * field instead of by raw number. Every value shares the high half 0x7f08 and differs only in its
 * low 16 bits, following Android's packed resource-ID layout in which the top byte is the package
 * and the next byte is the resource type. The class carries no state and no behaviour, and the
 * fields do not depend on each other, so there is no call order to respect. Values rise with the
 * alphabetical order of the field names, from 0x7f08002c at the top to 0x7f0803c3 at the bottom.
 */
package com.prilaren.toutiao.adapter;

/**
 * Final, with only static members and a private constructor, so there is nothing to subclass or
 * instantiate. Every use goes through the class name, for example R$drawable.tt_close_btn.
 */
public final class R$drawable {
  /**
   * Each field is a compile-time constant, so javac copies its value into every class that reads
   * it. Changing a number here without recompiling those readers leaves them holding the old ID.
   * Because the fields are constant expressions, they can also serve as switch case labels. The
   * low half of this first value is 0x002c, which is 44 in decimal. From here through
   * abc_vector_test, 79 fields hold the 79 consecutive values 0x7f08002c to 0x7f08007a.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08002c;
  
  public static final int abc_action_bar_item_background_material = 0x7f08002d;
  
  public static final int abc_btn_borderless_material = 0x7f08002e;
  
  public static final int abc_btn_check_material = 0x7f08002f;
  
  /**
   * This entry is exactly one above abc_btn_check_material (0x7f08002f, then 0x7f080030). Even so,
   * no ID should be reached by adding one to a neighbour. Elsewhere in the list, adjacent fields
   * differ by more than one.
   */
  public static final int abc_btn_check_material_anim = 0x7f080030;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080031;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080032;
  
  public static final int abc_btn_colored_material = 0x7f080033;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f080034;
  
  public static final int abc_btn_radio_material = 0x7f080035;
  
  public static final int abc_btn_radio_material_anim = 0x7f080036;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080037;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080038;
  
  /**
   * Digit runs such as 00001 and 00012 belong to the field names, not the values. These two
   * constants are 0x7f080039 and 0x7f08003a, exactly one apart.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080039;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003a;
  
  public static final int abc_cab_background_internal_bg = 0x7f08003b;
  
  public static final int abc_cab_background_top_material = 0x7f08003c;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08003d;
  
  public static final int abc_control_background_material = 0x7f08003e;
  
  public static final int abc_dialog_material_background = 0x7f08003f;
  
  public static final int abc_edit_text_material = 0x7f080040;
  
  public static final int abc_ic_ab_back_material = 0x7f080041;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080042;
  
  public static final int abc_ic_clear_material = 0x7f080043;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080044;
  
  public static final int abc_ic_go_search_api_material = 0x7f080045;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080046;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080047;
  
  public static final int abc_ic_menu_overflow_material = 0x7f080048;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080049;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004a;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08004b;
  
  public static final int abc_ic_search_api_material = 0x7f08004c;
  
  public static final int abc_ic_voice_search_api_material = 0x7f08004d;
  
  public static final int abc_item_background_holo_dark = 0x7f08004e;
  
  public static final int abc_item_background_holo_light = 0x7f08004f;
  
  public static final int abc_list_divider_material = 0x7f080050;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f080051;
  
  public static final int abc_list_focused_holo = 0x7f080052;
  
  public static final int abc_list_longpressed_holo = 0x7f080053;
  
  public static final int abc_list_pressed_holo_dark = 0x7f080054;
  
  public static final int abc_list_pressed_holo_light = 0x7f080055;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080056;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080057;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080058;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f080059;
  
  public static final int abc_list_selector_holo_dark = 0x7f08005a;
  
  public static final int abc_list_selector_holo_light = 0x7f08005b;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005c;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f08005d;
  
  public static final int abc_ratingbar_indicator_material = 0x7f08005e;
  
  public static final int abc_ratingbar_material = 0x7f08005f;
  
  public static final int abc_ratingbar_small_material = 0x7f080060;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080061;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080062;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080063;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080064;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080065;
  
  public static final int abc_seekbar_thumb_material = 0x7f080066;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f080067;
  
  public static final int abc_seekbar_track_material = 0x7f080068;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080069;
  
  public static final int abc_spinner_textfield_background_material = 0x7f08006a;
  
  public static final int abc_star_black_48dp = 0x7f08006b;
  
  public static final int abc_star_half_black_48dp = 0x7f08006c;
  
  public static final int abc_switch_thumb_material = 0x7f08006d;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f08006e;
  
  public static final int abc_tab_indicator_material = 0x7f08006f;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080070;
  
  public static final int abc_text_cursor_material = 0x7f080071;
  
  public static final int abc_text_select_handle_left_mtrl = 0x7f080072;
  
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080073;
  
  public static final int abc_text_select_handle_right_mtrl = 0x7f080074;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080075;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080076;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080077;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080078;
  
  public static final int abc_textfield_search_material = 0x7f080079;
  
  /**
   * The next constant after this one is 0x7f08007c, so 0x7f08007b is held by no field in this
   * class. A loop that steps through a range of IDs by one would land on that value without a
   * matching name.
   */
  public static final int abc_vector_test = 0x7f08007a;
  
  /**
   * All values keep the sign bit clear because their top byte is 0x7f. Signed int comparison
   * therefore orders them the same way an unsigned one would, so 0x7f08007c < 0x7f08007d holds
   * either way.
   */
  public static final int admob_close_button_black_circle_white_cross = 0x7f08007c;
  
  public static final int admob_close_button_white_circle_black_cross = 0x7f08007d;
  
  public static final int admob_close_button_white_cross = 0x7f08007e;
  
  /**
   * From this field up to the last one before btn_checkbox_checked_mtrl, 52 fields hold the 52
   * consecutive values 0x7f08007f through 0x7f0800b2.
   */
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
  
  public static final int applovin_ic_mediation_google_ad_manager = 0x7f08008d;
  
  public static final int applovin_ic_mediation_hyprmx = 0x7f08008e;
  
  public static final int applovin_ic_mediation_inmobi = 0x7f08008f;
  
  public static final int applovin_ic_mediation_ironsource = 0x7f080090;
  
  public static final int applovin_ic_mediation_line = 0x7f080091;
  
  public static final int applovin_ic_mediation_linkedin = 0x7f080092;
  
  public static final int applovin_ic_mediation_maio = 0x7f080093;
  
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
   * The value jumps from 0x7f0800b2 on the previous field to 0x7f0800b9 here, a step of 7. Code
   * must not infer one field's ID from where its neighbour sits in the list.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800b9;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ba;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800bb;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800bc;
  
  /**
   * The four btn_radio_ values 0x7f0800c0 to 0x7f0800c3 follow the four btn_checkbox_ values
   * 0x7f0800b9 to 0x7f0800bc. The three values between the two runs are held by no field here.
   */
  public static final int btn_radio_off_mtrl = 0x7f0800c0;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800c1;
  
  public static final int btn_radio_on_mtrl = 0x7f0800c2;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800c3;
  
  /**
   * From this field through the last one before googleg_disabled_color_18, 19 fields hold the 19
   * consecutive values 0x7f0800e1 to 0x7f0800f3. That is 0xf3 − 0xe1 + 1, or 18 + 1.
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
   * The step from the previous value, 0x7f0800f3, to 0x7f08019b is 0xa8, or 168. This is the
   * widest jump between neighbouring fields in the class.
   */
  public static final int googleg_disabled_color_18 = 0x7f08019b;
  
  public static final int googleg_standard_color_18 = 0x7f08019c;
  
  /**
   * Six consecutive values, 0x7f0801b9 through 0x7f0801be. Each _low or _video variant gets its
   * own ID right after its base name, so a variant is a separate resource and never an offset
   * applied at run time.
   */
  public static final int ic_call_answer = 0x7f0801b9;
  
  public static final int ic_call_answer_low = 0x7f0801ba;
  
  public static final int ic_call_answer_video = 0x7f0801bb;
  
  public static final int ic_call_answer_video_low = 0x7f0801bc;
  
  public static final int ic_call_decline = 0x7f0801bd;
  
  public static final int ic_call_decline_low = 0x7f0801be;
  
  /**
   * From here to notification_icon_background, eight fields hold the consecutive values 0x7f080322
   * to 0x7f080329.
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
   * This value is 0x7f08032b, two above notification_icon_background's 0x7f080329. No field here
   * holds 0x7f08032a.
   */
  public static final int notification_template_icon_bg = 0x7f08032b;
  
  public static final int notification_template_icon_low_bg = 0x7f08032c;
  
  public static final int notification_tile_bg = 0x7f08032d;
  
  public static final int notify_panel_notification_icon_bg = 0x7f08032e;
  
  public static final int offline_dialog_background = 0x7f08032f;
  
  public static final int offline_dialog_default_icon_42dp = 0x7f080330;
  
  /**
   * The step from 0x7f080330 on the previous field to 0x7f08036a here is 0x3a, or 58 values.
   */
  public static final int tooltip_frame_dark = 0x7f08036a;
  
  public static final int tooltip_frame_light = 0x7f08036b;
  
  /**
   * From this field to the end of the list, all 88 tt_ constants hold the 88 consecutive values
   * 0x7f08036c through 0x7f0803c3. That is 0x3c3 − 0x36c + 1, or 87 + 1.
   */
  public static final int tt_ad_arrow_backward = 0x7f08036c;
  
  public static final int tt_ad_arrow_forward = 0x7f08036d;
  
  public static final int tt_ad_arrow_right = 0x7f08036e;
  
  public static final int tt_ad_bg_header_gradient = 0x7f08036f;
  
  /**
   * The digit groups 300_250 and 320_50 are part of the names only. The two values are 0x7f080370
   * and 0x7f080371.
   */
  public static final int tt_ad_closed_background_300_250 = 0x7f080370;
  
  public static final int tt_ad_closed_background_320_50 = 0x7f080371;
  
  public static final int tt_ad_feedback = 0x7f080372;
  
  public static final int tt_ad_feedback_new = 0x7f080373;
  
  public static final int tt_ad_link = 0x7f080374;
  
  public static final int tt_ad_logo = 0x7f080375;
  
  public static final int tt_ad_refresh = 0x7f080376;
  
  public static final int tt_ad_threedots = 0x7f080377;
  
  public static final int tt_ad_xmark = 0x7f080378;
  
  public static final int tt_ad_zoom_down = 0x7f080379;
  
  public static final int tt_ad_zoom_up = 0x7f08037a;
  
  public static final int tt_app_open_top_bg = 0x7f08037b;
  
  public static final int tt_blue_hand = 0x7f08037c;
  
  public static final int tt_button_back = 0x7f08037d;
  
  public static final int tt_button_blue_back = 0x7f08037e;
  
  public static final int tt_close_btn = 0x7f08037f;
  
  public static final int tt_close_move_details_normal = 0x7f080380;
  
  public static final int tt_close_move_details_pressed = 0x7f080381;
  
  public static final int tt_dislike_icon = 0x7f080382;
  
  /**
   * The trailing 2 makes this a separate constant, 0x7f080383, one above tt_dislike_icon's
   * 0x7f080382. The two names never resolve to the same value.
   */
  public static final int tt_dislike_icon2 = 0x7f080383;
  
  public static final int tt_dislike_toast = 0x7f080384;
  
  public static final int tt_enlarge_video = 0x7f080385;
  
  public static final int tt_item_background_material = 0x7f080386;
  
  public static final int tt_lefterbackicon_titlebar = 0x7f080387;
  
  public static final int tt_lefterbackicon_titlebar_for_dark = 0x7f080388;
  
  public static final int tt_lefterbackicon_titlebar_press = 0x7f080389;
  
  public static final int tt_lefterbackicon_titlebar_press_for_dark = 0x7f08038a;
  
  public static final int tt_mute = 0x7f08038b;
  
  public static final int tt_new_pause_video = 0x7f08038c;
  
  public static final int tt_new_pause_video_press = 0x7f08038d;
  
  public static final int tt_new_play_video = 0x7f08038e;
  
  public static final int tt_normalscreen_loading = 0x7f08038f;
  
  public static final int tt_pangle_ad_close_drawable = 0x7f080390;
  
  public static final int tt_refreshing_video_textpage_normal = 0x7f080391;
  
  public static final int tt_refreshing_video_textpage_pressed = 0x7f080392;
  
  public static final int tt_report_ad_arrow = 0x7f080393;
  
  public static final int tt_reward_full_feedback = 0x7f080394;
  
  public static final int tt_reward_full_mute = 0x7f080395;
  
  public static final int tt_reward_full_unmute = 0x7f080396;
  
  public static final int tt_shadow_fullscreen_top = 0x7f080397;
  
  public static final int tt_shadow_lefterback_titlebar = 0x7f080398;
  
  public static final int tt_shadow_lefterback_titlebar_press = 0x7f080399;
  
  /**
   * The four tt_shadow_lefterback_titlebar fields hold four distinct consecutive values,
   * 0x7f080398 through 0x7f08039b. Each combination of the press and withoutnight suffixes needs
   * its own field, not a flag added to the base value.
   */
  public static final int tt_shadow_lefterback_titlebar_press_withoutnight = 0x7f08039a;
  
  public static final int tt_shadow_lefterback_titlebar_withoutnight = 0x7f08039b;
  
  public static final int tt_shrink_fullscreen = 0x7f08039c;
  
  public static final int tt_shrink_video = 0x7f08039d;
  
  public static final int tt_skip_btn = 0x7f08039e;
  
  public static final int tt_splash_hand = 0x7f08039f;
  
  public static final int tt_splash_hand2 = 0x7f0803a0;
  
  public static final int tt_splash_rock = 0x7f0803a1;
  
  public static final int tt_splash_shake_hand = 0x7f0803a2;
  
  public static final int tt_splash_slide_right_bg = 0x7f0803a3;
  
  public static final int tt_splash_slide_right_circle = 0x7f0803a4;
  
  public static final int tt_splash_slide_up_10 = 0x7f0803a5;
  
  public static final int tt_splash_slide_up_arrow = 0x7f0803a6;
  
  public static final int tt_splash_slide_up_bg = 0x7f0803a7;
  
  public static final int tt_splash_slide_up_circle = 0x7f0803a8;
  
  public static final int tt_splash_slide_up_finger = 0x7f0803a9;
  
  public static final int tt_splash_twist = 0x7f0803aa;
  
  public static final int tt_splash_unlock_btn_bg = 0x7f0803ab;
  
  public static final int tt_splash_unlock_icon_empty = 0x7f0803ac;
  
  public static final int tt_splash_unlock_image_arrow = 0x7f0803ad;
  
  public static final int tt_splash_unlock_image_go = 0x7f0803ae;
  
  public static final int tt_star = 0x7f0803af;
  
  public static final int tt_star_thick = 0x7f0803b0;
  
  /**
   * The three star fields hold 0x7f0803af, 0x7f0803b0 and 0x7f0803b1. Comparing two of them with
   * == tells them apart, since no two fields in the class share a value.
   */
  public static final int tt_star_thick_dark = 0x7f0803b1;
  
  public static final int tt_suggestion_logo = 0x7f0803b2;
  
  public static final int tt_titlebar_close_drawable = 0x7f0803b3;
  
  public static final int tt_titlebar_close_for_dark = 0x7f0803b4;
  
  public static final int tt_titlebar_close_press = 0x7f0803b5;
  
  public static final int tt_titlebar_close_press_for_dark = 0x7f0803b6;
  
  public static final int tt_ugen_rating_star = 0x7f0803b7;
  
  public static final int tt_unmute = 0x7f0803b8;
  
  public static final int tt_up_slide = 0x7f0803b9;
  
  public static final int tt_user = 0x7f0803ba;
  
  public static final int tt_user_info = 0x7f0803bb;
  
  public static final int tt_video_close_drawable = 0x7f0803bc;
  
  public static final int tt_white_hand = 0x7f0803bd;
  
  public static final int tt_white_lefterbackicon_titlebar = 0x7f0803be;
  
  public static final int tt_white_lefterbackicon_titlebar_press = 0x7f0803bf;
  
  public static final int tt_white_righterbackicon_titlebar = 0x7f0803c0;
  
  public static final int tt_white_slide_up = 0x7f0803c1;
  
  public static final int tt_wriggle_union = 0x7f0803c2;
  
  /**
   * This is the largest value here, 0x7f0803c3, whose low half is 963. A table indexed by (id −
   * 0x7f08002c) would need 920 slots (919 + 1) to hold these 273 constants. Any new field needs a
   * value no other field holds, or the two names would compare equal.
   */
  public static final int tt_wriggle_union_white = 0x7f0803c3;
  
  /**
   * The only constructor, and it is private, so no code outside the class can create an instance.
   * It also keeps any other class from calling it as a superclass constructor, on top of final.
   */
  private R$drawable() {}
}
