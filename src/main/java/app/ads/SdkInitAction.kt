/*
 * A callable that reports the SSP to CrackleSdk and then applies the stored app volume, unless
 * that volume is exactly 1.0. The SSP is created on the first read of sspProvider.value.
 */
package app.ads

import android.content.Context
import app.ads.AdCache as Utils
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ssp.SSP

internal class SdkInitAction(
    private val context: Context,
    private val sspProvider: Lazy<SSP>)  : () -> Unit {

    override fun invoke() {



            CrackleSdk.onSspInitialized(context, sspProvider.value)

            if (Utils.config.appVolume != 1.0) {
                sspProvider.value.setAppVolume(this.context, Utils.config.appVolume)
        }

        }

    }
