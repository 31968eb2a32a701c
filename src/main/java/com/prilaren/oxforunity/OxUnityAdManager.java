/*
 * Connects a Unity game to the ad SDK on Android. The game calls these methods to initialize the
 * SDK, handle consent, and load, show, hide and destroy banner, MREC, interstitial, rewarded and
 * open ads by ad-unit id. The first load for an id and ad type creates a helper, gives it a
 * listener and keeps it in that type's map. Later calls for the id look it up there and do nothing
 * when it is absent, so a load has to come first. Banner and MREC views sit in per-id FrameLayout
 * containers on the activity's root view, placed by the gravity stored at load time. Each SDK
 * event becomes a JSON object with a "type" field, which a background executor forwards to Unity.
 */
package com.prilaren.oxforunity;

import utils.ActivityProvider;
import utils.JsonUtils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.openads.OpenAdsListener;
import com.adsdk.android.ads.openads.OxOpenAdsHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Single shared instance reached only through getInstance. The constructor is private, so the maps
 * and fields below are shared by every caller in the process.
 */
public class OxUnityAdManager {

    /**
     * These are ConcurrentHashMaps, so they can be read and changed from several threads at once.
     * Banner and MREC loads, every destroy, hide, refresh and extra-parameter
     * call are posted through UiUtils.runOnUiThread. The interstitial, rewarded and open-ad load
     * and show calls, and the isReady checks, touch the maps on the caller's thread.
     */
    private final Map<String, OxInterstitialAdHelper> interstitialAds = new ConcurrentHashMap<>(2);
    private final Map<String, OxOpenAdsHelper> openAds = new ConcurrentHashMap<>(2);
    private final Map<String, OxRewardedAdHelper> rewardedAds = new ConcurrentHashMap<>(2);
    private final Map<String, OxBannerAdHelper> bannerAds = new ConcurrentHashMap<>(2);
    private final Map<String, OxMrecAdHelper> mrecAds = new ConcurrentHashMap<>(2);
    /**
     * Holds one container view per banner or MREC ad-unit id. getAdContainer creates it on first
     * show, and destroyBannerAd or destroyMrecAd removes it from the view tree. Banner and MREC
     * entries share this map, keyed only by id, so an id used for both would share one container.
     */
    private final Map<String, ViewGroup> adContainers = new HashMap<>(2);
    /**
     * Gravity passed to the last loadBanner or loadMrec that got past the ready check for an id.
     * getAdContainer reapplies it on every show, and the destroy methods drop it.
     */
    private final Map<String, Integer> adGravities = new HashMap<>(2);
    /**
     * Stays -1 until setDayCountSinceInstall is called. The AdEventCallback registered at
     * initialization returns this field each time the SDK asks, so a value set after
     * initialization still reaches the SDK.
     */
    private int dayCountSinceInstall = -1;
    /**
     * Null until setAdjustTokens is called. Like dayCountSinceInstall, it is read at the moment
     * the SDK asks, not captured when the callback is registered.
     */
    private OxAdjustTokens adjustTokens;
    /**
     * Static, so one pool with three core threads carries every callback to Unity. Tasks may run
     * on different threads at the same time, so two events posted one after the other can reach
     * Unity in either order.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3, new SharedThreadFactory());

    /**
     * Returns the container for an id and creates it on first use. Each call also rewrites the
     * container's gravity from adGravities, even when the container already exists. Example:
     * loadBanner("b", g1) followed by a show creates the view at g1. If the banner is not yet
     * ready, loadBanner("b", g2) stores g2, and the next show moves the same view to g2. If the
     * banner is ready, loadBanner returns before storing g2, so g1 stays.
     */
    private ViewGroup getAdContainer(@NonNull String adUnitId) {
        Activity activity = ActivityProvider.getCurrentActivity();
        ViewGroup container = adContainers.get(adUnitId);
        if (container == null) {
            container = new FrameLayout(activity);
            container.setClickable(false);
            ViewGroup rootViewGroup = getRootViewGroup();
            // Added with WRAP_CONTENT in both directions, so the container is only as large as the
            // ad view placed in it.
            rootViewGroup.addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainers.put(adUnitId, container);
        }

        // The cast expects the root view group to have given the container FrameLayout layout
        // params in addView. Gravity is read from, and written back to, those params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // adGravities holds whatever the last qualifying load stored for this id.
        // UiUtils.toGravity turns it into the value the layout params take.
        params.gravity = UiUtils.toGravity(adGravities.get(adUnitId));
        container.setLayoutParams(params);
        return container;
    }

