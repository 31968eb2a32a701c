/*
 * Captures the twelve arguments of a rewarded-ad load in a Runnable, so the load can be handed to
 * an executor or handler and started later on whichever thread runs it. run passes every captured
 * value, in constructor order, to the static ZZS14.loadRewardedAdNative and returns nothing of its
 * own.
 */
package ads.loader2;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.adloader.ZZS14;

import we.Function1;

public final class RewardedBackgroundTask implements Runnable {
   public final Context context;
   public final String adUnitId;
   public final ZZS14 adLoader;
   public final double price;
   public final Bundle extras;
   public final int adFormat;
   public final String placementId;
   /**
    * Held by reference, so changes to the flag and the counter made during the load are seen by
    * every other holder of the same atomic objects.
    */
   public final AtomicBoolean loading;
   public final CrackleAdListener listener;
   public final Function1 callback;
   public final AtomicInteger retryCount;
   public final we.a_2 onComplete;

   public RewardedBackgroundTask(Context context, String adUnitId, ZZS14 adLoader, double price, Bundle extras, int adFormat, String placementId, AtomicBoolean loading, CrackleAdListener listener, Function1 callback, AtomicInteger retryCount, we.a_2 onComplete) {
      this.context = context;
      this.adUnitId = adUnitId;
      this.adLoader = adLoader;
      this.price = price;
      this.extras = extras;
      this.adFormat = adFormat;
      this.placementId = placementId;
      this.loading = loading;
      this.listener = listener;
      this.callback = callback;
      this.retryCount = retryCount;
      this.onComplete = onComplete;
   }

   /**
    * Each invocation starts another load call with the same captured objects and atomics.
    */
   @Override
   public final void run() {
      ZZS14.loadRewardedAdNative(
              this.context,
              this.adUnitId,
              this.adLoader,
              this.price,
              this.extras,
              this.adFormat,
              this.placementId,
              this.loading,
              this.listener,
              this.callback,
              this.retryCount,
              this.onComplete
      );
   }
}
