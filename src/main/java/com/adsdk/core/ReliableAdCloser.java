/*
 * Once startAdFlow is called on the shared instance, it records each activity's creation and
 * destruction across the application. Activities whose class name contains
 * FullScreenAdHelperActivity are left out. A flag makes later calls return without registering the
 * callbacks a second time.
 */
package com.adsdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adsdk.android.ads.events.AdEventUtil;

public class ReliableAdCloser {
    private static final String TAG = "ReliableAdCloser";

    public static ReliableAdCloser instance;

    public boolean flowStarted = false;

    /**
     * Lazily creates the single instance; the method is synchronized, so concurrent first calls
     * share one object.
     */
    public static synchronized ReliableAdCloser getInstance(){
        if(instance == null){
            instance = new ReliableAdCloser();
        }

        return instance;
    }

    public void startAdFlow(Application application){
        if (flowStarted) {
            return;
        }
        flowStarted = true;
        AdLog.logDebugWithTag(TAG, "beginAdFlow");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                String activityName = activity.getClass().getName();
                // Every creation is logged, but only activities outside the excluded name are sent
                // to trackActivityRecordTest with "Create".
                AdLog.logDebugWithTag(TAG, "onActivityCreated: " + activityName);
                // contains matches against the fully qualified name, so any class whose name
                // includes the text is skipped.
                if (activityName.contains("FullScreenAdHelperActivity")) {
                    return;
                }

                AdEventUtil.trackActivityRecordTest(activityName, "Create");
            }

            // Only creation and destruction are recorded; the other lifecycle callbacks are empty.
            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String activityName = activity.getClass().getName();
                AdLog.logDebugWithTag(TAG, "onActivityDestroyed: " + activityName);
                if (activityName.contains("FullScreenAdHelperActivity")) {
                    return;
                }

                AdEventUtil.trackActivityRecordTest(activityName, "Destroy");
            }
        });
    }
}