    /**
     * Uses the decor view's root view when it is a ViewGroup, and otherwise casts the decor view
     * itself. Both paths expect ActivityProvider to return a non-null current activity here.
     */
    @NonNull
    private ViewGroup getRootViewGroup() {
        Activity activity = ActivityProvider.getCurrentActivity();
        View decorRoot = activity.getWindow().getDecorView().getRootView();
        return decorRoot instanceof ViewGroup ? (ViewGroup) decorRoot : (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Moves the Unity call off the calling thread onto the shared executor. SDK listener methods
     * and UI-thread work therefore return without waiting for delivery.
     */
    private static void sendCallback(JSONObject arg) {
        executor.execute(() -> sendUnityMessage(arg));
    }

    /**
     * Completion action for initializeSdk, initializeSdkWithId and switchMediationPlatform2. The
     * event carries only its type, with no ad id.
     */
    private void sendSdkInitializedCallback() {
        JSONObject object = new JSONObject();
        JsonUtils.putString(object, "type", "OnSdkInitializedCallback");
        sendCallback(object);
    }

    /**
     * Volatile, so a thread that sees a non-null value also sees a fully built object. The
     * unlocked first check in getInstance depends on this.
     */
    private static volatile OxUnityAdManager instance;

    private OxUnityAdManager() {
    }

    /**
     * Double-checked creation. The outer check skips locking once the instance exists. The inner
     * check stops two threads that both saw null from each building one. The lock is the
     * OxAdSdkManager class object, so it is shared with any other code that synchronizes on that
     * class.
     */
    public static OxUnityAdManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxUnityAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passes the context from ActivityProvider rather than the current activity, so this needs no
     * null-activity check.
     */
    static int getMediationPlatform2() {
        return OxAdSdkManager.getInstance().getMediationPlatform(ActivityProvider.getContext());
    }

    /**
     * Runs on the UI thread through destroyBannerAsync. It drops the helper and the stored
     * gravity, destroys the helper if one existed, then detaches and forgets the container. A
     * later load and show therefore start with a new helper, a new listener and a new view. The
     * container is cleaned up even when no helper was registered for the id.
     */
    private void destroyBannerAd(String adUnitId) {
        OxBannerAdHelper ad = bannerAds.remove(adUnitId);
        adGravities.remove(adUnitId);
        if (ad != null) {
            ad.destroyAd();
        }
        ViewGroup container = adContainers.remove(adUnitId);
        if (container != null) {
            // A container that has no ViewGroup parent is only forgotten; there is nothing to
            // detach it from.
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
            }
        }
    }

    /**
     * Unknown ids do nothing. After removal, isInterstitialReady reports false, and the next
     * loadInterstitial creates a new helper with a new listener.
     */
    private void destroyInterstitialAd(String adUnitId) {
        OxInterstitialAdHelper ad = interstitialAds.remove(adUnitId);
        if (ad != null) {
            ad.destroyAd();
        }
    }

    /**
     * Same steps as destroyBannerAd, applied to the MREC map. Because gravity and container
     * entries are shared by id, this also clears any banner entries stored under the same id.
     */
    private void destroyMrecAd(String adUnitId) {
        OxMrecAdHelper ad = mrecAds.remove(adUnitId);
        adGravities.remove(adUnitId);
        if (ad != null) {
            ad.destroyAd();
        }
        ViewGroup container = adContainers.remove(adUnitId);
        if (container != null) {
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
            }
        }
    }

    /**
     * Removes before destroying, so after this call isOpenAdReady returns false and loadOpenAd
     * builds a new helper.
     */
    private void destroyOpenAd(String adUnitId) {
        OxOpenAdsHelper ad = openAds.remove(adUnitId);
        if (ad != null) {
            ad.destroyAd();
        }
    }

    /**
     * Removes before destroying, so the next loadRewardedAd for this id creates a new helper and
     * attaches a new listener.
     */
    private void destroyRewardedAd(String adUnitId) {
        OxRewardedAdHelper ad = rewardedAds.remove(adUnitId);
        if (ad != null) {
            ad.destroyAd();
        }
    }

    /**
     * Affects only a helper created by an earlier loadBanner. Before that, the flag is dropped,
     * not saved for later.
     */
    private void setBannerAutoRefresh(String adUnitId, boolean shouldAutoRefresh) {
        OxBannerAdHelper ad = bannerAds.get(adUnitId);
        if (ad == null) return;

        if (shouldAutoRefresh) {
            ad.startAutoRefresh();
        } else {
            ad.stopAutoRefresh();
        }
    }

    /**
     * Same rule as for banners: with no MREC helper for the id, the request is lost.
     */
    private void setMrecAutoRefresh(String adUnitId, boolean shouldAutoRefresh) {
        OxMrecAdHelper ad = mrecAds.get(adUnitId);
        if (ad == null) return;

        if (shouldAutoRefresh) {
            ad.startAutoRefresh();
        } else {
            ad.stopAutoRefresh();
        }
    }

