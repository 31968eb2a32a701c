/*
 * Default methods that open and close the full-screen ad helper activity: start launches
 * FullScreenAdHelperActivity carrying the tag extra, finish sends the finish-action broadcast.
 * Both do nothing for a null context.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.Intent;

import com.adsdk.android.ads.FullScreenAdHelperActivity;

public interface HelperActivityLauncher {

    default void finishHelperActivity(Context context, String tag) {
        if (context != null) {
            AdLog.logDebugWithTag(tag, "finish fullscreen ad helper activity.");
            context.sendBroadcast(new Intent("com.prilaren.intent.ACTION_FINISH"));
        }
    }

    default void
    startHelperActivity(Context context, String tag) {
        if (context != null) {
            AdLog.logDebugWithTag(tag, "start fullscreen ad helper activity.");
            Intent intent = new Intent(context, FullScreenAdHelperActivity.class);
            intent.putExtra("tag", tag);
            ConsentDialog.startActivitySafely(context, intent);
        }
    }

}
