package com.applovin.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class AppLovinSdkConfiguration {
    /** EU, EEA and UK country codes: users there fall under GDPR. */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT "
            + "LV LT LU MT NL PL PT RO SK SI ES SE IS LI NO GB").split(" "));

    private final ConsentFlowUserGeography geography;

    /** The real SDK asks its server; this one goes by the device's country. */
    AppLovinSdkConfiguration(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        geography = country.isEmpty() ? ConsentFlowUserGeography.UNKNOWN
                : GDPR_COUNTRIES.contains(country) ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }

    public ConsentDialogState getConsentDialogState() {
        switch (geography) {
            case GDPR:
                return ConsentDialogState.APPLIES;
            case OTHER:
                return ConsentDialogState.DOES_NOT_APPLY;
            default:
                return ConsentDialogState.UNKNOWN;
        }
    }

    public enum ConsentFlowUserGeography {
        UNKNOWN, GDPR, OTHER
    }

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }
}
