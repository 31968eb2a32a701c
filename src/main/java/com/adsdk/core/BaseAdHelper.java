/*
 * Base for helpers that load, cache and reload ads for a comma-separated list of ad unit ids. The
 * constructor parses the ids and applies the remote retry and cache limits. It also registers a
 * Firebase config callback, plus a network listener for interstitial, rewarded and native helpers;
 * destroyAd removes both. Subclasses supply isReady and loadAdInternal, and client loads and every
 * reload path end up in loadAdInternal. Cached ads live in caller-owned lists that addAd2Cache and
 * findInsertIndex keep in descending revenue order, trimmed to mCacheAdSize unless an explored
 * floor is open.
 */
package com.adsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.util.AppUtils;
import com.adsdk.android.ads.util.KeywordsAndUserPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseAdHelper {

    private static final String TAG = "OxAdHelper";
    protected static final String separateChart = ",";

    /**
     * Not assigned in this class; passed as-is to the adapter-request, replace and delete tracking
     * events.
     */
    protected long mTag;
    protected String placement;
    protected String mLoadPlacement;
    protected String mShowPlacement;
    protected String mNetworkName;
    protected String mCreativeId;
    public String adUnitId;
    protected final Map<String, BaseAd> mAdMap = new LinkedHashMap<>();


    /**
     * Ids from the constructor's unitName in input order; empty when unitName is null or empty.
     */
    protected List<String> mAdUnitIds = new ArrayList<>();
    protected int layers = -1;
    protected boolean isAllFailed = false;
    protected String mAdUnitName;
    protected boolean mDisplayCalled;
    protected long mRequestTimestamp;
    protected long mShowingTimestamp;

    protected String mAdStatus = "Ad is idle";
    /**
     * Set to the failure time by appendLimitation and back to 0 by clientInvokingShowAd with no
     * error.
     */
    protected long mLastShowFailedTimestamp = 0;
    /**
     * Kept in a final field, like the network listener below, so destroyAd can remove the same
     * reference the constructor registered; a new method reference would be a different object.
     */
    private final CompletionCallback firebaseCallback = this::onFirebaseConfigChanged;


    protected final HashMap<String, String> mMaxExtraParameterMap = new HashMap<>(2);


    // Variables:
    protected Activity mActivity;
    protected int mRetryAttempt;
    /**
     * Maximum reload attempts.
     */
    protected int mMaxRetryAttempt = 6;//default 6 replaced by remote configuration.
    // Error:
    protected String mErrorCode = "";
    /**
     * 0 disables trimming, since addAd2Cache only trims when this is positive; applyRemoteConfig
     * keeps it non-negative.
     */
    protected int mCacheAdSize = 0;

    protected volatile String mExploredCacheModel;
    /**
     * Together with mFloorID this decides isOpenExplored; volatile so the caching path sees values
     * written by other threads.
     */
    protected volatile List<String> mExploredIDs = new ArrayList<>();// explored floors
    protected volatile String mFloorID;// current ID


    public BaseAdHelper(Activity activity, String unitName) {

        mActivity = activity;

        // Spaces are removed everywhere before splitting, so "a1, b2" yields [a1, b2]; an empty
        // part between two commas is kept as an empty id.
        if (!TextUtils.isEmpty(unitName)) {
            String replace = unitName.replaceAll(" ", "");
            String[] split = replace.split(separateChart);
            mAdUnitIds.addAll(Arrays.asList(split));
            mAdUnitName = AppUtils.getFirstFiveElements(mAdUnitIds).toString();
        }
        applyRemoteConfig();
        registerNetworkListener();
        registerFirebaseCallback();
        initConnectivity();
    }

    // Public Multi-Layers APIs:
    public boolean isReload() {
        // Returns false here, so the reconnect reload in the network listener runs only in
        // subclasses that override this; reloadOnAdClose depends on isCloseReload in the same way.
        return false;
    }

    public boolean isCloseReload() {
        return false;
    }

    /**
     * The network listener takes no action on a connectivity change while this returns true.
     */
    public abstract boolean isReady();

    public void destroyAd() {
        AdConfigSerializerRef.getInstance().removeListener(callback);
        OxAdSdkManager.getInstance().removeFirebaseCallbacks(firebaseCallback);
    }

    /**
     * isRetry is false for loadAd and its deferred load, and true for the close, show-failure and
     * reconnect reloads.
     */
    public abstract void loadAdInternal(String keySet, boolean isRetry);

    public void updateRemoteConfig() {
        applyRemoteConfig();
    }

    //Common APIs:
    public void loadAd(String placement) {
        KeywordsAndUserPropertiesManager.getInstance().configApplovinKeywords();
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            loadAdInternal(placement, false);
        } else {
            // If the SDK is not initialised yet, the load runs from the initialisation callback
            // instead of being dropped.
            OxAdSdkManager.getInstance().initialize(mActivity, () -> loadAdDeferred(placement));
        }
    }

    public void trackAdAdapterRequest(String adapterClassName) {
        AdEventUtil.trackAdAdapterRequestEvent(adapterClassName, adUnitId, placement, layers, mTag);
    }

    public void reloadOnAdClose(String adType) {
        AdLog.logDebug("reloadOnAdClose isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));
        if (isCloseReload() && AppUtils.isNetworkAvailable(mActivity)) {
            loadAdInternal(placement, true);
        }
    }


    public void reloadOnAdShowFail() {
        AdLog.logDebug("reloadOnAdShowFail isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));
        if (!AppUtils.isNetworkAvailable(mActivity)) {
            return;
        }
        loadAdInternal(placement, true);
    }

    public long getDuration(long creationTimestampMs) {
        // Milliseconds since the given time: created at 1000 with now 4500 gives 3500.
        return System.currentTimeMillis() - creationTimestampMs;
    }

    public <T extends BaseAd> void sortCacheAds(CopyOnWriteArrayList<T> cacheAds) {
        // Collections.sort is stable, so equal revenues keep their order; [1.0, 3.0, 2.0] becomes
        // [3.0, 2.0, 1.0], and the caller's list object is refilled in place.
        CopyOnWriteArrayList<T> cloneList = new CopyOnWriteArrayList<>(cacheAds);
        Collections.sort(cloneList, (o1, o2) -> Double.compare(o2.getRevenue(), o1.getRevenue()));
        cacheAds.clear();
        cacheAds.addAll(cloneList);
    }

    public <T extends BaseAd> boolean containsAd(String mediatedNetwork, CopyOnWriteArrayList<T> cacheAds) {
        for (T cacheAd : cacheAds) {
            String adUnitId = cacheAd.getAdUnitId();
            // Compares mediatedNetwork with each cached ad's unit id and skips ads whose id is
            // null.
            if (cacheAd.getAdUnitId() != null && adUnitId.equals(mediatedNetwork)) {
                return true;
            }
        }
        return false;
    }

    // Helpers:

    public <T extends BaseAd> void addAd2Cache(T candidate, CopyOnWriteArrayList<T> cachedAds) {

        // The candidate's unit id must be non-null, as it is the receiver of equals in the scan
        // below.
        String candidateUnitId = candidate.getAdUnitId();
        AdLog.logDebugWithTag(TAG, "addAd2Cache " + candidateUnitId + " Layers " + candidate.getAdType() + ", Revenue == " + candidate.getRevenue());

        T existingAd = null;
        int indexToRemove = -1;
        for (int i = 0; i < cachedAds.size(); i++) {
            T ad = cachedAds.get(i);
            if (candidateUnitId.equals(ad.getAdUnitId())) {
                existingAd = ad;
                indexToRemove = i;
                break;
            }
        }

        if (existingAd != null) {
            // Replace if the new ad's revenue is not lower
            if (candidate.getRevenue() >= existingAd.getRevenue()) {
                // Equal revenue also replaces. The old entry is removed before findInsertIndex so
                // it cannot affect the new position.
                cachedAds.remove(indexToRemove);
                AdEventUtil.trackReplaceAdEvent(candidate.getCreativeId(), existingAd.getAdUnitId(), candidate.getAdUnitId(), existingAd.getRevenue(), candidate.getRevenue(), mTag, mExploredCacheModel, mCacheAdSize);
                AdLog.logDebugWithTag(TAG, "Replaced higher revenue ad: " + candidateUnitId + ", New Revenue: " + candidate.getRevenue());
            } else {
                AdLog.logDebugWithTag(TAG, "Skip caching due to lower or equal revenue: " + candidateUnitId);
                return;
            }
        }

        // Insert new ad into correct position based on revenue
        int insertIndex = findInsertIndex(candidate, cachedAds);
        // With revenues [5, 3] and a new 4, the search ends at index 1, giving [5, 4, 3].
        cachedAds.add(insertIndex, candidate);
        AdLog.logDebugWithTag(TAG, "addAd2Cache " + candidateUnitId + " insertPosition == " + insertIndex);

        // While an explored floor is open the cache is not trimmed and may exceed mCacheAdSize.
        // Otherwise one ad is dropped from the low end: with cache size 2, [5, 4, 3] loses 3.
        if (!isOpenExplored() && mCacheAdSize > 0 && cachedAds.size() > mCacheAdSize) {
            T lowestRevenueAd = cachedAds.remove(cachedAds.size() - 1);
            AdEventUtil.trackDeleteExpireAdEvent(candidate.getCreativeId(), lowestRevenueAd.toString(), placement, mTag, cachedAds.size(), 1
            );
            AdLog.logDebugWithTag(TAG, "Removed lowest revenue ad: " + lowestRevenueAd.getAdUnitId() + ", Revenue: " + lowestRevenueAd.getRevenue());
        }
    }


    /**
     * Binary search over a list already sorted by descending revenue. It returns the first index
     * whose revenue is strictly below the ad's, so ties go after existing equals: [5, 3, 3] with 3
     * returns 3, and with 4 returns 1.
     */
    public final int findInsertIndex(BaseAd ad, CopyOnWriteArrayList cacheAds) {

        int left = 0;
        try {
            int right = cacheAds.size();
            while (left < right) {

                int mid = (left + right) / 2;
                double cacheRevenue = ((BaseAd) cacheAds.get(mid)).getRevenue();

                if (ad.getRevenue() > cacheRevenue) {
                    right = mid;
                } else {
                    left = mid + 1;
                }
            }
        } catch (Throwable e) {
            AdLog.logDebugWithTag(TAG, e.getMessage());
        }

        return left;
    }


    public boolean isOpenExplored() {
        // True only when explored ids exist, a current floor id is set, and that floor is not
        // among the explored ids.
        if (mExploredIDs.isEmpty() || TextUtils.isEmpty(mFloorID)) {
            return false;
        }
        return !mExploredIDs.contains(mFloorID);
    }

    /**
     * Empty in this class, as is setSegment; a subclass has to override them for calls to take
     * effect.
     */
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
    }

    public void setSegment() {
    }


    public String appendLimitation(String errorMsg) {
        // A null message returns null without recording a failure time. "No fill" with the default
        // status gives "No fill, Reason: Ad is idle".
        if (errorMsg == null) {
            return null;
        }
        errorMsg += ", Reason: " + mAdStatus;
        mLastShowFailedTimestamp = System.currentTimeMillis();
        return errorMsg;
    }

    public void clientInvokingShowAd(String placement, String errorMessage) {
        if (errorMessage == null) {
            mLastShowFailedTimestamp = 0;
        }
    }

    public final void initConnectivity() {
        if (mActivity == null) {
            return;
        }
        ReliableAdCloser.getInstance().startAdFlow(mActivity.getApplication());
    }

    private final NetworkChangeListener callback = new NetworkChangeListener() {

        @Override
        public void onNetworkChanged(boolean connected) {
            // bit 1: ad ready, bit 0: network connected
            int state = ((isReady() ? 1 : 0) << 1) | (connected ? 1 : 0);
            AdLog.logDebugWithTag(TAG, "ConnectivityEngine Network Change ，connectivity : " + connected + ",state : " + state);
            AdLog.logDebugWithTag(TAG, "isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));
            // States 2 and 3, where an ad is already ready, match no case and change nothing.
            switch (state) {
                case 0: {
                    // removeCallbacksAndMessages(null) clears everything queued on that main
                    // handler, not only entries posted by this helper.
                    ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(null);
                    break;
                }
                case 1: {
                    ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(null);
                    if (isReload()) {
                        // Retry count restarts from 0, and the load uses mLoadPlacement, not
                        // placement.
                        mRetryAttempt = 0;
                        loadAdInternal(mLoadPlacement, true);
                    }
                    break;
                }
            }
        }
    };

    private void onFirebaseConfigChanged() {
        try {
            // Interstitial helpers report the interstitial add and disable lists; every other
            // helper type reports the rewarded lists.
            AdEventUtil.trackFirebaseConfigChangeLog(

                    OxRemoteConfigHelper.getExploredConfig(getPlacementName()),
                    this instanceof OxInterstitialAdHelper ?
                            OxRemoteConfigHelper.getAddInterIds() :
                            OxRemoteConfigHelper.getAddRVIds(),
                    OxRemoteConfigHelper.getNative2InterIds(),
                    this instanceof OxInterstitialAdHelper ?
                            OxRemoteConfigHelper.getDisableInterIds() :
                            OxRemoteConfigHelper.getDisableRVIds(),
                    null
            );
        } catch (Throwable e) {
            AdLog.logDebug("onFirebaseConfigChange error : " + e.getMessage());
            // A failure while reading the config is still tracked, with null fields and the error
            // message.
            AdEventUtil.trackFirebaseConfigChangeLog(null, null
                    , null, null, e.getMessage());
        }
    }

    public String getPlacementName() {
        return mAdUnitName;
    }

    public final void registerFirebaseCallback() {
        OxAdSdkManager
                .getInstance()
                .addFirebaseCallbacks(firebaseCallback);
    }

    public final void registerNetworkListener() {
        // Only interstitial, rewarded and native helpers get the network listener; other helpers
        // do not react to connectivity.
        if (this instanceof OxInterstitialAdHelper
                || this instanceof OxRewardedAdHelper
                || this instanceof OxNativeAdHelper) {
            AdLog.logDebugWithTag(TAG, "ConnectivityEngine registerNetworkChangeListener");
            AdConfigSerializerRef.getInstance().addListener(callback);
        }
    }

    private void loadAdDeferred(String placement) {
        loadAdInternal(placement, false);
    }

    public final void applyRemoteConfig() {
        // Reload count
        int reloadTime = OxRemoteConfigHelper.getReloadTime();
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper ReloadTime : " + reloadTime);
        // Zero or negative keeps the previous value, initially 6.
        if (reloadTime > 0) {
            mMaxRetryAttempt = reloadTime;
        }

        // Cache size
        int cacheSize = OxRemoteConfigHelper.getCacheAdSize();
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper cacheSize : " + cacheSize);
        // A negative size clamps to 0, which means no limit.
        mCacheAdSize = Math.max(cacheSize, 0);
    }

    /**
     * Config holds "rewarded,interstitial", and a -1 in the chosen slot disables close reload:
     * "0,-1" with "interstitial" gives false. Empty config, another part count, another adType or
     * a non-number all give true.
     */
    public boolean getIsCloseReload(String adType) {

        boolean result = false;

        String is_disable_close_reload = OxRemoteConfigHelper.getDisableCloseReload();
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper disableIsCloseReload : " + is_disable_close_reload);

        if (!TextUtils.isEmpty(is_disable_close_reload)) {
            String[] split = is_disable_close_reload.split(",");
            String reload = "0";
            if (split.length == 2) {
                switch (adType) {
                    case "interstitial": {
                        reload = split[1];
                        break;
                    }
                    case "rewarded": {
                        reload = split[0];
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            try {
                result = !(Integer.parseInt(reload) == -1);
            } catch (Throwable e) {
                result = true;
                AdLog.logDebugWithTag(TAG, e.getMessage());
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Config holds four slots in the order rewarded, interstitial, opneAds, native, and only -1
     * disables: "0,-1,0,0" with "interstitial" gives false. Empty config, a count other than 4, an
     * unmatched adType or a non-number give true.
     */
    public boolean getIsReload(String adType) {

        boolean result = false;

        String disable_reload = OxRemoteConfigHelper.getDisableReload();
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper disableReload : " + disable_reload);

        if (!TextUtils.isEmpty(disable_reload)) {
            String[] split = disable_reload.split(",");
            String reload = "0";
            if (split.length == 4) {
                switch (adType) {
                    case "interstitial": {
                        reload = split[1];
                        break;
                    }
                    case "rewarded": {
                        reload = split[0];
                        break;
                    }
                    case "opneAds": {
                        reload = split[2];
                        break;
                    }
                    case "native": {
                        reload = split[3];
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            try {
                result = !(Integer.parseInt(reload) == -1);
            } catch (Throwable e) {
                result = true;
                AdLog.logDebugWithTag(TAG, e.getMessage());
            }
        } else {
            result = true;
        }

        return result;
    }

}
