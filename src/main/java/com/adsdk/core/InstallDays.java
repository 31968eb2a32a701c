/*
 * Counts whole calendar days between the app's first install and now, in the device's default time
 * zone. It strips the time of day from both moments and divides the gap by one day; a null context
 * or a lookup error is logged, tracked and returned as 0.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.adsdk.android.ads.events.AdEventUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class InstallDays {


    public static int getNaturalInstallDays(Context context) {
        try {
            if (context == null) {
                AdLog.logWarning("DynamicConfigManager context is null");
                AdEventUtil.trackGetInstallDaysErrorLog("getNaturalInstallDays : " + "DynamicConfigManager context is null");
                return 0;
            }
            // firstInstallTime is epoch milliseconds for this app's own package; a
            // NameNotFoundException from the lookup lands in the catch below.
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long currentTime = System.currentTimeMillis();

            Calendar installCalendar = Calendar.getInstance();
            installCalendar.setTimeInMillis(installTime);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentTime);

            // Without this step, an install at 23:50 checked at 00:10 the next day is a 20-minute
            // gap and counts as 0; comparing the two midnights makes it exactly 1.
            clearTimeOfDay(installCalendar);
            clearTimeOfDay(currentCalendar);

            long diffInMillies = currentCalendar.getTimeInMillis() - installCalendar.getTimeInMillis();
            // Rounding absorbs daylight-saving days: a 25-hour gap gives 1.04 and a 23-hour gap
            // gives 0.96, and both round to 1.
            int days = (int) Math.round((double) diffInMillies / TimeUnit.DAYS.toMillis(1));
            AdLog.logDebug("Install Days " +days);
            // A device clock set earlier than the install time would give a negative count, which
            // is clamped to 0.
            return Math.max(0, days);
        } catch (PackageManager.NameNotFoundException e) {
            AdLog.logDebug("Install Days Error : " +e.getMessage());
            AdEventUtil.trackGetInstallDaysErrorLog("getNaturalInstallDays : " + e.getMessage());
            return 0;
        }
    }

    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
