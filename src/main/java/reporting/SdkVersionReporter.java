package reporting;

import tech.jalvalor.core_sdk.core.AdMediationManager;
import tech.jalvalor.core_sdk.ssp.SSP;

/** Completes an SSP's log tag with its SDK's version and logs the message under it. */
public final class SdkVersionReporter {
   private SdkVersionReporter() {
   }

   public static void report(SSP adapter, StringBuilder builder, String versionString, AdMediationManager adMediationManager, String message) {
      builder.append(adapter.getSdkVersion());
      builder.append(versionString);
      adMediationManager.logSspException(message, builder.toString());
   }
}
