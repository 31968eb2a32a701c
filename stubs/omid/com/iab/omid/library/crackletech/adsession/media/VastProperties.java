/* Stand-in for the IAB Open Measurement SDK (partner build "crackletech"): only the members the RTB SDK calls. */
package com.iab.omid.library.crackletech.adsession.media;

/** Whether the video can be skipped, and after how many seconds. */
public final class VastProperties {
    public final boolean isSkippable;
    public final float skipOffset;
    public final boolean isAutoPlay;
    public final Position position;

    private VastProperties(boolean isSkippable, float skipOffset, boolean isAutoPlay, Position position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay,
                                                                       Position position) {
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(false, 0f, isAutoPlay, position);
    }
}
