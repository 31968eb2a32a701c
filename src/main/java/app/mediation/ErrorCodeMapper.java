/*
 * Converts Yandex ad request errors into small integer codes and creates such errors from a
 * description.
 */
package app.mediation;

import com.yandex.mobile.ads.common.AdRequestError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorCodeMapper {
   public static final int mapErrorCode(@Nullable AdRequestError error) {
      Integer code;
      if (error != null) {
         code = error.getCode();
      } else {
         code = null;
      }

      // Codes 1 and 5 map to 0, 2 to 1, 3 to 2 and 4 to 3; a null error or any other code also
      // yields 0.
      int mapped = 0;
      if (code != null && code == 1 || code != null && code == 5) {
         mapped = 0;
      } else if (code != null && code == 2) {
         mapped = 1;
      } else if (code != null && code == 3) {
         mapped = 2;
      } else if (code != null && code == 4) {
         mapped = 3;
      }

      return mapped;
   }

   /**
    * Always uses code 2, so passing the result back to mapErrorCode gives 1.
    */
   @NotNull
   public static final AdRequestError createError(@Nullable String description) {
      return new AdRequestError(2, description, null, 4, null);
   }
}
