/*
 * Turns dotted version strings into VersionInfo values for the adapter's fixed version and for the
 * Yandex library's version, both through parseVersion.
 */
package app.mediation;

import com.google.android.gms.ads.VersionInfo;
import com.yandex.mobile.ads.common.MobileAds;

import df.o_2;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class VersionInfoProvider {
   @NotNull
   public static final VersionInfo getAdapterVersion() {
      return parseVersion("7.5.0.0");
   }

   /**
    * Parses every part returned by o_2.S0 for the "." delimiter as an int, counting unparsable
    * parts as 0, and uses only the first three numbers. Fewer than three parts yield 0.0.0. For
    * example, parts 7, 5, beta and 2 give VersionInfo(7, 5, 0).
    */
   private static VersionInfo parseVersion(String version) {
      String[] parts = (String[]) o_2.S0(version, new String[] { "." }, false, 0, 6, null).toArray(new String[0]);
      ArrayList numbers = new ArrayList<>(parts.length);

      for (int index = 0; index < parts.length; ++index) {
         String part = parts[index];
         int number = 0;

         try {
            number = Integer.parseInt(part);
         } catch (NumberFormatException e) {
            // non-numeric parts count as 0
         }

         numbers.add(Integer.valueOf(number));
      }

      return numbers.size() >= 3
              ? new VersionInfo(((Number) numbers.get(0)).intValue(), ((Number) numbers.get(1)).intValue(), ((Number) numbers.get(2)).intValue())
              : new VersionInfo(0, 0, 0);
   }

   @NotNull
   public static final VersionInfo getLibraryVersion() {
      String libraryVersion = MobileAds.getLibraryVersion();
      // A null library version becomes an empty string, so parseVersion never receives null.
      if (libraryVersion == null) {
         libraryVersion = "";
      }

      return parseVersion(libraryVersion);
   }
}
