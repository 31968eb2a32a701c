/*
 * Holds the integer resource ids of nine fonts as compile-time constants in a final class that
 * cannot be instantiated; the ids share the 0x7f09 prefix and take entry indices 0 to 8 in name
 * order.
 */
package com.prilaren.yandex.adapter;

public final class R$font {
    public static final int monetization_ads_internal_font_bold = 0x7f090000;
    public static final int monetization_ads_internal_font_light = 0x7f090001;
    public static final int monetization_ads_internal_font_medium = 0x7f090002;
    public static final int monetization_ads_internal_font_regular = 0x7f090003;
    public static final int monetization_ads_internal_font_text_bold = 0x7f090004;
    public static final int monetization_ads_internal_font_text_light = 0x7f090005;
    public static final int monetization_ads_internal_font_text_medium = 0x7f090006;
    public static final int monetization_ads_internal_font_text_regular = 0x7f090007;
    public static final int monetization_ads_internal_font_text_regular_italic = 0x7f090008;

    private R$font() {
    }
}
