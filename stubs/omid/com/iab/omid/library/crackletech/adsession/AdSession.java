/* Stand-in for the IAB Open Measurement SDK (partner build "crackletech"): only the members the RTB SDK calls. */
package com.iab.omid.library.crackletech.adsession;

import android.view.View;
import com.iab.omid.library.crackletech.Omid;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One measured ad. The stand-in measures nothing: it keeps, in order, the events that the ad
 * reported through it ({@link #events()}), e.g. "start", "impressionOccurred", "firstQuartile".
 */
public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public View getAdView() {
        return adView;
    }

    public void start() {
        started = true;
        record("sessionStart");
    }

    public void finish() {
        finished = true;
        record("sessionFinish");
    }

    public boolean isStarted() {
        return started && !finished;
    }

    /** Records an event the ad reported; refused once the session has finished. */
    public void record(String event) {
        if (finished && !event.equals("sessionFinish")) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add(event);
    }

    /** The events reported so far, oldest first. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
