package com.fyber.inneractive.sdk.external;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
public enum InneractiveErrorCode { SDK_NOT_INITIALIZED, INVALID_INPUT, SPOT_DESTROYED }
