package com.welsalin.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class CallBridge {

    public static final String GAME_OBJECT_NAME = "WelsaLinCallBridge";

    /**
     * No try here; exceptions propagate to the catch in startChooserOrIntent.
     */
    private static void startActivitySafely(Activity activity, Intent intent){
        if(intent==null) return;
        activity.startActivity(intent);
    }

    /**
     * The app URI uses userName, while the browser fallback uses path, so callers pass both
     * identifiers.
     */
    private static void openFacebookPage(String userName, String path){
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        String uri = "fb://page/" + userName;    // Page transition URL to app
        Intent intentApp  = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intentApp, 0);
        if (!list.isEmpty()) {
            // If the Facebook app exists, it will migrate to the Facebook app
            startChooserOrIntent(intentApp);
        }
        else {
            // If the Facebook app does not exist, the page will be transitioned to the browser
            uri = "https://www.facebook.com/"+path;
            intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startChooserOrIntent(intentApp);
        }
    }

    /**
     * Example: handlers are this app, B and C, so myList holds copies aimed at B and C. If the
     * default handler is B, the original intent starts directly. If the default is a package
     * outside the set, a chooser opens with B as target and C as an extra choice. If nothing
     * resolves or only this app matches, it returns silently. Any exception is logged.
     */
    private static void startChooserOrIntent(Intent i)
    {
        try
        {
            ArrayList<Intent> myList = new ArrayList<>();
            HashSet<String> mySet = new HashSet<>();
            final Activity currentActivity = UnityPlayer.currentActivity;
            PackageManager pm = currentActivity.getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);

            for (final ResolveInfo info : matches) {
                if(!info.activityInfo.packageName.equals(currentActivity.getPackageName())) {
                    final Intent tmp = new Intent(i);
                    tmp.setPackage(info.activityInfo.packageName);
                    mySet.add(info.activityInfo.packageName);
                    myList.add(tmp);
                }
            }

            ResolveInfo defaultResolveInfo = pm.resolveActivity(i, 0);
            if (defaultResolveInfo == null || mySet.isEmpty()) {
                return;
            }

            if (mySet.contains(defaultResolveInfo.activityInfo.packageName)) {
                startActivitySafely(currentActivity,i);
                return;
            }

            // Safe to remove index 0: the set and list are filled together, so a non-empty set
            // means a non-empty list.
            Intent chooser = Intent.createChooser(myList.remove(0), "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, myList.toArray(new Parcelable[] {}));
            startActivitySafely(currentActivity,chooser);
        }
        catch (Exception ex)
        {
            Log.e("Sugars", "startActivity", ex);
        }
    }

    /**
     * Returns at once; the intent is started later on the UI thread.
     */
    public static void openFbGroup(String groupID){
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(()-> openFacebookGroup(groupID));
    }

    public static void openFbPage(String userName, String path){
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(()-> openFacebookPage(userName, path));
    }

    private static void openFacebookGroup(String name){
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        String uri = "fb://group/"+name;    // Page transition URL to app

        Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intentApp, 0);
        if (!list.isEmpty()) {
            // If the Facebook app exists, it will migrate to the Facebook app
            startChooserOrIntent(intentApp);
        }
        else {
            // If the Facebook app does not exist, the page will be transitioned to the browser
            uri = "https://www.facebook.com/groups/"+name;
            intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startChooserOrIntent(intentApp);
        }
    }
    /**
     * Example: manufacturer "Maker", model "Maker Z2" gives "maker z2"; model "Z2" gives "maker
     * z2". startsWith is case-sensitive, so "maker" with "Maker Z2" gives "maker maker z2".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toLowerCase();
        } else {
            return (manufacturer + " " + model).toLowerCase();
        }
    }

    public static String getTimeZone(){
        // Returns the default zone ID, such as "Europe/Paris", not an offset.
        return TimeZone.getDefault().getID();
    }

    /**
     * The message is sent unchanged to the GoogleSignInRsp method of the bridge object.
     */
    public static void SendGoogleSignInRsp(String message)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "GoogleSignInRsp", message);
    }
}
