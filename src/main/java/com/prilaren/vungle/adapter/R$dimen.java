/*
 * Lists dimension resource IDs as int constants. Each is a literal that Java inlines into the
 * classes that read it at their compile time, so callers should pass the field rather than copy
 * its number.
 */
package com.prilaren.vungle.adapter;

public final class R$dimen {
    private R$dimen() {
    }

    /**
     * Eight consecutive IDs, 2131165266 to 2131165273, cover the prefixed sdk sizes, including the
     * paired width and height constants.
     */
    public static final int applovin_sdk_actionBarHeight = 2131165266;
    public static final int applovin_sdk_adControlButton_height = 2131165267;
    public static final int applovin_sdk_adControlButton_width = 2131165268;
    public static final int applovin_sdk_mediationDebuggerDetailListItemTextSize = 2131165269;
    public static final int applovin_sdk_mediationDebuggerSectionHeight = 2131165270;
    public static final int applovin_sdk_mediationDebuggerSectionTextSize = 2131165271;
    public static final int applovin_sdk_mrec_height = 2131165272;
    public static final int applovin_sdk_mrec_width = 2131165273;
    /**
     * The two context-menu sizes are 2131165276 and 2131165277, which leaves 2131165274 and
     * 2131165275 without a field here.
     */
    public static final int browser_actions_context_menu_max_width = 2131165276;
    public static final int browser_actions_context_menu_min_padding = 2131165277;
    /**
     * Seven consecutive compat IDs run from 2131165299 to 2131165305.
     */
    public static final int compat_button_inset_horizontal_material = 2131165299;
    public static final int compat_button_inset_vertical_material = 2131165300;
    public static final int compat_button_padding_horizontal_material = 2131165301;
    public static final int compat_button_padding_vertical_material = 2131165302;
    public static final int compat_control_corner_material = 2131165303;
    public static final int compat_notification_large_icon_max_height = 2131165304;
    public static final int compat_notification_large_icon_max_width = 2131165305;
    public static final int default_margin = 2131165326;
    /**
     * Fifteen consecutive notification IDs run from 2131166118 to 2131166132, and text_margin
     * below then jumps to 2131166247.
     */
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
