/*
 * Maps attribute names to int resource IDs in Android's R-class pattern, with one public static
 * final constant per name and no behaviour. Each value is a literal, so Java inlines it into any
 * class that reads it when that class compiles. A changed number therefore reaches those readers
 * only after they are recompiled.
 */
package com.prilaren.vungle.adapter;

public final class R$attr {
    /**
     * Private so the holder cannot be instantiated; callers read its fields statically.
     */
    private R$attr() {
    }

    public static final int adSize = 2130968617;
    public static final int adSizes = 2130968618;
    public static final int adUnitId = 2130968620;
    public static final int alpha = 2130968633;
    public static final int buttonSize = 2130968731;
    public static final int circleCrop = 2130968793;
    public static final int colorScheme = 2130968860;
    /**
     * The font-related IDs run from 2130969111 to 2130969122, but no field holds 2130969112, so
     * nothing here resolves that value.
     */
    public static final int font = 2130969111;
    public static final int fontProviderAuthority = 2130969113;
    public static final int fontProviderCerts = 2130969114;
    public static final int fontProviderFetchStrategy = 2130969115;
    public static final int fontProviderFetchTimeout = 2130969116;
    public static final int fontProviderPackage = 2130969117;
    public static final int fontProviderQuery = 2130969118;
    public static final int fontProviderSystemFontFamily = 2130969119;
    public static final int fontStyle = 2130969120;
    public static final int fontVariationSettings = 2130969121;
    public static final int fontWeight = 2130969122;
    public static final int imageAspectRatio = 2130969169;
    public static final int imageAspectRatioAdjust = 2130969170;
    public static final int lStar = 2130969227;
    public static final int nestedScrollViewStyle = 2130969484;
    public static final int queryPatterns = 2130969563;
    public static final int scopeUris = 2130969589;
    public static final int shortcutMatchRequired = 2130969623;
    public static final int ttcIndex = 2130969923;
}
