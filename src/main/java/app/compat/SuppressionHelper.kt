/*
 * Sends Kotlin's platform hook for attaching suppressed exceptions to Throwable.addSuppressed when
 * the runtime supports it. Otherwise it falls back to the inherited implementation. The Android
 * SDK level is read once, by reflection, and kept in a private object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compat

import kotlin.internal.PlatformImplementations as SuppressionBase

internal open class SuppressionHelper : SuppressionBase() {
    private object SdkVersion {
        /**
         * Reflection avoids a compile-time Android dependency. A failed lookup, a non-Int value,
         * or a value of zero or less all end as null.
         */
        private val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                ?.let { v ->
                    if (v is Int) {
                        v
                    } else {
                        null
                    }
                }
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }

        // Treated as supported when SDK_INT cannot be read (non-Android runtime)
        fun isApiAtLeast(@Suppress("SameParameterValue") api: Int): Boolean {
            return sdkInt == null || sdkInt >= api
        }
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SdkVersion.isApiAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
