package com.google.android.gms.ads.initialization;

import java.util.Map;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
