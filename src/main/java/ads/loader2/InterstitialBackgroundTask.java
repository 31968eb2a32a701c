/*
 * Captures the twelve arguments of an interstitial-ad load in a Runnable, so the load can be
 * queued on an executor or handler and run later on whichever thread executes it. run forwards
 * every captured value, in the same order the constructor received them, to the static
 * ZZS14.loadInterstitialAdNative.
 */
package ads.loader2;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tech.jalvalor.core_sdk.listener.CrackleAdListener;
import tech.jalvalor.adloader.ZZS14;

import we.Function1;

public final class InterstitialBackgroundTask implements Runnable {
   public final Context context;
   public final String adUnitId;
   public final ZZS14 adLoader;
   public final double price;
   public final Bundle extras;
   public final int adFormat;
   public final String placementId;
   /**
    * The flag and the retry counter are shared references, so any update made while loading is
    * visible to the caller and to other tasks built with the same objects.
    */
   public final AtomicBoolean loading;
   public final CrackleAdListener listener;
   public final Function1 callback;
   public final AtomicInteger retryCount;
   public final we.a_2 onComplete;

   public InterstitialBackgroundTask(Context context, String adUnitId, ZZS14 adLoader, double price, Bundle extras, int adFormat, String placementId, AtomicBoolean loading, CrackleAdListener listener, Function1 callback, AtomicInteger retryCount, we.a_2 onComplete) {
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
    * Running the task again issues a new load call with identical captured arguments.
    */
   @Override
   public final void run() {
      ZZS14.loadInterstitialAdNative(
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
