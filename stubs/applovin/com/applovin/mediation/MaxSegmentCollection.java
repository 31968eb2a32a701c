package com.applovin.mediation;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
public class MaxSegmentCollection {
    private final List<MaxSegment> segments;

    private MaxSegmentCollection(List<MaxSegment> segments) {
        this.segments = segments;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return segments.toString();
    }

    public static class Builder {
        private final List<MaxSegment> segments = new ArrayList<>();

        public Builder addSegment(MaxSegment segment) {
            segments.add(segment);
            return this;
        }

        public MaxSegmentCollection build() {
            return new MaxSegmentCollection(new ArrayList<>(segments));
        }
    }
}
