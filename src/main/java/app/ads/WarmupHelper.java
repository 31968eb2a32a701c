/*
 * Only the first call can trigger SdkSingleton's static initialization, which the JVM runs once;
 * later calls just read the field.
 */
package app.ads;

public final class WarmupHelper {
   public static final void warmUp() {
      // touching the singleton makes sure it is initialized
      SdkSingleton instance = SdkSingleton.INSTANCE;
   }
}
