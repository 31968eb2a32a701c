package com.applovin.mediation.adapter.parameters;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public interface MaxAdapterInitializationParameters extends MaxAdapterParameters {
}
