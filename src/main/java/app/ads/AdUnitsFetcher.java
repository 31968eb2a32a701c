/*
 * Sends a GET request through ApiClient.request with four fixed JSON-oriented headers and four
 * parameters: the package name, the caller's country code, a fixed version string and the uid
 * taken from AdEventTracker.userProfile. The headers and parameters each pass through
 * kotlin.collections.u0_2.m first. The completion object is handed along unchanged, and
 * ApiClient.request's result is returned directly.
 */
package app.ads;

import android.content.Context;

import ie.q_2;
import ie.w_2;

import java.util.Map;

import tech.jalvalor.core_sdk.network.ApiClient;

public abstract class AdUnitsFetcher {
   public static final Object fetchAdUnitsMap(Context context, String countryCode, ne.f_2 completion) {
      ApiClient client = ApiClient.INSTANCE;
      String url = "https://hb.adnetwork.example/user-module/v4/getAppIdAdUnitsMap";
      String method = "GET";
      Map headers = kotlin.collections.u0_2.m(w_2.a("Content-Type", "application/json"), w_2.a("Accept", "application/json"), w_2.a("Connection", "close"), w_2.a("requestId", "sdk_request"));
      q_2[] params = new q_2[4];
      params[0] = w_2.a("appId", context.getPackageName().toString());
      params[1] = w_2.a("country", countryCode);
      params[2] = w_2.a("version", "1.2.0");
      AdEventTracker tracker = AdEventTracker.INSTANCE;
      params[3] = w_2.a("uid", AdEventTracker.userProfile.getD());
      return ApiClient.request(client, url, method, headers, kotlin.collections.u0_2.m(params), null, completion, 16);
   }
}
