package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the Adjust SDK (its AAR is not used here): only the members the project calls. */
public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;
    private String unit;
    private String network;
    private String placement;
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueUnit(String unit) {
        this.unit = unit;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }

    public void setAdRevenuePlacement(String placement) {
        this.placement = placement;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return source + " " + revenue + " " + currency + " unit=" + unit + " network=" + network
                + " placement=" + placement + " partner=" + partnerParameters + " callback=" + callbackParameters;
    }
}
