/*
 * Helpers for files picked in the chat. One picks an icon by a file name's extension. Another
 * tells whether a Uri's authority is the Google Photos provider. Two others copy what a content
 * Uri holds into the app's cache directory and return the copy's path. getFilePath names the copy
 * after the Uri's last path segment, or a random UUID when there is none, and then delegates to
 * getDriveFilePath.
 */
package org.galsavik.meet.chat.util

import android.content.Context
import android.net.Uri
import com.galsavik.rilconferences.R
import java.io.File

/** Files picked for the chat: their icon, and a local copy of what a content Uri holds. */
object FileUtil {
    /** The icon of a file by its name's extension. */
    fun getFileThumbnailByMimeType(fileName: String?): Int = when (fileName?.substringAfterLast('.', "")?.lowercase()) {
        "zip" -> R.drawable.ic_zip_file
        else -> R.drawable.ic_file
    }

    /**
     * A null authority gives false.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean = "com.google.android.apps.photos.content" == uri.authority

    /** Copies what the Uri holds into the cache under the name, and answers its path. */
    fun getDriveFilePath(uri: Uri, context: Context, name: String): String? {
        // An existing cache file with the same name is overwritten, so two picks with the same
        // last segment end up at one path.
        val file = File(context.cacheDir, name)
        // When the resolver gives no stream, null is returned and nothing is written.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // use closes both streams even when the copy throws; the exception still reaches the
        // caller.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }

    /** A content Uri's file as a local copy named after it. */
    fun getFilePath(uri: Uri, context: Context): String? =
        getDriveFilePath(uri, context, uri.lastPathSegment ?: ChatUtil.getRandomName())
}
