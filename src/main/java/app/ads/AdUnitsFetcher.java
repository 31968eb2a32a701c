/*
 * Sends a GET request through ApiClient.request with four fixed JSON-oriented headers and four
 * parameters: the package name, the caller's country code, a fixed version string and the uid
 * taken from AdEventTracker.userProfile. The headers and parameters each pass through
 * kotlin.collections.MapsKt.mapOf first. The completion object is handed along unchanged, and
 * ApiClient.request's result is returned directly.
 */
package app.ads;

import android.content.Context;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.Map;

import tech.jalvalor.core_sdk.network.ApiClient;

public abstract class AdUnitsFetcher {
   public static final Object fetchAdUnitsMap(Context context, String countryCode, kotlin.coroutines.Continuation completion) {
      ApiClient client = ApiClient.INSTANCE;
      String url = "https://hb.adnetwork.example/user-module/v4/getAppIdAdUnitsMap";
      String method = "GET";
      Map headers = kotlin.collections.MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "application/json"), TuplesKt.to("Connection", "close"), TuplesKt.to("requestId", "sdk_request"));
      Pair[] params = new Pair[4];
      params[0] = TuplesKt.to("appId", context.getPackageName().toString());
      params[1] = TuplesKt.to("country", countryCode);
      params[2] = TuplesKt.to("version", "1.2.0");
      AdEventTracker tracker = AdEventTracker.INSTANCE;
      params[3] = TuplesKt.to("uid", tracker.getUserProfile().getD());
      return client.request(url, method, headers, kotlin.collections.MapsKt.mapOf(params), null, completion);
   }
}
