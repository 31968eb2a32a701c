/*
 * Holds two integer resource IDs, 2131427341 and 2131427428, for lookup by ID.
 */
package com.prilaren.vungle.adapter;

public final class R$integer {
    private R$integer() {
    }

    public static final int google_play_services_version = 2131427341;
    public static final int status_bar_notification_info_maxnum = 2131427428;
}
