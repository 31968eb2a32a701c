package com.amazon.device.ads;

/* Stand-in for the Amazon APS SDK (its AAR is not used here): only the members the project calls. */
public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "DTBAdResponse " + size.getWidth() + "x" + size.getHeight() + " slot " + size.getSlotUUID();
    }
}
