/*
 * Builds a new map of adapter metadata on every call: the network name, the adapter's own version,
 * and the MobileAds SDK version only when reading it succeeds.
 */
package app.mediation;

import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class AdRequestParametersProvider {
   @NotNull
   public static final HashMap<String, String> getAdapterInfo() {
      HashMap<String, String> info = new HashMap<>();
      info.put("adapter_network_name", "admob");
      String versionInfo = null;

      // Any Throwable from the version lookup, errors as well as exceptions, leaves the SDK
      // version key absent instead of failing the call.
      try {
         versionInfo = MobileAds.getVersion().toString();
      } catch (Throwable e) {
         versionInfo = null;
      }

      if (versionInfo != null) {
         info.put("adapter_network_sdk_version", versionInfo);
      }

      info.put("adapter_version", "7.5.0.0");
      return info;
   }
}