    /**
     * Calls hidAd on the helper, then sets the container to GONE so it takes no layout space. With
     * no helper for the id, the container is left as it is. showBannerAd later sets it back to
     * VISIBLE.
     */
    private void hideBannerAd(String adUnitId) {
        OxBannerAdHelper ad = bannerAds.get(adUnitId);
        if (ad == null) return;

        ad.hidAd();
        ViewGroup container = adContainers.get(adUnitId);
        if (container == null) return;

        container.setVisibility(View.GONE);
    }

    /**
     * Same as hideBannerAd for MRECs. A missing container after hidAd simply ends the call.
     */
    private void hideMrecAd(String adUnitId) {
        OxMrecAdHelper ad = mrecAds.get(adUnitId);
        if (ad == null) return;

        ad.hidAd();
        ViewGroup container = adContainers.get(adUnitId);
        if (container == null) return;

        container.setVisibility(View.GONE);
    }

    /**
     * Listener passed to OxConsentManager.initialize. The boolean it receives goes to Unity under
     * the key isSubjectToGDPR.
     */
    private static void sendConsentResult(boolean subjectToGdpr) {
        JSONObject object = new JSONObject();
        JsonUtils.putString(object, "type", "OnConsentCheckResult");
        JsonUtils.putBoolean(object, "isSubjectToGDPR", subjectToGdpr);
        sendCallback(object);
    }

    /**
     * Every callback goes to the Unity object "PrilaRenCallbacks", method "OnOxCallback", as a JSON
     * string. The "type" field tells the event kinds apart. Renaming either Unity name here or in
     * the game stops delivery.
     */
    private static void sendUnityMessage(JSONObject object) {
        UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", object.toString());
    }

