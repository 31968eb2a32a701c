package com.adsdk.android.ads.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebView;

import com.adsdk.core.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Device, package and manifest lookups used across the SDK. None of them throws.
 */
public class AppUtils {

    /**
     * Since Android P a WebView may not share its data directory between processes: outside the
     * main process the directory gets the process name as suffix.
     */
    public static void handleWebView(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName) && !processName.equals(context.getPackageName())) {
                WebView.setDataDirectorySuffix(processName);
            }
        } catch (Throwable e) {
            AdLog.logDebug("handleWebView: " + e);
        }
    }

    /**
     * The version name read as a whole number, or -1 when it is not one (e.g. "1.2").
     */
    public static int getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || !isNumeric(info.versionName)) {
            return -1;
        }
        try {
            return Integer.parseInt(info.versionName);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The version code, or -1 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : (int) info.getLongVersionCode();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The manifest meta-data value as text (numbers included), or null when absent.
     */
    public static String getStringMeta(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The manifest meta-data integer, or -1 when absent.
     */
    public static int getIntMeta(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? -1 : metaData.getInt(key, -1);
    }

    public static boolean isWebViewInstalled(Context context) {
        try {
            return WebView.getCurrentWebViewPackage() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Memory this process may still take, in MB.
     */
    public static int getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return (int) ((runtime.maxMemory() - used) / (1024 * 1024));
    }

    public static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The app's label, or null when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * At most the first five entries, in a new list: ad unit names in logs stay short.
     */
    public static <T> List<T> getFirstFiveElements(List<T> list) {
        return new ArrayList<>(list.subList(0, Math.min(5, list.size())));
    }

    /**
     * Free space of the device's internal storage (its "ROM"), in MB; -1 when it cannot be read.
     */
    public static int getDeviceAvailableMemory() {
        try {
            return (int) (new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024));
        } catch (Throwable e) {
            return -1;
        }
    }
}
