package app.ads

import kotlinx.serialization.KSerializer
import tech.jalvalor.core_sdk.core.SdkData
import tech.jalvalor.core_sdk.core.ServerData
import tech.jalvalor.core_sdk.core.UserInfo

/** The serializers PreferencesSaver writes the stored bid records and SDK data with. */
val UserInfoSerializer: KSerializer<UserInfo> = UserInfo.serializer()
val SdkDataSerializer: KSerializer<SdkData> = SdkData.serializer()

/** The stored SDK data, in which ConfigRepository.getApiConfigInfo marks the SDK version. */
object SdkInfo {
    fun current(): SdkData = AdEventTracker.sdkData
}

/** The tracker's event counters as stored (SdkInitializer loads them, PreferencesSaver saves them). */
var AdEventTracker.serverData: ServerData
    get() = ServerData(store.events)
    set(value) { store.events = value.a }
val AdEventTracker.adConfigState: ServerData get() = serverData
