/*
 * Appends the MobileAds SDK version and then versionString to the caller's builder, which keeps
 * any earlier text as a prefix, and logs the combined text under errorContext through
 * logSspException.
 */
package ads.loader2;

import com.google.android.gms.ads.MobileAds;

import tech.jalvalor.core_sdk.core.AdMediationManager;

public final class ErrorReporter {
   public static final void reportVersionInfo(StringBuilder builder, String versionString, AdMediationManager adMediationManager, String errorContext) {
      builder.append(MobileAds.getVersion());
      builder.append(versionString);
      adMediationManager.logSspException(errorContext, builder.toString());
   }
}
