/*
 * Loads a picture from a URL into an ImageView without any image library. The download runs on a
 * new thread, and the result is handed back to the main thread.
 */
package org.galsavik.meet.common.util

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL

/**
 * Shows the placeholder, then the picture at the URL; when it cannot be had, the error image, and
 * onError runs.
 */
fun loadCoilRequest(imageView: ImageView, url: String, placeholder: Int, error: Int, onError: () -> Unit) {
    imageView.setImageResource(placeholder)
    // The download runs off the main thread, where Android forbids network access.
    Thread {
        val bitmap = try {
            // Data that cannot be decoded gives a null bitmap and takes the error path, just like
            // a failed download.
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        // Views may be touched only on the main thread, so the result is posted there.
        Handler(Looper.getMainLooper()).post {
            if (bitmap != null) imageView.setImageBitmap(bitmap) else {
                imageView.setImageResource(error)
                onError()
            }
        }
    }.start()
}
