package com.adsdk.core;

/**
 *
 * 全屏广告展示任务
 *
 *
 */
public abstract class AdSdkComponentBase implements AdEventListener {
}
