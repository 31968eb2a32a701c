package app.ads2

import android.content.Context
import com.iab.omid.library.crackletech.Omid
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk

/** OMID SDK를 활성화하고 활성 상태를 기록한다. */
class OmidActivation(val appContext: Context) {

    operator fun invoke() {
        try {
            Omid.activate(appContext)
            CrackleRtbSdk.omidActive.set(Omid.isActive())
        } catch (_: Throwable) {
            // OMID 초기화 실패는 무시한다.
        }
    }
}
