/*
 * Holds three raw resource IDs that are not consecutive, with 2131886090 and 2131886092 sitting
 * apart from 2131886080.
 */
package com.prilaren.vungle.adapter;

public final class R$raw {
    private R$raw() {
    }

    public static final int applovin_consent_flow_unified_cmp = 2131886080;
    public static final int omid_session_client_v1_5_3 = 2131886090;
    public static final int omsdk_v1_5_3 = 2131886092;
}
