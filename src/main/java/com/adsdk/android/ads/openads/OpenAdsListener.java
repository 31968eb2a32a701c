/*
 * Abstract callback type for app-open ad events, adding nothing.
 */
package com.adsdk.android.ads.openads;

import com.adsdk.core.AdCallbackBase;

public abstract class OpenAdsListener extends AdCallbackBase {
}
