/*
 * Holds two consecutive menu resource IDs, 2131689472 and 2131689473, as inlined int constants.
 */
package com.prilaren.vungle.adapter;

public final class R$menu {
    private R$menu() {
    }

    public static final int creative_debugger_displayed_ad_activity_menu = 2131689472;
    public static final int mediation_debugger_activity_menu = 2131689473;
}
