/*
 * Decodes the uri's stream at full size through the content resolver and closes it afterwards. A
 * null uri or null stream throws.
 */
package media.image.util.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

/** Bitmaps from content and file uris. */
object ImageUtils {
    @JvmStatic
    fun getBitmapFromUri(uri: Uri?, context: Context): Bitmap =
        context.contentResolver.openInputStream(uri!!)!!.use { BitmapFactory.decodeStream(it) }
}
