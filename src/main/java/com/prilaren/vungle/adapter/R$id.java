/*
 * Lists view IDs and related resource IDs as int constants, one per name, with values rising as
 * the names are compared as text. Entries used as view IDs, tag keys and enum-like values share
 * one numbering space, and no two fields here hold the same number. Each field is a literal
 * constant that Java inlines into readers at compile time, so a changed value reaches only the
 * classes that are recompiled.
 */
package com.prilaren.vungle.adapter;

public final class R$id {
    /**
     * The private constructor keeps the class static-only; it holds no state.
     */
    private R$id() {
    }

    public static final int accessibility_action_clickable_span = 2131361827;
    /**
     * The custom-action IDs follow text order, not number order: action_1 is 2131361829, action_10
     * is 2131361830, and action_2 comes only after action_19, at 2131361840. Code that builds an
     * ID from an index must therefore map each index through these fields instead of adding it to
     * action_0. Thirty-two fields cover indices 0 through 31.
     */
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
    /**
     * After the accessibility run the IDs skip values; for example, 2131361872 falls between
     * action_container and action_divider with no field.
     */
    public static final int action_container = 2131361871;
    public static final int action_divider = 2131361873;
    public static final int action_image = 2131361874;
    public static final int action_share = 2131361880;
    public static final int action_text = 2131361881;
    public static final int actions = 2131361883;
    /**
     * The ad control and container IDs are not contiguous: 2131361889 and 2131361890 are followed
     * by 2131361897 and 2131361901.
     */
    public static final int ad_control_button = 2131361889;
    public static final int ad_controls_view = 2131361890;
    public static final int ad_presenter_view = 2131361897;
    public static final int ad_view_container = 2131361901;
    public static final int adjust_height = 2131361904;
    public static final int adjust_width = 2131361905;
    public static final int app_open_ad_control_button = 2131361925;
    public static final int app_open_ad_control_view = 2131361926;
    /**
     * Seventeen consecutive IDs from 2131361927 to 2131361943 name the parts of the native ad
     * layout, in alphabetical order of their names.
     */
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
    /**
     * Short names such as async and auto take values at their alphabetical position, interleaved
     * among the longer prefixed IDs.
     */
    public static final int async = 2131361946;
    public static final int auto = 2131361953;
    /**
     * The banner IDs run consecutively from 2131361963 to 2131361966 and use the same
     * control-button and control-view pairing as the mrec, native, interstitial and rewarded IDs
     * further down.
     */
    public static final int banner_ad_view_container = 2131361963;
    public static final int banner_control_button = 2131361964;
    public static final int banner_control_view = 2131361965;
    public static final int banner_label = 2131361966;
    public static final int blocking = 2131361977;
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
    public static final int forever = 2131362222;
    public static final int icon = 2131362288;
    public static final int icon_group = 2131362290;
    public static final int icon_only = 2131362292;
    public static final int imageView = 2131362299;
    public static final int image_view = 2131362301;
    public static final int info = 2131362305;
    /**
     * The interstitial button and view are 2131362321 and 2131362322, consecutive like the other
     * control pairs.
     */
    public static final int interstitial_control_button = 2131362321;
    public static final int interstitial_control_view = 2131362322;
    public static final int italic = 2131362326;
    public static final int layout = 2131362352;
    public static final int light = 2131362357;
    public static final int line1 = 2131362358;
    public static final int line3 = 2131362359;
    public static final int listView = 2131362363;
    /**
     * The mrec container, button and view are three consecutive IDs starting at 2131362601.
     */
    public static final int mrec_ad_view_container = 2131362601;
    public static final int mrec_control_button = 2131362602;
    public static final int mrec_control_view = 2131362603;
    /**
     * The native IDs from 2131362629 to 2131362633 interleave the two switches with the control
     * button and view, again in name order.
     */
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
    /**
     * The three offline-dialog IDs are consecutive from 2131362672.
     */
    public static final int offline_dialog_advertiser_name = 2131362672;
    public static final int offline_dialog_image = 2131362673;
    public static final int offline_dialog_text = 2131362674;
    public static final int report_ad_button = 2131362782;
    public static final int rewarded_control_button = 2131362795;
    public static final int rewarded_control_view = 2131362796;
    public static final int right_icon = 2131362799;
    public static final int right_side = 2131362801;
    /**
     * show_mrec_button and show_native_button are consecutive, at 2131362846 and 2131362847.
     */
    public static final int show_mrec_button = 2131362846;
    public static final int show_native_button = 2131362847;
    public static final int standard = 2131362895;
    public static final int status_textview = 2131362903;
    /**
     * Thirteen consecutive IDs from 2131362916 to 2131362928 form the tag_ group. Because they
     * differ from every other ID in this class, none of them can collide with a view ID here when
     * used as a key.
     */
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
    /**
     * view_tree_lifecycle_owner and wide close the class, and wide at 2131363024 is its largest
     * value.
     */
    public static final int view_tree_lifecycle_owner = 2131363013;
    public static final int wide = 2131363024;
}
