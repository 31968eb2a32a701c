/*
 * Returns true only for a non-null context whose application flags have the bit with value 2 set;
 * a null context gives false.
 */
package app.mediation;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

public final class DebugChecker {
   public static final boolean isDebuggable(@Nullable Context context) {
      return context != null && (context.getApplicationInfo().flags & 2) != 0;
   }
}
