/*
 * Holds the two animation resource IDs, which differ by one, as int constants for lookups by ID.
 */
package com.prilaren.vungle.adapter;

public final class R$anim {
    private R$anim() {
    }

    public static final int applovin_slide_down_animation = 2130771980;
    public static final int applovin_slide_up_animation = 2130771981;
}