    /**
     * Runs on the UI thread. A key set before the first loadBanner for this id finds no helper and
     * is dropped.
     */
    private void applyBannerExtraParameters(String adUnitId, String key, String value) {
        OxBannerAdHelper ad = bannerAds.get(adUnitId);
        if (ad != null) {
            ad.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Looks up the interstitial helper on the UI thread. With no helper for the id yet, the key
     * and value are discarded.
     */
    private void applyInterstitialExtraParameters(String adUnitId, String key, String value) {
        OxInterstitialAdHelper ad = interstitialAds.get(adUnitId);
        if (ad != null) {
            ad.setExtraParametersForMax(key, value);
        }
    }

    /**
     * MREC counterpart of applyBannerExtraParameters, with the same no-helper-no-effect rule.
     */
    private void applyMrecExtraParameters(String adUnitId, String key, String value) {
        OxMrecAdHelper ad = mrecAds.get(adUnitId);
        if (ad != null) {
            ad.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Open-ad counterpart. It only reaches a helper already made by loadOpenAd.
     */
    private void applyOpenAdExtraParameters(String adUnitId, String key, String value) {
        OxOpenAdsHelper ad = openAds.get(adUnitId);
        if (ad != null) {
            ad.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Rewarded counterpart. It only reaches a helper already made by loadRewardedAd or
     * loadRewardedAdWithFlag.
     */
    private void applyRewardedExtraParameters(String adUnitId, String key, String value) {
        OxRewardedAdHelper ad = rewardedAds.get(adUnitId);
        if (ad != null) {
            ad.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Does nothing unless loadBanner has created a helper. The container is fetched or created,
     * with its gravity refreshed, before the helper shows into it. It is made visible afterwards,
     * which undoes any earlier hideBannerAd.
     */
    private void showBannerAd(String adUnitId, String placement) {
        OxBannerAdHelper ad = bannerAds.get(adUnitId);
        if (ad == null) return;

        ViewGroup container = getAdContainer(adUnitId);
        ad.showAd(container, placement);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Dismissal action passed to showConsentDialog. It sends only the event type.
     */
    private static void sendConsentDialogDismiss() {
        JSONObject object = new JSONObject();
        JsonUtils.putString(object, "type", "OnConsentDialogDismiss");
        sendCallback(object);
    }

    /**
     * MREC version of showBannerAd. It uses the same shared container and gravity maps keyed by
     * id.
     */
    private void showMrecAd(String adUnitId, String placement) {
        OxMrecAdHelper ad = mrecAds.get(adUnitId);
        if (ad == null) return;

        ViewGroup container = getAdContainer(adUnitId);
        ad.showAd(container, placement);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Reached only through showMediationDebugger2, which posts it to the UI thread.
     */
    private static void showMediationDebuggerNow() {
        OxAdSdkManager.getInstance().showMediationDebugger(ActivityProvider.getCurrentActivity());
    }

    /**
     * Same as loadRewardedAdWithFlag with createAnyWay set to false.
     */
    void loadRewardedAd(@NonNull String adUnitId, @Nullable String adConfig) {
        this.loadRewardedAdWithFlag(adUnitId, adConfig, false);
    }

    /**
     * Posted to the UI thread because destroyBannerAd removes a view from the hierarchy.
     */
    void destroyBannerAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> destroyBannerAd(adUnitId));
    }

    /**
     * Runs on the caller's thread. If the unit is already ready, a loaded event is sent at once
     * and the method still goes on to call loadAd; loadOpenAd and the banner and MREC loads return
     * at that point instead. A null current activity ends the call after that event. The helper
     * and its listener are made only on the first load for an id. Later loads reuse them and pass
     * the new adConfig and createAnyWay to loadAd.
     */
    void loadRewardedAdWithFlag(@NonNull String adUnitId,
                                @Nullable String adConfig,
                                @Nullable boolean createAnyWay) {

        if (isRewardedReady(adUnitId)) {
            JSONObject object = new JSONObject();
            JsonUtils.putString(object, "ad_id", adUnitId);
            JsonUtils.putString(object, "type", "OnRvLoadedCallback");
            sendCallback(object);
        }

        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadRv, current activity is null");
            return;
        }

        OxRewardedAdHelper ad = rewardedAds.get(adUnitId);
        if (ad == null) {
            ad = OxRewardedAdHelper.createAd(activity, adUnitId);
            // Each listener method calls the superclass first, then sends one event. The event is
            // tagged with the id captured from this load call, not with the SDK's oxAdUnitID
            // argument.
            ad.setAdListener(new RewardedAdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnRvClickedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnRvClosedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdDisplayFailed(String oxAdUnitID, String error) {
                    super.onAdDisplayFailed(oxAdUnitID, error);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "error", error);
                    JsonUtils.putString(object, "type", "OnRvDisplayFailedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnRvDisplayedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdLoadFailed(String oxAdUnitID, String error) {
                    super.onAdLoadFailed(oxAdUnitID, error);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "error", error);
                    JsonUtils.putString(object, "type", "OnRvLoadFailedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnRvLoadedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnRvOpenedCallback");
                    sendCallback(object);
                }

                @Override
                public void onUserRewarded(AdReward adReward) {
                    super.onUserRewarded(adReward);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "reward_label", adReward.getLabel());
                    JsonUtils.putNumber(object, "reward_amount", adReward.getAmount());
                    JsonUtils.putString(object, "type", "OnRvRewardedCallback");
                    sendCallback(object);
                }
            });
            // Stored only after the listener is attached, so a helper found in the map on later
            // loads already has its listener.
            rewardedAds.put(adUnitId, ad);
        }
        // Called on every load that gets past the activity check, including repeat loads for an
        // existing helper.
        ad.loadAd(adConfig, createAnyWay);
    }

    /**
     * Posted to the UI thread like the other destroys, so it runs after any UI-thread work queued
     * before it.
     */
    void destroyInterstitialAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> destroyInterstitialAd(adUnitId));
    }

    /**
     * Checks banner, MREC, interstitial and rewarded maps in that order. The first map holding the
     * id gets the call and the rest are skipped. An id found in none of the four maps is ignored,
     * including one that is present only in openAds.
     */
    void notifyShowingLimitation(@NonNull String adUnitId,
                                 @Nullable String adType,
                                 @NonNull String reasonData) {
        OxBannerAdHelper banner = bannerAds.get(adUnitId);
        if (banner != null) {
            banner.onClientShowingLimitation(adType, reasonData);
            return;
        }
        OxMrecAdHelper mrec = mrecAds.get(adUnitId);
        if (mrec != null) {
            mrec.onClientShowingLimitation(adType, reasonData);
            return;
        }
        OxInterstitialAdHelper interstitialAd = interstitialAds.get(adUnitId);
        if (interstitialAd != null) {
            interstitialAd.onClientShowingLimitation(adType, reasonData);
            return;
        }
        OxRewardedAdHelper rewardedAd = rewardedAds.get(adUnitId);
        if (rewardedAd != null) {
            rewardedAd.onClientShowingLimitation(adType, reasonData);
        }
    }

    /**
     * Posts destroyMrecAd to the UI thread, since it detaches the MREC's container view.
     */
    void destroyMrecAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> destroyMrecAd(adUnitId));
    }

