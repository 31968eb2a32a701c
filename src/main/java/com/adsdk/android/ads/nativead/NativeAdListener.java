/*
 * Public callback type for native ad events; adds nothing to AdCallbackBase.
 */
package com.adsdk.android.ads.nativead;

import com.adsdk.core.AdCallbackBase;

public abstract class NativeAdListener extends AdCallbackBase {
}
