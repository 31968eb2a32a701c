package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.PrilaRenConfigurationImpl;

/**
 * 广告SDK的核心接口，定义了广告SDK的基本功能和行为。
 * 提供了初始化、调试、设置同意、静音、用户信息等功能。
 */
public interface AdSdkApi {
    /**
     * 获取广告SDK的版本信息。
     *
     * @return 广告SDK的版本号。
     */
    default String getSdkVersion() {
        // SDK版本号
        return "PRILAREN-Game-Android 1.3.5.0-RC01-202601301000";
    }


    /**
     * 启用或禁用广告SDK的调试模式。
     *
     * @param enabled 如果为true，则启用调试模式；如果为false，则禁用调试模式。
     */
    void enableDebug(boolean enabled);

    /**
     * 初始化广告SDK。
     *
     * @param context  上下文对象，通常是Activity或应用程序的Context。
     * @param listener 初始化完成后的回调监听器。
     */
    void initialize(Context context, OnSdkInitializationListener listener);

    /**
     * 检查广告SDK是否已经初始化。
     *
     * @return 如果广告SDK已经初始化，则返回true，否则返回false。
     */
    boolean isSdkInitialed();

    /**
     * 检查是否需要显示同意对话框。
     *
     * @return 如果需要显示同意对话框，则返回true，否则返回false。
     */
    boolean shouldShowConsentDialog();

    /**
     * 设置用户的广告个性化同意状态。
     *
     * @param hasUserConsent 如果为true，表示用户已同意广告个性化；如果为false，表示用户不同意广告个性化。
     * @param context        上下文对象，通常是Activity或应用程序的Context。
     */
    void setHasUserConsent(boolean hasUserConsent, Context context);

    /**
     * 获取当前广告SDK的配置信息。
     *
     * @return 广告SDK的配置对象。
     */
    PrilaRenConfigurationImpl getSdkConfiguration();

    /**
     * 显示广告调试器。
     *
     * @param activity Activity对象，通常是当前活动的Activity。
     */
    void showMediationDebugger(Activity activity);

    /**
     * 设置广告音频的静音状态。
     *
     * @param context 上下文对象，通常是Activity或应用程序的Context。
     * @param muted   如果为true，静音音频；如果为false，取消静音。
     */
    void setMute(Context context, boolean muted);

    /**
     * 设置用户的唯一标识符。
     *
     * @param userId  用户的唯一标识符。
     * @param context 上下文对象，通常是Activity或应用程序的Context。
     */
    default void setUserId(Context context, String userId) {
    }

    /**
     * 设置游戏等级。
     *
     * @param gameLevel 游戏等级。
     * @param context   上下文对象，通常是Activity或应用程序的Context。
     */
    default void setGameLevel(Context context, int gameLevel) {
    }

    /**
     * 设置额外的广告参数。
     *
     * @param context 上下文对象，通常是Activity或应用程序的Context。
     * @param key     参数的键名。
     * @param value   参数的值。
     */
    default void setExtraParameter(Context context, String key, String value) {
    }
}
