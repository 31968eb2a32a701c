/*
 * Loads and shows interstitial ads from a list of ad unit ids and keeps loaded ads in cacheAds
 * until one is shown. updateRemoteConfig runs from the constructor and rebuilds mAdUnitIds from
 * remote config. Disabled ids are removed, added ids and native ids are prepended, and in explored
 * mode the list becomes the explored ids followed by the floor id. loadAdInternal requests every
 * id not already cached through a TaskQueue, tagging each as interstitial or native. In explored
 * mode only the floor is requested first; its load records its revenue and then starts the
 * explored ids. showAd checks restriction, readiness and memory limits, then takes the first
 * cached ad as currentAd.
 */
package com.adsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExploredInterstitialAdHelper extends OxInterstitialAdHelper {
    private static final String TAG = "MaxInterstitialAdHelper";

    /**
     * The ad last taken from the cache for showing; destroyAd closes it and sets it back to null.
     */
    public AdEventHandler currentAd;

    /**
     * Loaded ads waiting to be shown, with index 0 taken first by showAd; copy-on-write iteration
     * lets load callbacks and isReady change the list while it is being looped over.
     */
    public final CopyOnWriteArrayList cacheAds = new CopyOnWriteArrayList<AdEventHandler>();

    /**
     * Comma-separated ids that should load as native ads, read from remote config and consulted by
     * buildTaskList.
     */
    public volatile String native2interIds;
    /**
     * Revenue of the last floor ad loaded in explored mode; createTasks passes it as the bid price
     * to the explored ids loaded after it.
     */
    public double revenue = 0;

    public ExploredInterstitialAdHelper(Activity activity, String placementName) {
        super(activity, placementName);
        updateRemoteConfig();
    }

    /**
     * List.remove(Object) drops only the first match, so each cached ad removes one occurrence of
     * its unit id.
     */
    public final void removeCachedIdsFrom(List<String> filteredList) {
        if (!cacheAds.isEmpty()) {
            for (Object c : cacheAds) {
                BaseAd cache = (BaseAd) c;
                filteredList.remove(cache.getAdUnitId());
            }
        }
    }

    public final List<StringPair> buildAdUnitList() {
        List<String> adUnitIds = new ArrayList<>(this.mAdUnitIds);
        removeCachedIdsFrom(adUnitIds);

        // In explored mode with the floor not yet cached, only the floor is requested, e.g. [e1,
        // e2, floor] becomes [floor]; the explored ids are started from onLoaded once the floor
        // succeeds.
        if (isOpenExplored() && adUnitIds.contains(mFloorID)) {
            adUnitIds.clear();
            adUnitIds.add(mFloorID);
        }

        return buildTaskList(adUnitIds, native2interIds);
    }

    public final void notifyLoadFailed(String identifier, String tag) {
        if (mInternalAdListener != null) {
            // Without a loaded MaxAd on currentAd, the failure is reported with nulls and a
            // response count of -1.
            if (currentAd == null || currentAd.getMaxAd() == null) {
                mInternalAdListener.reportAdShowFailed(
                        adUnitId, tag, identifier, null, null,
                        null, -1, null, getDuration(mRequestTimestamp));
            } else {
                String name = "";
                String placement = "";
                String creativeId = "";
                int i = 0;

                MaxAd maxAd = currentAd.getMaxAd();
                if (maxAd != null) {
                    MaxAdWaterfallInfo waterFall = maxAd.getWaterfall();
                    name = waterFall != null ? waterFall.getName() : null;
                    // The network response count is -1 when the ad has no waterfall info.
                    i = waterFall != null ? waterFall.getNetworkResponses().size() : -1;
                    placement = maxAd.getNetworkName();
                    creativeId = maxAd.getCreativeId();
                }

                mInternalAdListener.reportAdShowFailed(
                        adUnitId, tag, identifier, null, placement,
                        name, i, creativeId, getDuration(mRequestTimestamp));
            }
        }
    }

    @Override
    public void callAdLoadSuccess() {
        // Only the first cached ad, the one showAd would take next, receives onAdShown.
        if (!cacheAds.isEmpty()) {
            Object o = cacheAds.get(0);
            AdEventHandler handler = (AdEventHandler) o;
            handler.onAdShown();
        }
    }

    @Override
    public void destroyAd() {
        if (currentAd != null) {
            // currentAd is closed and cleared before the base class destroys its own state.
            currentAd.onAdClosed();
            currentAd = null;
        }
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Ads held by AdCacheManager for this placement are merged into cacheAds first, so
        // readiness also counts ads loaded outside this helper.
        List<BaseAd> tempAdList = AdCacheManager
                .getInstance()
                .getCachedAds("interstitial", getPlacementName());
        if (tempAdList != null && !tempAdList.isEmpty()) {
            for (BaseAd baseAd : tempAdList) {
                if (baseAd instanceof AdEventHandler) {
                    addAdToCache((AdEventHandler) baseAd);
                }
            }
        }

        if (cacheAds.isEmpty()) {
            return false;
        }
        boolean isValid = false;
        ArrayList<AdEventHandler> expireAds = new ArrayList<>();
        ArrayList<String> expireAdIds = new ArrayList<>();
        // An ad that is no longer valid is closed here and collected for removal, so isReady also
        // prunes expired ads; it returns true when at least one valid ad remains.
        for (Object c : cacheAds) {
            AdEventHandler cache = (AdEventHandler) c;
            if (cache.isValid()) {
                isValid = true;
            } else {
                expireAdIds.add(cache.getAdUnitId());

                cache.onAdClosed();
                expireAds.add(cache);
            }
        }
        if (!expireAds.isEmpty()) {
            // Expired ads are removed after the loop in one call, and the tracking event reports
            // how many remain and how many were removed.
            cacheAds.removeAll(expireAds);
            AdEventUtil.trackDeleteExpireAdEvent(
                    "interstitial",
                    expireAdIds.toString(), placement, mTag,
                    cacheAds.size(), expireAds.size());
        }
        return isValid;
    }

    public final void addAdToCache(AdEventHandler ad) {
        AdLog.logDebugWithTag(TAG, "addAd2Cache " + ad.getAdUnitId() + " Layers " + ad.getAdType() + ", Revenue == " + ad.getRevenue());
        // Only explored mode with the "New" cache model replaces an ad of the same unit id in
        // place; the break stops at the first match, and the list is then re-sorted.
        if (isOpenExplored() && mExploredCacheModel.equals("New")) {
            boolean replaced = false;

            for (int i = 0; i < cacheAds.size(); i++) {
                BaseAd oldAd = (BaseAd) cacheAds.get(i);
                if (ad.getAdUnitId().equals(oldAd.getAdUnitId())) {
                    cacheAds.set(i, ad);
                    AdEventUtil.trackReplaceAdEvent(
                            "interstitial",
                            oldAd.getAdUnitId(),
                            ad.getAdUnitId(),
                            oldAd.getRevenue(),
                            ad.getRevenue(),
                            mTag,
                            mExploredCacheModel,
                            mCacheAdSize
                    );
                    AdLog.logDebugWithTag(TAG, "Replaced ad in explore mode: " + ad.getAdUnitId());
                    replaced = true;
                    break;
                }
            }
            if (replaced) {
                sortCacheAds(cacheAds);
            } else {
                addAd2Cache(ad, cacheAds);
            }
        } else {
            addAd2Cache(ad, cacheAds);
        }
    }

    @Override
    public void loadAdInternal(String placementNameValue, boolean reload) {
        AdLog.logDebugWithTag(TAG, "loadAdInternal cacheAds size is " + cacheAds.size() + ", isReload : " + reload);
        super.loadAdInternal(placementNameValue, reload);
        // The placement is set after the base load call and before the task list is built, so the
        // created adapters and reports use this value.
        this.placement = placementNameValue;

        // Reset so onFailed and onComplete of this round decide the failure state afresh.
        isAllFailed = false;
        startLoading(buildAdUnitList());
    }

    /**
     * Removes each non-empty comma-separated id from configIds, except the last id of mAdUnitIds
     * (the floor), e.g. "a,,floor" removes only a; mAdUnitIds must be non-empty whenever a
     * non-empty id is present, or get throws.
     */
    public final void removeDisabledIds(List<String> configIds) {
        String disableInterIds = OxRemoteConfigHelper.getDisableInterIds();
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper DisableInterIds : " + disableInterIds);
        if (!TextUtils.isEmpty(disableInterIds)) {
            String[] disableInterIdArray = disableInterIds.split(",");
            for (String id : disableInterIdArray) {
                if (!TextUtils.isEmpty(id)) {
                    if (!mAdUnitIds.get(mAdUnitIds.size() - 1).equals(id)) {
                        configIds.remove(id);
                    }
                }
            }
        }
    }

    public final void addConfigIds(List<String> configIds, String native2InterIds) {
        String addInterIds = OxRemoteConfigHelper.getAddInterIds();
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper AddInterIds : " + addInterIds);
        if (!TextUtils.isEmpty(addInterIds)) {
            String[] addInterIdArray = addInterIds.split(",");
            // Walking backwards and inserting at index 0 keeps config order at the front, e.g. [x,
            // y] with "a,b" becomes [b, x, y] then [a, b, x, y]; ids already present are skipped.
            for (int i = addInterIdArray.length - 1; i >= 0; i--) {
                if (!configIds.contains(addInterIdArray[i])) {
                    configIds.add(0, addInterIdArray[i]);
                }
            }
        }
        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper Native2InterIds : " + native2InterIds);
        // Native ids are inserted after the added ids, so they end up ahead of them in the list.
        if (!TextUtils.isEmpty(native2InterIds)) {
            String[] native2InterIdArray = native2InterIds.split(",");
            for (int i = native2InterIdArray.length - 1; i >= 0; i--) {
                if (!configIds.contains(native2InterIdArray[i])) {
                    configIds.add(0, native2InterIdArray[i]);
                }
            }
        }
    }

    public final void createTasks(List<StringPair> taskList, List<TaskQueue.Task2> tasks) {
        for (int i = 0; i < taskList.size(); i++) {
            StringPair pair = taskList.get(i);
            String id = pair.getFirst();

            // Adapters are kept in mAdMap by unit id, so a later load reuses one and only
            // refreshes its timestamp tag and bid price.
            BaseAd adWrapper = mAdMap.get(id);
            if (adWrapper == null) {
                String value = pair.getSecond();
                AdLog.logDebugWithTag(TAG, "Add Task MaxInterstitialAdHelper"
                        + " frequency " + i + ", id = " + id);

                boolean isLast = false;
                if (!mAdUnitIds.isEmpty()) {
                    // isLast marks the last configured id, which is the floor id in explored mode.
                    isLast = id.equals(mAdUnitIds.get(mAdUnitIds.size() - 1));
                }

                if (value.equals("interstitial")) {
                    // The loop index i is passed as the ad's position, and today's ratio for this
                    // id against the floor comes from DynamicConfigManager.
                    adWrapper = new MaxInterstitialAdapter2(
                            id, mActivity, placement, i, mMaxExtraParameterMap, mInternalAdListener, isLast,
                            mTag, mExploredIDs, DynamicConfigManager.getInstance().getRatioForToday(mFloorID, id), revenue,
                            getPlacementName()
                    );
                } else {
                    adWrapper = new NativeInterstitialAd(id, mActivity, placement, i, mMaxExtraParameterMap, mInternalAdListener, mTag, getPlacementName());
                }
                mAdMap.put(id, adWrapper);
                tasks.add(new TaskQueue.Task2(adWrapper));
            } else {
                adWrapper.setLoadTimestamp(mTag);
                adWrapper.setBidPrice(revenue);
                tasks.add(new TaskQueue.Task2(adWrapper));
            }
        }
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Each parameter is forwarded to ads already cached and also stored in
        // mMaxExtraParameterMap, which createTasks passes to adapters it builds later.
        if (!cacheAds.isEmpty()) {
            for (Object c : cacheAds) {
                AdEventHandler cache = (AdEventHandler) c;
                cache.onAdEvent(key, value);
            }
        }

        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    public final List<StringPair> buildTaskList(List<String> filteredList, String native2interIds) {
        List<StringPair> stringPairs = new ArrayList<>();
        if (filteredList.isEmpty()) {
            return stringPairs;
        }
        for (String id : filteredList) {
            // String.contains matches any substring of the whole comma-separated value, so with
            // "u1,u2" the id u1 is native and ids not found are interstitial; an empty or null
            // value makes every id interstitial.
            stringPairs.add(new StringPair(id, TextUtils.isEmpty(native2interIds) ? "interstitial" :
                    native2interIds.contains(id) ? "native" : "interstitial"));
        }
        return stringPairs;
    }

    @Override
    public void updateRemoteConfig() {
        super.updateRemoteConfig();
        // Disabled ids are filtered on a copy, because mAdUnitIds is cleared and rebuilt only at
        // the end.
        List<String> originalAdUnits = new ArrayList<>(mAdUnitIds);
        removeDisabledIds(originalAdUnits);
        native2interIds = OxRemoteConfigHelper.getNative2InterIds();
        String exploredConfig = OxRemoteConfigHelper.getExploredConfig(getPlacementName());
        if (!TextUtils.isEmpty(exploredConfig)) {
            // The floor is the last id left after disabled ids are removed; the list must be
            // non-empty here or get(-1) throws.
            String floorId = originalAdUnits.get(originalAdUnits.size() - 1);
            // Floor and explored ids are set only when DynamicConfigManager accepts the config;
            // otherwise both keep their earlier values.
            if (DynamicConfigManager.getInstance().addConfig(floorId, exploredConfig)) {
                DynamicConfigManager.getInstance().logStatus();
                mFloorID = floorId;
                mExploredIDs.addAll(DynamicConfigManager.getInstance().getIdsForToday(mFloorID));
            }
        } else {
            // No explored config clears both explored ids and the floor id.
            mExploredIDs.clear();
            mFloorID = "";
        }

        mExploredCacheModel = OxRemoteConfigHelper.getIsExploredCacheModel();

        AdLog.logDebugWithTag(TAG, "OxRemoteConfigHelper ExploredCacheModel ，"
                + mExploredCacheModel + ", ExploredInterID : " + mExploredIDs + ", Native2InterIds : " + native2interIds);
        // Ids are prepended, so the floor stays last in the non-explored list.
        addConfigIds(originalAdUnits, native2interIds);

        AdLog.logDebugWithTag(TAG, "UpdateAdUnitIds ，" + placement + ", mAdUnitIds : " + originalAdUnits);

        mAdUnitIds.clear();
        // Explored mode uses only the explored ids followed by the floor; the floor's place at the
        // end is what createTasks and removeDisabledIds treat as last.
        if (isOpenExplored()) {
            mAdUnitIds.addAll(mExploredIDs);
            mAdUnitIds.add(mFloorID);

            // Adapters already built for these ids are updated with the new tracker list and
            // today's ratio, since createTasks reuses them without rebuilding.
            for (String id : mExploredIDs) {
                BaseAd ad = mAdMap.get(id);
                if (ad != null) {
                    ad.setTrackers(mExploredIDs);
                    ad.setRatio(DynamicConfigManager.getInstance().getRatioForToday(mFloorID, id));
                }
            }

            BaseAd floorAd = mAdMap.get(mFloorID);
            if (floorAd != null) {
                floorAd.setTrackers(mExploredIDs);
                floorAd.setRatio(DynamicConfigManager.getInstance().getRatioForToday(mFloorID, floorAd.getAdUnitId()));
            }
        } else {
            mAdUnitIds.addAll(originalAdUnits);
        }
    }

    public final void startLoading(List<StringPair> adUnitIds) {
        if (adUnitIds.isEmpty()) {
            AdLog.logDebug("loadAdInternal ids size is 0");
            return;
        }
        AdLog.logDebug("loadAdInternal ids " + adUnitIds.size());
        // Explored mode runs every task at once; otherwise the parallel count comes from remote
        // config for this many ids.
        int taskCount = isOpenExplored() ? adUnitIds.size() : OxRemoteConfigHelper.getParallelTasks(adUnitIds.size());
        TaskQueue taskQueue = new TaskQueue(taskCount);

        List<TaskQueue.Task2> tasks = new ArrayList<>();
        createTasks(adUnitIds, tasks);

        taskQueue.start(tasks, new TaskQueue.TaskCallback() {
            @Override
            public void onLoaded(BaseAd ad) {
                AdLog.logDebugWithTag(TAG, "Task " + ad + "success，Stop all task " + ad.getAdType());
                if (ad instanceof AdEventHandler) {
                    addAdToCache((AdEventHandler) ad);
                }

                if(mInternalAdListener != null) {
                    // With a MaxAd, waterfall name, response count and latency are reported, each
                    // falling back to null or -1 when there is no waterfall; without one, an empty
                    // name, -1 and 0 are sent.
                    if (ad.getMaxAd() != null) {
                        MaxAdWaterfallInfo waterFall = ad.getMaxAd().getWaterfall();
                        String waterfallName = waterFall != null ? waterFall.getName() : null;
                        AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoaded" + ", waterfallName == " + waterfallName);
                        int size = waterFall != null ? waterFall.getNetworkResponses().size() : -1;
                        long latencyMillis = waterFall != null ? waterFall.getLatencyMillis() : -1;
                        mInternalAdListener.reportAdLoaded(
                                ad.getAdUnitId(),
                                placement,
                                getDuration(mRequestTimestamp),
                                null,
                                ad.getPlacement(),
                                waterfallName,
                                size,
                                latencyMillis,
                                ad.getNetworkName2(),
                                ad.getRevenue());
                    } else {
                        mInternalAdListener.reportAdLoaded(
                                ad.getAdUnitId(),
                                placement,
                                getDuration(mRequestTimestamp),
                                null,
                                ad.getPlacement(),
                                "",
                                -1,
                                0,
                                ad.getNetworkName2(),
                                ad.getRevenue());
                    }
                }

                // A floor load in explored mode stores its revenue as the bid price, then requests
                // the explored ids that are not cached yet, all as interstitials since native ids
                // are passed as null.
                if (isOpenExplored() && mFloorID.equals(ad.getAdUnitId())) {
                    revenue = ad.getRevenue();
                    List<String> originalAdUnits = new ArrayList<>(mExploredIDs);
                    removeCachedIdsFrom(originalAdUnits);
                    if (originalAdUnits.isEmpty()) {
                        return;
                    }
                    startLoading(buildTaskList(originalAdUnits, null));
                }
            }

            @Override
            public void onFailed(BaseAd ad, String tag) {
                AdLog.logDebugWithTag(TAG, "Task " + ad.getAdType() + " error " + tag + " Failed，Load next task");
                // Only a floor failure in explored mode marks the round as failed here; other
                // failures wait for onComplete.
                if (isOpenExplored() && mFloorID.equals(ad.getAdUnitId())) {
                    isAllFailed = true;
                }
            }

            @Override
            public void onComplete(BaseAd ad, String tag) {
                AdLog.logDebug("onAllTasksFinished");

                // A completion for the floor in explored mode keeps the value set by onFailed; any
                // other completion sets failure from whether the cache is empty.
                if (!isOpenExplored() || mExploredIDs.contains(ad.getAdUnitId())){
                    isAllFailed = cacheAds.isEmpty();
                }

                if (mInternalAdListener != null) {
                    if (isAllFailed){
                        // A request report is sent only when the round is considered failed, with
                        // an empty unit id when no ad is given.
                        mInternalAdListener.reportAdRequest(ad == null ? "" : ad.getAdUnitId(), tag, tag, placement, getDuration(mRequestTimestamp));
                    }
                }
                AdLog.logDebug("isAllFailed : " + isAllFailed);
            }
        });
    }

    @Override
    public void showAd(String placementNameValue) {
        // The checks run in order: show restriction, then readiness (which also prunes expired
        // ads), then the memory limit; each failure returns before an ad is taken.
        if (AdRestrictManager.getInstance().isShowRestricted("interstitial")) {
            AdLog.logDebugWithTag(TAG, "show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (!isReady()) {
            notifyLoadFailed(placementNameValue, "Ad Not Ready");
            clientInvokingShowAd(placementNameValue, "Ad Not Ready");
            return;
        }

        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventUtil.trackAdMemoryLimitedEvent("interstitial", adUnitId, placementNameValue, mTag);
            notifyLoadFailed(placementNameValue, "Memory limit reached");
            return;
        }

        if (!cacheAds.isEmpty()) {
            AdLog.logDebugWithTag(TAG, "show start,cacheAds size is " + cacheAds.size());
            clientInvokingShowAd(placementNameValue, null);
            // The head of the cache is removed and its ids are copied into the helper's fields
            // before super.showAd is called.
            currentAd = (AdEventHandler) cacheAds.remove(0);
            adUnitId = currentAd.getAdUnitId();
            mCreativeId = currentAd.getNetworkName2();
            mNetworkName = currentAd.getPlacement();
            currentAd.setShowTimestamp(mTag);
            super.showAd(placementNameValue);
            AdLog.logDebugWithTag(TAG, "show end,cacheAds size is " + cacheAds.size()+ ", Revenue ==" + currentAd.getRevenue() + ", AdUnitId "
                    + currentAd.getAdUnitId());
            // onAdError is called on the shown ad right after super.showAd returns.
            currentAd.onAdError(placementNameValue);
            return;
        }

        // Reached only if the cache is empty after isReady returned true; adUnitId is cleared and
        // the show is reported as "ad is null".
        adUnitId = "";
        clientInvokingShowAd(placementNameValue, "ad is null");
    }
}
