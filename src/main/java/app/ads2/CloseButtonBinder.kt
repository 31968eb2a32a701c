/*
 * Shows the close image and makes its click report onAdClosed and finish the activity; if setting
 * up the view throws, the activity finishes at once without that callback.
 */
package app.ads2

import android.view.View
import android.widget.ImageView
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic

/** 닫기 버튼을 노출하고 클릭 시 Activity를 닫는다. */
class CloseButtonBinder(
    val imageView: ImageView,
    val activity: ShowFullScreenStatic
) {
    operator fun invoke() {
        try {
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(::onCloseClicked)
        } catch (_: Throwable) {
            activity.finish()
        }
    }

    private fun onCloseClicked(view: View) {
        ShowFullScreenStatic.callback?.onAdClosed()
        activity.finish()
    }
}
