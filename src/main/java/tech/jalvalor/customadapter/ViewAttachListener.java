/*
 * Destroys a Crackle banner view when its Android View leaves the window, unless it was attached
 * within the last 200 ms. Each attach resets that timer.
 */
package tech.jalvalor.customadapter;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;

public class ViewAttachListener implements View.OnAttachStateChangeListener {
    private final AtomicLong attachTime;
    private final AtomicBoolean destroyed;
    private final BannerAdViewListener bannerListener;
    private final CrackleMediationAdView view;

    public ViewAttachListener(BannerAdViewListener bannerListener, AtomicLong attachTime, AtomicBoolean destroyed, CrackleMediationAdView view) {
        this.bannerListener = bannerListener;
        this.attachTime = attachTime;
        this.destroyed = destroyed;
        this.view = view;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull View v) {
        attachTime.set(System.currentTimeMillis());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull View v) {
        // Example: attached at 1000 ms and detached at 1150 ms gives 150, so the view stays;
        // detached at 1300 ms gives 300 and destroys it. The shared destroyed flag keeps destroy
        // to one call.
        if (System.currentTimeMillis() - attachTime.get() > 200 && !destroyed.get()) {
            destroyed.set(true);
            view.destroy();
        }
    }
}
