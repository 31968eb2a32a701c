/*
 * Rewarded-ad helper that keeps a list of ad unit ids, loads them through TaskQueue and holds
 * loaded ads in cacheAds until they are shown. updateRemoteConfig builds the id list from remote
 * config. Disabled ids are dropped and added ids go in front. In explore mode the list becomes the
 * explored ids followed by a floor id. Loading then requests the floor first and the explored ids
 * only after it loads, carrying its revenue as floorRevenue. isReady merges ads from
 * AdCacheManager and drops expired ones, and showAd takes the head of cacheAds after restriction,
 * readiness and memory checks.
 */
package com.adsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaxRewardedAdHelper extends OxRewardedAdHelper {

    private static MaxRewardedAdHelper instance;
    /**
     * Loaded ads waiting to be shown; showAd always takes index 0, and copy-on-write lets the
     * loops here walk a snapshot even if the list changes meanwhile.
     */
    private final CopyOnWriteArrayList<MaxRewardedAd2> cacheAds = new CopyOnWriteArrayList<>();
    /**
     * Ad last taken from the cache for showing; destroyAd destroys it and notifyFailure reads its
     * network details.
     */
    private MaxRewardedAd2 currentAd;
    /**
     * Revenue of the last loaded floor ad in explore mode; fillAdRequests passes it to ads as
     * their bid price.
     */
    private double floorRevenue = 0D;

    private MaxRewardedAdHelper(Activity activity, String moduleName) {
        super(activity, moduleName);
        // Builds the id list at construction so the first load already uses remote config.
        updateRemoteConfig();
    }

    /**
     * Only the first call's activity and moduleName are used; later calls get the same helper and
     * ignore their arguments.
     */
    public static synchronized MaxRewardedAdHelper getInstance(Activity activity, String moduleName) {
        if (null == instance) {
            instance = new MaxRewardedAdHelper(activity, moduleName);
        }
        return instance;
    }

    @Override
    public void updateRemoteConfig() {
        super.updateRemoteConfig();

        String floorID;

        // Works on a copy so removeDisabledIds can still compare against the unmodified last id of
        // mAdUnitIds.
        List<String> ids = new ArrayList<>(this.mAdUnitIds); // Current ids set.
        removeDisabledIds(ids);

        String explorePrice = OxRemoteConfigHelper.getExploredConfig(getPlacementName());
        if (!TextUtils.isEmpty(explorePrice)) {
            // read floorID
            // Get the last id from the current mAdUnitIds
            floorID = ids.get(ids.size() - 1);

            // Only when DynamicConfigManager accepts the config are the floor id and today's
            // explored ids taken; otherwise the previous floor and explored ids stay as they were.
            boolean configAdded = DynamicConfigManager.getInstance().addConfig(floorID,explorePrice);
            if (configAdded) {
                DynamicConfigManager.getInstance().logStatus();
                mFloorID = floorID;
                mExploredIDs.addAll(DynamicConfigManager.getInstance().getIdsForToday(mFloorID));
            }
        } else {
            // Without an explore price the explored ids and floor id are reset.
            mExploredIDs.clear();
            mFloorID = "";
        }

        // cacheAd compares this value with "New", so it has to be non-null.
        mExploredCacheModel = OxRemoteConfigHelper.getIsExploredCacheModel();
        AdLog.logDebugWithTag("MaxRewardedAdHelper","OxRemoteConfigHelper ExploredCacheModel ，"+mExploredCacheModel);

        // Add tracked ids
        addRemoteAdIds(ids);

        AdLog.logDebugWithTag("MaxRewardedAdHelper","UpdateAdUnitIds ，"+placement + ", mAdUnitIds : " + ids);

        // In explore mode the list becomes the explored ids and then the floor, so the floor is
        // last and fillAdRequests flags it as the last ad. The remote-config list built above is
        // used only outside explore mode.
        this.mAdUnitIds.clear();
        if (isOpenExplored()) {
            this.mAdUnitIds.addAll(mExploredIDs);
            this.mAdUnitIds.add(mFloorID);

            // Ads created earlier get the new tracker list and today's ratio here; ads created
            // later receive them in fillAdRequests.
            for (String id: mExploredIDs) {
                BaseAd ad = mAdMap.get(id);
                if (ad != null) {
                    ad.setTrackers(mExploredIDs);
                    ad.setRatio(DynamicConfigManager.getInstance().getRatioForToday(mFloorID, id));
                }
            }
            BaseAd ad = mAdMap.get(mFloorID);
            if (ad != null) {
                ad.setTrackers(mExploredIDs);
                ad.setRatio(DynamicConfigManager.getInstance().getRatioForToday(mFloorID,ad.getAdUnitId()));
            }
        } else {
            this.mAdUnitIds.addAll(ids);
        }
    }

    /**
     * Walks the configured ids backwards and inserts each at index 0, so they land in front in
     * config order, and ids already present are skipped. For example, ids [x] with config "a,b"
     * become [b, x] and then [a, b, x].
     */
    private void addRemoteAdIds(List<String> ids) {
        String addRVIds = OxRemoteConfigHelper.getAddRVIds();
        AdLog.logDebug("OxRemoteConfigHelper AddRVIds : " + addRVIds);
        if (!TextUtils.isEmpty(addRVIds)) {
            // add tracked ids
            String[] idsArray = addRVIds.split(",");
            for (int i = idsArray.length - 1; i >= 0; i--) {
                if (!ids.contains(idsArray[i])) {
                    ids.add(0, idsArray[i]);
                }
            }
        }
    }

    /**
     * Removes each configured id from the copy unless it equals the last id of mAdUnitIds, which
     * is read here, so that list must be non-empty whenever a disable list is set. For example,
     * mAdUnitIds [a, b, c] with config "a,c" leave [b, c].
     */
    private void removeDisabledIds(List<String> ids) {
        String disableRVIds = OxRemoteConfigHelper.getDisableRVIds();
        AdLog.logDebug("OxRemoteConfigHelper disableRVIds : " + disableRVIds);
        if (!TextUtils.isEmpty(disableRVIds)) {
            // remove tracked ids
            String[] idsArray = disableRVIds.split(",");
            for (String id : idsArray) {
                if (!TextUtils.isEmpty(id)) {
                    // Make sure last id is not removed
                    if (!mAdUnitIds.get(mAdUnitIds.size() - 1).equals(id)) {
                        ids.remove(id);
                    }
                }
            }
        }
    }

    /**
     * Reports a load only for the ad at the head of the cache, the one showAd takes next.
     */
    @Override
    public void callAdLoadSuccess() {
        if (!cacheAds.isEmpty()) {
            cacheAds.get(0).reportLoaded();
        }
    }

    /**
     * Removes the ids that already have a cached ad so they are not requested again.
     */
    private void removeLoadedIds(List<String> adUnitIds) {
        if (!cacheAds.isEmpty()) {
            for (BaseAd ad: cacheAds) {
                adUnitIds.remove(ad.getAdUnitId());
            }
        }
    }

    @Override
    public void destroyAd() {
        // Destroys the ad last taken for showing before the base class cleanup runs.
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
        super.destroyAd();
    }

    @Override
    public boolean isReady() {

        // Ads held in the shared AdCacheManager under "rewarded" and this placement name are first
        // merged into cacheAds through cacheAd, so they count toward readiness.
        List<BaseAd> freshCache = AdCacheManager.getInstance().getCachedAds("rewarded", getPlacementName());
        if (freshCache != null && !freshCache.isEmpty()) {
            for (BaseAd ad : freshCache) {
                if (ad instanceof MaxRewardedAd2) {
                    this.cacheAd((MaxRewardedAd2) ad);
                }
            }
        }

        if (cacheAds.isEmpty()) {
            return false;
        }
        // Filter expired ads
        boolean isAvailable = false;

        List<MaxRewardedAd2> invalidAds = new ArrayList<>();
        List<String> invalidIds = new ArrayList<>();

        // Invalid ads are destroyed, collected and removed in one removeAll after the loop. For
        // example, [a valid, b expired] leaves [a], tracks b with 1 remaining and 1 removed, and
        // returns true.
        for (MaxRewardedAd2 ad : cacheAds) {
            if (ad.isValid()) {
                isAvailable = true;
            } else {
                // track invalid adids
                invalidIds.add(ad.getAdUnitId());
                ad.destroy();
                invalidAds.add(ad);
            }
        }
        if (!invalidAds.isEmpty()) {
            cacheAds.removeAll(invalidAds);
            AdEventUtil.trackDeleteExpireAdEvent("rewarded", invalidIds.toString(), placement, mTag, cacheAds.size(), invalidAds.size());
        }
        return isAvailable;
    }

    /**
     * With no current ad, the failure carries no network data and a response size of -1. Otherwise
     * its MaxAd supplies network, creative id, waterfall name and response count: -1 without a
     * waterfall and 0 without a MaxAd. showAd calls this before reassigning currentAd, so the
     * details come from the previously shown ad, if any.
     */
    private void notifyFailure(String placement, String error) {
        if (mInternalAdListener != null) {

            if (currentAd == null) {
                mInternalAdListener.reportAdShowFailed(adUnitId, error, placement, null, null, null, -1,null, getDuration(mRequestTimestamp));
            } else {

                MaxAd maxAd = currentAd.getMaxAd();
                String creativeId = "";
                String networkName = "";
                String waterfall = "";
                int responseSize = 0;
                if (maxAd != null) {
                    networkName = maxAd.getNetworkName();
                    creativeId = maxAd.getCreativeId();
                    MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                    waterfall = waterfallInfo != null ? waterfallInfo.getName() : null;
                    responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                }
                mInternalAdListener.reportAdShowFailed(adUnitId, error, placement, null, networkName, waterfall, responseSize, creativeId, getDuration(mRequestTimestamp));
            }
        }
    }

    /**
     * In explore mode with cache model "New", an ad whose unit is already cached replaces the
     * first match at its index, the swap is tracked with both revenues, and the cache is
     * re-sorted. In every other case addAd2Cache inserts the ad.
     */
    private void cacheAd(MaxRewardedAd2 ad) {
        if (isOpenExplored() && mExploredCacheModel.equals("New")) {
            boolean replaced = false;
            for (int i = 0; i < cacheAds.size(); i++) {
                MaxRewardedAd2 existingAd = cacheAds.get(i);
                if (ad.getAdUnitId().equals(existingAd.getAdUnitId())) {
                    // Replace ad
                    cacheAds.set(i, ad);
                    replaced = true;
                    AdEventUtil.trackReplaceAdEvent("rewarded",
                            existingAd.getAdUnitId(),
                            ad.getAdUnitId(),
                            existingAd.getRevenue(),
                            ad.getRevenue(),
                            mTag,
                            mExploredCacheModel,
                            mCacheAdSize);
                    AdLog.logDebugWithTag("MaxRewardedAdHelper", "Replaced ad in explore mode: " + ad.getAdUnitId());
                    break;
                }
            }

            // If not replaced, add new ad
            if (!replaced) {
                addAd2Cache(ad, cacheAds);
            } else {
                sortCacheAds(cacheAds);
            }
        } else {
            // Without explored ads or not new mode, just add normally
            addAd2Cache(ad, cacheAds);
        }
    }

    @Override
    public void loadAdInternal(String placement, boolean autoReload) {
        super.loadAdInternal(placement, autoReload);
        this.placement = placement;

        // reset fail status
        isAllFailed = false;

        // load ad
        List<StringPair> requests = buildRequestList();
        loadAds(requests);
    }

    /**
     * Requests every unit id that has no cached ad, except in explore mode while the floor is
     * uncached: then only the floor is requested and onLoaded requests the explored ids. For
     * example, [e1, e2, F] with nothing cached gives [F], and with F cached gives [e1, e2].
     */
    private List<StringPair> buildRequestList() {
        // Max initialization ,need Requests for all the Adunitid

        ArrayList<String> ids = new ArrayList<>(mAdUnitIds);
        // filter the cache ads
        removeLoadedIds( ids);

        // If we have explored floor ID available, prioritize it
        if (isOpenExplored() && ids.contains(mFloorID)) {
            ids.clear();
            ids.add(mFloorID);
        }
        return toRequestList(ids);
    }

    private List<StringPair> toRequestList(List<String> ids) {
        List<StringPair> requests = new ArrayList<>();
        // An empty id list yields an empty request list, which loadAds treats as nothing to load.
        if (ids.isEmpty()) {
            return requests;
        }
        for (String id : ids) {
            requests.add(new StringPair(id, "rewarded"));
        }
        return requests;
    }

    private void loadAds(List<StringPair> requests) {
        if (requests.isEmpty()) {
            AdLog.logDebug("loadAdInternal ids size is 0");
            return;
        }

        // Explore mode runs every request at once; otherwise remote config chooses the parallelism
        // from the request count.
        int concurrency = isOpenExplored() ? requests.size() : OxRemoteConfigHelper.getParallelTasks(requests.size());
        TaskQueue taskQueue = new TaskQueue(concurrency);
        List<TaskQueue.Task2> tasks = new ArrayList<>();
        fillAdRequests(requests, tasks);

        taskQueue.start(tasks, new TaskQueue.TaskCallback() {
            @Override
            public void onLoaded(BaseAd ad) {

                AdLog.logDebug("Task " + ad.getAdType() + " success，Stop all task " + ad.getAdType());

                if (ad instanceof MaxRewardedAd2) {
                    cacheAd((MaxRewardedAd2) ad);
                }

                // Item loaded reporting
                if (mInternalAdListener != null) {

                    // Waterfall name, response count and latency come from the MaxAd when present.
                    // Without a waterfall they are null and -1; without a MaxAd they are an empty
                    // name, -1 and 0.
                    if (ad.getMaxAd() != null) {
                        MaxAdWaterfallInfo maxAdWaterfall = ad.getMaxAd().getWaterfall();
                        String waterfallName = maxAdWaterfall != null ? maxAdWaterfall.getName() : null;
                        AdLog.logDebug("Request MaxInterstitialAdHelper onAdLoaded, waterfallName == " + waterfallName);

                        int responseSize =  maxAdWaterfall != null ? maxAdWaterfall.getNetworkResponses().size() : -1;
                        long duration = maxAdWaterfall != null ? maxAdWaterfall.getLatencyMillis() : -1;
                        mInternalAdListener.reportAdLoaded(ad.getAdUnitId(), placement, getDuration(mRequestTimestamp), null, ad.getPlacement(), waterfallName, responseSize, duration, ad.getNetworkName2(), ad.getRevenue());
                    } else {
                        mInternalAdListener.reportAdLoaded(ad.getAdUnitId(), placement, getDuration(mRequestTimestamp), null, ad.getPlacement(), "", -1, 0L, ad.getNetworkName2(), ad.getRevenue());
                    }
                }

                // If floor ID is successfully loaded, load other explored IDs
                if (isOpenExplored() && mFloorID.equals(ad.getAdUnitId())) {
                    // The floor's revenue becomes the bid price for the explored ads built next,
                    // which are then loaded in a new TaskQueue, skipping ids already cached.
                    floorRevenue = ad.getRevenue();
                    AdLog.logDebug("mFloorRevenue " + floorRevenue);

                    List<String> requestList = new ArrayList<>(mExploredIDs);
                    removeLoadedIds(requestList);
                    if (requestList.isEmpty()) {
                        return;
                    }
                    loadAds(toRequestList(requestList));
                }
            }

            @Override
            public void onFailed(BaseAd baseAd, String message) {
                AdLog.logDebug("Task " + baseAd.getAdType() + " error " + message + " Failed，Load next task");
                // In explore mode a failed floor marks the round failed, because the explored ids
                // are only requested after the floor loads.
                if (isOpenExplored() && mFloorID.equals(baseAd.getAdUnitId())) {
                    isAllFailed = true;
                }
            }

            @Override
            public void onComplete(BaseAd baseAd, String message) {
                AdLog.logDebugWithTag("MaxRewardedAdHelper", "Task onAllTasksFinished");
                // Recomputed from the cache outside explore mode or for an explored id. For the
                // floor in explore mode, it keeps the value from onFailed or the reset in
                // loadAdInternal.
                if (!isOpenExplored() || mExploredIDs.contains(baseAd.getAdUnitId())) {
                    isAllFailed = cacheAds.isEmpty();
                }

                // A failed round is reported as a request failure carrying the finishing task's
                // unit id.
                if (mInternalAdListener != null && isAllFailed) {
                    String finalError = "";
                    if (baseAd != null){
                        finalError = baseAd.getAdUnitId();
                    }
                    mInternalAdListener.reportAdRequest(finalError, message, message, placement,getDuration(mRequestTimestamp));
                }
                AdLog.logDebug("isAllFailed : " + isAllFailed);
            }
        });
    }

    /**
     * Populate ad request tasks
     */
    private void fillAdRequests(List<StringPair> requests, List<TaskQueue.Task2> tasks) {
        int requestNum = requests.size();
        // Create multiple load tasks
        for (int i = 0; i < requestNum; i++) {
            String id = requests.get(i).getFirst();
            AdLog.logDebug("Request MaxRewardedAdHelper frequency " + i + ", id = " + id);
            // Ad objects are kept in mAdMap by unit id and reused on later loads. A new one gets
            // its request index, a last-id flag, today's ratio and the current floorRevenue.
            BaseAd ad = mAdMap.get(id);
            if (ad == null) {
                boolean isLastAd = !mAdUnitIds.isEmpty() && id.equals(mAdUnitIds.get(mAdUnitIds.size() -1));
                ad = new MaxRewardedAd2(id, mActivity, placement, i, mMaxExtraParameterMap, mInternalAdListener, isLastAd,mTag,mExploredIDs,
                        DynamicConfigManager.getInstance().getRatioForToday(mFloorID,id),floorRevenue, getPlacementName());
                tasks.add(new TaskQueue.Task2(ad));
                mAdMap.put(id, ad);
            } else {
                // Reuse existing ad
                ad.setLoadTimestamp(mTag);
                ad.setBidPrice(floorRevenue);
                tasks.add(new TaskQueue.Task2(ad));
            }
        }
    }

    @Override
    public void setExtraParametersForMax(String name, String value) {
        // Applied to the ads already cached and stored for ads that fillAdRequests creates later.
        if (!cacheAds.isEmpty()) {
            for (MaxRewardedAd2 ad: cacheAds) {
                ad.setExtra(name, value);
            }
        }
        mMaxExtraParameterMap.put(name, value);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String showTag) {
        // Checks run in order: show restriction, then readiness (which also prunes expired ads),
        // then memory limit. Each failure returns before any ad leaves the cache.
        if (AdRestrictManager.getInstance().isShowRestricted("rewarded")){
            AdLog.logDebugWithTag("MaxRewardedAdHelper", "show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (!isReady()) {
            notifyFailure(showTag, "Ad Not Ready");
            clientInvokingShowAd(showTag, "Ad Not Ready");
            return;
        }

        if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")){
            AdEventUtil.trackAdMemoryLimitedEvent("rewarded", adUnitId, showTag, mTag);
            notifyFailure(showTag, "Memory limit reached");
            return;
        }

        if (!cacheAds.isEmpty()) {
            AdLog.logDebug("show start,cacheAds size is " + cacheAds.size());
            clientInvokingShowAd(showTag, null);
            // The head of the cache is removed and becomes currentAd; its unit id and show tag are
            // set before super.showAd and scheduleShow run.
            currentAd = cacheAds.remove(0);
            adUnitId = currentAd.getAdUnitId();
            currentAd.setShowTimestamp(mTag);
            mCreativeId = currentAd.getNetworkName2();
            mNetworkName = currentAd.getPlacement();

            super.showAd(showTag);
            AdLog.logDebug("show end,cacheAds size is " + cacheAds.size()+", Revenue =="+(currentAd.getMaxAd() != null ? String.valueOf(currentAd.getMaxAd().getRevenue()) : "null") + ", AdUnitId "+currentAd.getAdUnitId());
            currentAd.scheduleShow(showTag);
        } else {
            adUnitId = "";
            clientInvokingShowAd(showTag, "ad is null");
        }
    }
}
