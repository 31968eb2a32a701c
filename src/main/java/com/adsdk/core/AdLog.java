package com.adsdk.core;

import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * 广告日志工具类，提供调试和错误日志输出功能。
 */
public abstract class AdLog {
    // 日志标签
    private static final String TAG = "OxAdSdk";
    /**
     * Defaults to false, so nothing is logged until setLogEnabled(true). It is not volatile, so
     * other threads may see a change late.
     */
    public static boolean logEnabled;

    /**
     * 启用或禁用日志输出。
     *
     * @param enabled 如果为true，则启用日志输出；如果为false，则禁用日志输出。
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * 输出调试日志。
     *
     * @param message 日志消息内容。
     */
    public static void logDebug(String message) {
        // The mediation label is looked up only when logging is on, so disabled logging never
        // queries the SDK manager.
        if (logEnabled) {
            Log.d(TAG, getMediationLabel() + message);
        }
    }

    /**
     * 输出调试日志。
     *
     * @param tag 以 [tag] 形式加在消息前的标签
     * @param message 日志消息内容。
     */
    public static void logDebugWithTag(String tag, String message) {
        if (logEnabled) {
            String formattedMessage = getMediationLabel() + message;
            Log.d(TAG, "[" + tag + "] " + formattedMessage);
        }
    }

    /**
     * 输出错误日志。
     *
     * @param message 日志消息内容。
     */
    public static void logError(String message) {
        if (logEnabled) {
            Log.e(TAG, getMediationLabel() + message);
        }
    }

    /**
     * 输出错误日志。
     *
     * @param tag 以 [tag] 形式加在消息前的标签
     * @param message 日志消息内容。
     */
    public static void logErrorWithTag(String tag, String message) {
        if (logEnabled) {
            String formattedMessage = getMediationLabel() + message;
            Log.e(TAG, "[" + tag + "] " + formattedMessage);
        }
    }


    /**
     * 输出信息级别的日志。
     *
     * @param message 日志消息内容。
     */
    public static void logInfo(String message) {
        if (logEnabled) {
            Log.i(TAG, getMediationLabel() + message);
        }
    }

    /**
     * 输出信息级别的日志。
     *
     * @param tag 日志标签，同时以 [tag] 形式加在消息前
     * @param message 日志消息内容。
     */
    public static void logInfoWithTag(String tag, String message) {
        if (logEnabled) {
            String formattedMessage = getMediationLabel() + message;
            // Unlike the other tagged methods, this one uses the caller's tag as the Android log
            // tag instead of TAG.
            Log.i(tag, "[" + tag + "] " + formattedMessage);
        }
    }

    /**
     * 输出警告级别的日志。
     *
     * @param message 日志消息内容。
     */
    public static void logWarning(String message) {
        if (logEnabled) {
            Log.w(TAG, getMediationLabel() + message);
        }
    }

    /**
     * 输出警告级别的日志。
     *
     * @param tag 以 [tag] 形式加在消息前的标签
     * @param message 日志消息内容。
     */
    public static void logWarningWithTag(String tag, String message) {
        if (logEnabled) {
            String formattedMessage = getMediationLabel() + message;
            Log.w(TAG, "[" + tag + "] " + formattedMessage);
        }
    }

    /**
     * 获取当前聚合方标识符
     *
     * @return 聚合方对应标识字符串
     */
    public static String getMediationLabel() {
        // The prefix is empty before the SDK is initialized or when no context is available, so
        // early logs carry no mediation label.
        if (!OxAdSdkManager.getInstance().isSdkInitialed()) {
            return "";
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return "";
        }

        // Platform 0 is labelled MAX and 1 AdMob. Any other value gives no prefix.
        switch (OxAdSdkManager.getInstance().getMediationPlatform(context)) {
            case 0:
                return "[Mediation: MAX], ";
            case 1:
                return "[Mediation: AdMob], ";
            default:
                return "";
        }
    }
}