    void destroyOpenAdAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> destroyOpenAd(adUnitId));
    }

    void destroyRewardedAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> destroyRewardedAd(adUnitId));
    }

    /**
     * Posted to the UI thread. The lookup there finds no helper if loadBanner has not yet run its
     * UI-thread task for this id.
     */
    void setBannerAutoRefreshAsync(@NonNull String adUnitId, boolean shouldAutoRefresh) {
        UiUtils.runOnUiThread(() -> setBannerAutoRefresh(adUnitId, shouldAutoRefresh));
    }

    public void setDebugEnabled(boolean isDebugEnabled) {
        OxAdSdkManager.getInstance().enableDebug(isDebugEnabled);
    }

    /**
     * Only stores the reference. The callback registered by initializeSdk or initializeSdkWithId
     * reads it each time it is asked.
     */
    void setAdjustTokens(@NonNull OxAdjustTokens tokens) {
        this.adjustTokens = tokens;
    }

    void setMrecAutoRefreshAsync(@NonNull String adUnitId, boolean shouldAutoRefresh) {
        UiUtils.runOnUiThread(() -> setMrecAutoRefresh(adUnitId, shouldAutoRefresh));
    }

    public void setBannerExtraParameters(@NonNull String adUnitId,
                                         @NonNull String key,
                                         @Nullable String value) {
        UiUtils.runOnUiThread(() -> applyBannerExtraParameters(adUnitId, key, value));
    }

    int getEventFrequency(int adPlatform) {
        return OxAdSdkManager.getInstance().getFrequencyOfEvent(adPlatform);
    }

    public void setDayCountSinceInstall(int dayCount) {
        this.dayCountSinceInstall = dayCount;
    }

    public void setDefaultMediationPlatform2(int mediationPlatform) {
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(mediationPlatform);
    }

    double getLtAdValue2() {
        return OxAdSdkManager.getInstance().getLtAdValue();
    }

    /**
     * Silently skipped when no activity is current. Nothing is queued to apply later.
     */
    public void setExtraParameter2(String key, String value) {
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) return;
        OxAdSdkManager.getInstance().setExtraParameter(activity, key, value);
    }

    /**
     * Same rule as setExtraParameter2: without a current activity the level is not passed on.
     */
    public void setGameLevel2(int gameLevel) {
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) return;
        OxAdSdkManager.getInstance().setGameLevel(activity, gameLevel);
    }

    public String getSdkVersion2() {
        return OxAdSdkManager.getInstance().getSdkVersion();
    }

    /**
     * Uses the context from ActivityProvider, so it works without a current activity.
     */
    void setHasUserConsent2(boolean hasUserConsent) {
        OxAdSdkManager.getInstance().setHasUserConsent(hasUserConsent,
                ActivityProvider.getContext());
    }

    void hideBannerAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> hideBannerAd(adUnitId));
    }

    public void setInterstitialExtraParameters(@NonNull String adUnitId,
                                               @NonNull String key,
                                               @Nullable String value) {
        UiUtils.runOnUiThread(() -> applyInterstitialExtraParameters(adUnitId, key, value));
    }

    void hideMrecAsync(@NonNull String adUnitId) {
        UiUtils.runOnUiThread(() -> hideMrecAd(adUnitId));
    }

    /**
     * Only changes an existing helper, so call it after loadInterstitial for the same id.
     */
    void setInterstitialReloadAfterFailed(@NonNull String adUnitId, boolean reloadAfterFailed) {
        OxInterstitialAdHelper ad = interstitialAds.get(adUnitId);
        if (ad != null) {
            ad.setReloadAfterFailed(reloadAfterFailed);
        }
    }

    /**
     * Uses whatever activity is current at call time. It registers sendConsentResult so the result
     * of the check reaches Unity as OnConsentCheckResult.
     */
    void initializeConsent(@NonNull GDPRTool tool, @NonNull String bundleId) {
        OxConsentManager.getInstance().initialize(ActivityProvider.getCurrentActivity(), tool, bundleId,
                OxUnityAdManager::sendConsentResult);
    }

    void setLogFirebaseAdImpressionEvent(boolean logEnabled) {
        OxAdSdkManager.getInstance().setIsLogFirebaseAdImpressionEvent(logEnabled);
    }

    /**
     * Starts the SDK with an explicit mediation platform, then registers the event callback. Both
     * steps are skipped with a warning when no activity is current. The callback returns the
     * fields adjustTokens and dayCountSinceInstall as they are when the SDK asks, so setters
     * called later still take effect.
     */
    void initializeSdkWithId(int mediationPlatform) {
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "initializeSdk, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().initialize(activity, mediationPlatform, this::sendSdkInitializedCallback);
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            @NonNull
            public OxAdjustTokens getAdjustTokens() {
                return adjustTokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }

            @Override
            public void onTrackEvent(@NonNull String name, @Nullable Bundle params) {
                super.onTrackEvent(name, params);
            }
        });
    }

    void setLogTaEvent(boolean logEnabled) {
        OxAdSdkManager.getInstance().setIsLogTaEvent(logEnabled);
    }

    /**
     * Same as initializeSdkWithId without a platform id and without the onTrackEvent override.
     * Completion is reported to Unity as OnSdkInitializedCallback.
     */
    void initializeSdk() {
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "initializeSdk, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().initialize(activity, this::sendSdkInitializedCallback);
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            @NonNull
            public OxAdjustTokens getAdjustTokens() {
                return adjustTokens;
            }

            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }
        });
    }

    public void setMrecExtraParameters(@NonNull String adUnitId,
                                       @NonNull String key,
                                       @Nullable String value) {
        UiUtils.runOnUiThread(() -> applyMrecExtraParameters(adUnitId, key, value));
    }

    /**
     * False when no loadBanner has created a helper for the id yet, and also after
     * destroyBannerAd.
     */
    boolean isBannerReady(@NonNull String adUnitId) {
        OxBannerAdHelper ad = bannerAds.get(adUnitId);
        return ad != null && ad.isReady();
    }

    public void setMute2(boolean isMuted) {
        OxAdSdkManager.getInstance().setMute(ActivityProvider.getContext(), isMuted);
    }

    public boolean isDebugEnabled2() {
        return OxAdSdkManager.getInstance().isDebugEnabled();
    }

    public void setOpenAdExtraParameters(@NonNull String adUnitId,
                                         @NonNull String key,
                                         @Nullable String value) {
        UiUtils.runOnUiThread(() -> applyOpenAdExtraParameters(adUnitId, key, value));
    }

    /**
     * Reads the map on the caller's thread. An id never loaded, or already destroyed, reports
     * false.
     */
    boolean isInterstitialReady(@NonNull String adUnitId) {
        OxInterstitialAdHelper ad = interstitialAds.get(adUnitId);
        return ad != null && ad.isReady();
    }

    /**
     * Only reaches an open-ad helper made by an earlier loadOpenAd. Otherwise the setting is
     * dropped.
     */
    void setOpenAdReloadAfterFailed(@NonNull String adUnitId, boolean reloadAfterFailed) {
        OxOpenAdsHelper ad = openAds.get(adUnitId);
        if (ad != null) {
            ad.setReloadAfterFailed(reloadAfterFailed);
        }
    }

    boolean isLogFirebaseAdImpressionEvent2() {
        return OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent();
    }

    public void setIgnoredParameter(String label) {
        // Intentionally does nothing.
    }

    boolean isLogTaEvent2() {
        return OxAdSdkManager.getInstance().isLogTaEvent();
    }

    /**
     * Only reaches an existing rewarded helper. Set it after the first rewarded load for the id.
     */
    void setRewardedReloadAfterFailed(@NonNull String adUnitId, boolean reloadAfterFailed) {
        OxRewardedAdHelper ad = rewardedAds.get(adUnitId);
        if (ad != null) {
            ad.setReloadAfterFailed(reloadAfterFailed);
        }
    }

    boolean isMrecReady(@NonNull String adUnitId) {
        OxMrecAdHelper ad = mrecAds.get(adUnitId);
        return ad != null && ad.isReady();
    }

    public void setRewardedExtraParameters(@NonNull String adUnitId,
                                           @NonNull String key,
                                           @Nullable String value) {
        UiUtils.runOnUiThread(() -> applyRewardedExtraParameters(adUnitId, key, value));
    }

    /**
     * Used by loadOpenAd to decide whether to return early with a loaded event.
     */
    boolean isOpenAdReady(@NonNull String adUnitId) {
        OxOpenAdsHelper ad = openAds.get(adUnitId);
        return ad != null && ad.isReady();
    }

    public void setUserId2(String userId) {
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) return;
        OxAdSdkManager.getInstance().setUserId(activity, userId);
    }

    /**
     * Used by loadRewardedAdWithFlag to send an immediate loaded event before loading again.
     */
    boolean isRewardedReady(@NonNull String adUnitId) {
        OxRewardedAdHelper ad = rewardedAds.get(adUnitId);
        return ad != null && ad.isReady();
    }

    /**
     * Posted to the UI thread because showBannerAd may create a view and attach it to the root.
     */
    void showBannerAsync(@NonNull String adUnitId, @Nullable String placement) {
        UiUtils.runOnUiThread(() -> showBannerAd(adUnitId, placement));
    }

    boolean isSdkInitialized() {
        return OxAdSdkManager.getInstance().isSdkInitialed();
    }

    /**
     * Returns the SDK's answer directly. Dismissal arrives later and separately, as
     * OnConsentDialogDismiss through the executor.
     */
    boolean showConsentDialog2(boolean tagged) {
        return OxConsentManager.getInstance().showConsentDialog(ActivityProvider.getCurrentActivity(), tagged,
                OxUnityAdManager::sendConsentDialogDismiss);
    }

    /**
     * Runs on the caller's thread. With no helper for the id, nothing happens and no event is sent
     * to Unity.
     */
    void showInterstitialAd(@NonNull String adUnitId, @Nullable String placement) {
        OxInterstitialAdHelper ad = interstitialAds.get(adUnitId);
        if (ad != null) ad.showAd(placement);
    }

    /**
     * Posts showMrecAd to the UI thread for the same view-attaching reason as showBannerAsync.
     */
    void showMrecAsync(@NonNull String adUnitId, @Nullable String placement) {
        UiUtils.runOnUiThread(() -> showMrecAd(adUnitId, placement));
    }

    public void showMediationDebugger2() {
        UiUtils.runOnUiThread(OxUnityAdManager::showMediationDebuggerNow);
    }

    /**
     * Same as showInterstitialAd: an unknown id is ignored without any event.
     */
    void showOpenAd(@NonNull String adUnitId, @Nullable String placement) {
        OxOpenAdsHelper ad = openAds.get(adUnitId);
        if (ad != null) ad.showAd(placement);
    }

    /**
     * Needs a prior rewarded load for the id. Otherwise the call has no effect and Unity hears
     * nothing.
     */
    void showRewardedAd(@NonNull String adUnitId, @Nullable String placement) {
        OxRewardedAdHelper ad = rewardedAds.get(adUnitId);
        if (ad != null) ad.showAd(placement);
    }

    /**
     * Uses sendSdkInitializedCallback as the completion action, so Unity gets the same event type
     * after a switch as after the first initialization.
     */
    public void switchMediationPlatform2(int mediationPlatform) {
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "switchMediationPlatform, current activity is null");
            return;
        }
        OxAdSdkManager.getInstance().switchMediationPlatform(activity, mediationPlatform,
                this::sendSdkInitializedCallback);
    }

    public void trackEvent2(@NonNull String eventName, @Nullable Bundle params) {
        OxAdSdkManager.getInstance().trackEvent(eventName, params);
    }

    /**
     * The whole load runs on the UI thread. If the unit is ready, a loaded event is sent and the
     * method returns before the gravity is stored. Otherwise it creates the helper and listener on
     * first use, records the gravity and starts loading with adConfig. Example: loadBanner("b", 1,
     * cfg) and then, once loaded, loadBanner("b", 2, cfg) sends OnBannerLoadedCallback and leaves
     * 1 in adGravities.
     */
    void loadBanner(@NonNull String adUnitId, int gravity, @Nullable String adConfig) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerReady(adUnitId)) {
                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnBannerLoadedCallback");
                    sendCallback(object);
                    return;
                }

                Activity activity = ActivityProvider.getCurrentActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadBanner, current activity is null");
                    return;
                }

                // An existing helper that is not ready is reused and asked to load again. Its
                // original listener stays in place.
                OxBannerAdHelper ad = bannerAds.get(adUnitId);
                if (ad == null) {
                    ad = OxBannerAdHelper.createAd(activity, adUnitId);
                    ad.setAdListener(new BannerAdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnBannerClickedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnBannerClosedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnBannerCollapsedCallback");
                            sendCallback(object);
                        }

                        // Display and display-failure events send nothing to Unity and do not call
                        // the superclass. Every other banner event here calls the superclass and
                        // then sends one event.
                        @Override
                        public void onAdDisplayFailed(String oxAdUnitID, String error) {

                        }

                        @Override
                        public void onAdDisplayed() {

                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnBannerExpandedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdLoadFailed(String oxAdUnitID, String error) {
                            super.onAdLoadFailed(oxAdUnitID, error);

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "error", error);
                            JsonUtils.putString(object, "type", "OnBannerLoadFailedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnBannerLoadedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnBannerOpenedCallback");
                            sendCallback(object);
                        }
                    });
                    bannerAds.put(adUnitId, ad);
                }

                // Stored before loadAd on every load that is not short-circuited by the ready
                // check, including repeat loads for an existing helper.
                adGravities.put(adUnitId, gravity);
                ad.loadAd(adConfig);
            }
        });
    }

    /**
     * Runs on the caller's thread. A ready unit gets an immediate loaded event and still falls
     * through to loadAd. A null activity ends the call after that event. The helper and listener
     * are created only on the first load for an id.
     */
    void loadInterstitial(@NonNull String adUnitId, @Nullable String adConfig) {
        if (isInterstitialReady(adUnitId)) {
            JSONObject object = new JSONObject();
            JsonUtils.putString(object, "ad_id", adUnitId);
            JsonUtils.putString(object, "type", "OnInterstitialLoadedCallback");
            sendCallback(object);
        }

        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadInterstitial, current activity is null");
            return;
        }

        // Reused if present, so adConfig from a later call reaches loadAd but the listener from
        // the first call stays.
        OxInterstitialAdHelper ad = interstitialAds.get(adUnitId);
        if (ad == null) {
            ad = OxInterstitialAdHelper.createAd(activity, adUnitId);
            ad.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnInterstitialClickedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnInterstitialClosedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdDisplayFailed(String oxAdUnitID, String error) {
                    super.onAdDisplayFailed(oxAdUnitID, error);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "error", error);
                    JsonUtils.putString(object, "type", "OnInterstitialDisplayFailedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnInterstitialDisplayedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdLoadFailed(String oxAdUnitID, String error) {
                    super.onAdLoadFailed(oxAdUnitID, error);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "error", error);
                    JsonUtils.putString(object, "type", "OnInterstitialLoadFailedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnInterstitialLoadedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnInterstitialOpenedCallback");
                    sendCallback(object);
                }
            });
            interstitialAds.put(adUnitId, ad);
        }
        ad.loadAd(adConfig);
    }

    /**
     * Mirrors loadBanner on the UI thread with OnMRec-prefixed event types. A ready MREC returns
     * before its gravity is updated.
     */
    void loadMrec(@NonNull String adUnitId, int gravity, @Nullable String adConfig) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMrecReady(adUnitId)) {
                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnMRecLoadedCallback");
                    sendCallback(object);
                    return;
                }

                Activity activity = ActivityProvider.getCurrentActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadMRec, current activity is null");
                    return;
                }

                OxMrecAdHelper ad = mrecAds.get(adUnitId);
                if (ad == null) {
                    ad = OxMrecAdHelper.createAd(activity, adUnitId);
                    ad.setAdListener(new MrecAdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnMRecClickedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnMRecClosedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnMRecCollapsedCallback");
                            sendCallback(object);
                        }

                        // As with banners, display and display-failure events are swallowed here
                        // without a superclass call or a Unity event.
                        @Override
                        public void onAdDisplayFailed(String oxAdUnitID, String error) {

                        }

                        @Override
                        public void onAdDisplayed() {

                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnMRecExpandedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdLoadFailed(String oxAdUnitID, String error) {
                            super.onAdLoadFailed(oxAdUnitID, error);

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "error", error);
                            JsonUtils.putString(object, "type", "OnMRecLoadFailedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnMRecLoadedCallback");
                            sendCallback(object);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();

                            JSONObject object = new JSONObject();
                            JsonUtils.putString(object, "ad_id", adUnitId);
                            JsonUtils.putString(object, "type", "OnMRecOpenedCallback");
                            sendCallback(object);
                        }
                    });
                    mrecAds.put(adUnitId, ad);
                }

                // Stored before loadAd so that a show after this load places the container with
                // this gravity.
                adGravities.put(adUnitId, gravity);
                ad.loadAd(adConfig);
            }
        });
    }

    /**
     * Of the loads that run on the caller's thread, only this one returns after the loaded event
     * for a ready unit. loadAd is not called again in that case.
     */
    void loadOpenAd(@NonNull String adUnitId, @Nullable String adConfig) {
        if (isOpenAdReady(adUnitId)) {
            JSONObject object = new JSONObject();
            JsonUtils.putString(object, "ad_id", adUnitId);
            JsonUtils.putString(object, "type", "OnOpenAdLoadedCallback");
            sendCallback(object);
            return;
        }

        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadOpenAd, current activity is null");
            return;
        }

        OxOpenAdsHelper ad = openAds.get(adUnitId);
        if (ad == null) {
            ad = OxOpenAdsHelper.createAd(activity, adUnitId);
            // Same pattern as the other listeners: call the superclass, then send one event tagged
            // with the id from this load.
            ad.setAdListener(new OpenAdsListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnOpenAdClickedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnOpenAdClosedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdDisplayFailed(String oxAdUnitID, String error) {
                    super.onAdDisplayFailed(oxAdUnitID, error);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "error", error);
                    JsonUtils.putString(object, "type", "OnOpenAdDisplayFailedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnOpenAdDisplayedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdLoadFailed(String oxAdUnitID, String error) {
                    super.onAdLoadFailed(oxAdUnitID, error);

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "error", error);
                    JsonUtils.putString(object, "type", "OnOpenAdLoadFailedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnOpenAdLoadedCallback");
                    sendCallback(object);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    JSONObject object = new JSONObject();
                    JsonUtils.putString(object, "ad_id", adUnitId);
                    JsonUtils.putString(object, "type", "OnOpenAdOpenedCallback");
                    sendCallback(object);
                }
            });
            // Put into the map only after the listener is set. Later lookups by show, ready checks
            // and setters find a helper that is already wired to Unity.
            openAds.put(adUnitId, ad);
        }
        ad.loadAd(adConfig);
    }

    /**
     * Makes the executor's threads. They all share one name, are daemons so they do not keep the
     * process alive, run at maximum priority, and send uncaught exceptions to the log under the
     * class's tag instead of the default handler.
     */
    private static class SharedThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "Ox-Unity-Plugin:shared-thread");
            thread.setDaemon(true);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.setUncaughtExceptionHandler((t, e) -> logUncaughtException(t, e));
            return thread;
        }

        private static void logUncaughtException(Thread thread, Throwable throwable) {
            Log.e("OxUnityAdManager", "Caught unhandled exception", throwable);
        }
    }
}
