/*
 * Singleton function object that builds a ConstructedTwo from nine collaborators, passing them to
 * its constructor in the order received.
 */
package com.chartboost.sdk.impl

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

internal object ConstructorFactoryTwo : (AdUnitLoader, AdUnitRenderer, UiPoster, AtomicReference<*>, ScheduledExecutorService, AdApiCallbackSender, Session, Base64Wrapper, EventTrackerExtensions) -> ConstructedTwo {
    /**
     * Each call returns a new instance, and the object itself holds no state.
     */
    override fun invoke(p1: AdUnitLoader, p2: AdUnitRenderer, p3: UiPoster, p4: AtomicReference<*>, p5: ScheduledExecutorService, p6: AdApiCallbackSender, p7: Session, p8: Base64Wrapper, p9: EventTrackerExtensions): ConstructedTwo = ConstructedTwo(p1, p2, p3, p4, p5, p6, p7, p8, p9)
}
