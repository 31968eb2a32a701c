/*
 * Wraps a lambda as ImageDecoder's header-decoded listener, letting a drawable decode be
 * configured by a plain function.
 */
package androidx.core.graphics

import android.graphics.ImageDecoder

internal class DecodeDrawableListener constructor (
    val action: (decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) -> Unit
) : ImageDecoder.OnHeaderDecodedListener {
    /**
     * Passes arguments through unchanged.
     */
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) = action.invoke(decoder, info, source)
}
