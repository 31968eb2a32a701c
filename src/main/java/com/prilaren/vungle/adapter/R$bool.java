/*
 * Holds four boolean resource IDs. The first three are consecutive from 2131034115, and the last
 * sits four higher at 2131034121.
 */
package com.prilaren.vungle.adapter;

public final class R$bool {
    private R$bool() {
    }

    public static final int enable_system_alarm_service_default = 2131034115;
    public static final int enable_system_foreground_service_default = 2131034116;
    public static final int enable_system_job_service_default = 2131034117;
    public static final int workmanager_test_configuration = 2131034121;
}
