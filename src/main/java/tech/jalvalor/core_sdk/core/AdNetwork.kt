package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * The mediation SDK that hosts a Crackle adapter, as recorded in PlacementInfo.
 */
@Keep
enum class AdNetwork {
    AdMob,
    Max
}
