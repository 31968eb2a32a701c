/*
 * Callback contract for reporting each stage of an ad's life: request, load, impression, click,
 * normal close and show failure. Each report after the request carries the ad unit, scene,
 * network, waterfall name and rank, creative and eCPM. The close report also carries how long the
 * ad was on screen.
 */
package com.adsdk.core;

/**
 * Every method except onAdOpened is abstract, so an implementer must handle all five report types.
 */
public interface AdEventListener {


    /**
     * Default no-op, so implementers that do not track the open event need not override it.
     */
    default void onAdOpened() {
    }

    /**
     * 广告请求事件
     */
    void reportAdRequest(String adUnitId, String adScene, String creativeId,
                         String logAdUnitId, long requestTime);


    /**
     * 广告加载成功
     *
     * @param requestDuration       广告加载耗时 (毫秒)
     * @param networkName           广告平台名称
     * @param waterfallLatencyMills 广告加载耗时 (毫秒)
     * @param creativeId            创意 ID
     * @param eCPM                  广告收入
     */
    void reportAdLoaded(
            String adUnitId,
            String adScene,
            long requestDuration,
            String paidEventAdUnitId,
            String networkName,
            String waterfallMediation,
            int waterfallRank,
            long waterfallLatencyMills,
            String creativeId,
            double eCPM);


    /**
     * 广告展示链路端侧事件 (展示收入事件)
     */
    void reportAdImpression(String adUnitId, String adScene, String PaidEventAdUnitId,
                            String networkName, String waterfallMediation, int waterfallRank,
                            long waterfallLatencyMills, String creativeId, double eCPM);

    /**
     * 广告关闭链路端侧事件,正常关闭走该事件上报
     */
    void reportAdClose(String adUnitId, String adScene, String paidEventAdUnitId,
                       String networkName, String waterfallMediation, int waterfallRank,
                       long waterfallLatencyMills, String creativeId, double eCPM, long showDuration);

    /**
     * 广告点击链路端侧事件
     */
    void reportAdClick(String adUnitId, String adScene, String paidEventAdUnitId,
                       String networkName, String waterfallMediation, int waterfallRank,
                       String creativeId, double eCPM);

    /**
     * 广告展示失败
     */
    void reportAdShowFailed(String adUnitId, String logAdUnitId, String adScene,
                            String paidEventAdUnitId, String networkName, String waterfallMediation,
                            int waterfallRank, String creativeId, long duration);
}
