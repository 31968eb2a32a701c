package tech.jalvalor.core_sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The hand-written R's numbers must be the ones in aapt's table (public.xml pins them).
 */
@RunWith(RobolectricTestRunner::class)
class RTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pinnedIdsResolveToTheirResources() {
        assertEquals("7", context.getString(R.string.countdown_seconds, 7))
        assertEquals("ad_attr_txt", context.resources.getResourceEntryName(R.string.ad_attr_txt))
        assertEquals("banner_ad_size_txt", context.resources.getResourceEntryName(R.string.banner_ad_size_txt))
        assertEquals("native_ad_error_txt", context.resources.getResourceEntryName(R.string.native_ad_error_txt))
        assertNotNull(context.getDrawable(R.drawable.native_button_shape))
        assertNotNull(context.getDrawable(R.drawable.native_indicator_shape))

        // Each template holds the views the adapters' binders name, with the given ids.
        val inflater = LayoutInflater.from(context)
        val fsn = inflater.inflate(R.layout.fsn_layout_template, null)
        val rectangle = inflater.inflate(R.layout.native_rectangle_layout_template, null)
        for (layout in listOf(fsn, rectangle)) {
            assertTrue(layout.findViewById<View>(R.id.ad_media) is ViewGroup)
            assertTrue(layout.findViewById<View>(R.id.rating_bar_frame) is ViewGroup)
            assertTrue(layout.findViewById<View>(R.id.body_txt) is TextView)
        }
        val banner = inflater.inflate(R.layout.native_banner_layout_template, null)
        val large = inflater.inflate(R.layout.native_large_layout_template, null)
        for (layout in listOf(fsn, rectangle, banner, large)) {
            assertTrue(layout.findViewById<View>(R.id.headline_txt) is TextView)
            assertTrue(layout.findViewById<View>(R.id.secondary_txt) is TextView)
            assertTrue(layout.findViewById<View>(R.id.ad_icon) is ImageView)
            assertTrue(layout.findViewById<View>(R.id.cta) is TextView)
            assertEquals("Ad", layout.findViewById<TextView>(R.id.ad_attr)?.text.toString())
        }
        for (layout in listOf(rectangle, banner, large)) {
            assertTrue(layout.findViewById<View>(R.id.options_view) is ViewGroup)
        }
    }
}
