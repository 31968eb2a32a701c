package com.amazon.device.ads;

/* Stand-in for the Amazon APS SDK (its AAR is not used here): only the members the project calls. */
public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }

    DTBAdNetwork getNetwork() {
        return network;
    }
}
