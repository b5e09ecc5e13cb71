/*
 * Extension functions load remote images into an ImageView, mostly as circle-cropped avatars,
 * using either Coil or Glide. The avatar loaders first show the user's initials in a TextView and
 * hide the image. They reveal the image and hide the initials only when a load succeeds. Several
 * loaders first send an OkHttp HEAD request through FirebasePerfOkHttpClient and queue the Coil
 * request from OkHttp's callback thread only if Content-Type is exactly image/png. getFullName
 * supplies the name behind the initials.
 */
package org.galsavik.meet.common.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.galsavik.meet.common.utilities.HelperUtility
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.UserPreferences

// This method will return full name of the user.
fun getFullName(
    fullLocalName: String,
    context: Context,
    sharedPreferencesManager: UserPreferences,
): String {
    // An empty local name falls back to the stored name and last name, joined by HelperUtility.
    // Any non-empty value, even one made only of spaces, is returned unchanged.
    val name = if (fullLocalName.isEmpty()) {
        HelperUtility.getFullName(
            sharedPreferencesManager.name, sharedPreferencesManager.lastName,
            context,
        )
    } else {
        fullLocalName
    }
    return name
}

/**
 * Loads an 80x80 circle-cropped avatar with Coil after a HEAD check. A url that fails the validity
 * check, or starts with neither http nor storage, returns without calling onError, so the view is
 * left as it was.
 */
fun ImageView.loadAvatar(url: String, onError: () -> Unit) {
    if (StringExtensionsKt.isValidAndNotEmpty(url) && (url.startsWith("http") || url.startsWith("storage"))) {
        try {
            // HEAD request to check the content type before loading the image
            val request: Request = Request.Builder()
                .url(url)
                .head()
                .build()

            // Both calls are queued, so the function returns before any image arrives. The catch
            // below only covers building and queuing the call; anything thrown later happens
            // inside the callbacks.
            FirebasePerfOkHttpClient.enqueue(
                OkHttpClient().newCall(request),
                object : Callback {
                // A network failure, or a response with another content type, calls onError.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    onError()
                }

                override fun onResponse(call: Call, response: Response) {
                    val contentType = response.header("Content-Type", null)
                    // The match is exact, so a missing header, image/jpeg, or image/png followed
                    // by a parameter all take the onError branch.
                    if (contentType != null && contentType == "image/png") {
                        // This callback runs on OkHttp's thread; the view is changed on the main thread.
                        post { scaleType = ImageView.ScaleType.FIT_CENTER }

                        val imageRequest = ImageRequest.Builder(context).apply {
                            data(url)

                            // visible() runs only on success. A Coil failure does not call
                            // onError, which is reached only from the HEAD check or the catch.
                            listener(onSuccess = { _, _ ->
                                visible()
                            })

                            // Memory caching is off and disk caching on, so a repeat load of the
                            // same url may be read from disk but never from memory.
                            memoryCachePolicy(CachePolicy.DISABLED)
                            diskCachePolicy(CachePolicy.ENABLED)
                            transformations(CircleCropTransformation())
                            allowRgb565(true)
                            // Decoding at 80x80 with RGB_565 allowed keeps each small avatar
                            // bitmap cheap.
                            size(80, 80)
                            target(this@loadAvatar)
                        }.build()
                        context.imageLoader.enqueue(imageRequest)
                    } else {
                        onError()
                    }
                }
            },
            )
        } catch (e: Exception) {
            AppLogger.e("loadAvatar", "Error loading circular avatar image: " + e.localizedMessage)
            onError()
        }
    }
}

/**
 * Loads a chat image with Glide, fit-centred, with the transformed resource cached on disk. The
 * optional drawable is the error image and, when given, also the placeholder. The height parameter
 * is not read by the body. onRequestSuccess fires when a resource is ready, and
 * onHttpRequestAuthError fires on a Volley 401.
 */
fun ImageView.loadChatImage(
    url: GlideUrl,
    @DrawableRes drawable: Int? = null,
    height: Int,
    onHttpRequestAuthError: () -> Unit = {},
    onRequestSuccess: () -> Unit = {},
) {
    scaleType = ImageView.ScaleType.FIT_CENTER

    val requestOptions = RequestOptions()
        .fitCenter()
        .error(drawable ?: 0)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

    // The placeholder is set only when a drawable was passed, and the options returned by
    // placeholder are not reassigned.
    drawable?.let {
        requestOptions.placeholder(it)
    }

    try {
        Glide.with(context).load(url).apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    onRequestSuccess()
                    return false // Let Glide handle the image setting
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Only a networkResponse with status 401 on the first root cause reaches
                    // onHttpRequestAuthError. A null exception, an empty root-cause list or any
                    // other status falls through. Returning false then lets Glide show the error
                    // drawable.
                    e?.let {
                        if (it.rootCauses.isNotEmpty()) {
                            if (it.rootCauses[0] is VolleyError || it.cause is AuthFailureError) {
                                if ((it.rootCauses[0] as VolleyError).networkResponse != null &&
                                    (it.rootCauses[0] as VolleyError).networkResponse.statusCode == 401
                                ) {
                                    onHttpRequestAuthError()
                                }
                            }
                        }
                    }
                    return false
                }
            }).into(this)
    } catch (e: Exception) {
        // Exceptions while starting the request are only logged, and neither callback is called.
        AppLogger.e("LoadPhoto", "Error loading image: " + e.localizedMessage)
    }
}

/**
 * Loads a 180x180 circle-cropped gallery thumbnail with Coil after the same HEAD check.
 * updatePlaceHolderImage receives true when Coil fails and false when it succeeds. A HEAD failure
 * or a non-PNG type calls it with neither value.
 */
fun ImageView.loadGalleryTileThumbNail(
    url: String,
    updatePlaceHolderImage: (isLoadFailed: Boolean) -> Unit,
) {
    val request: Request = Request.Builder()
        .url(url)
        .head()
        .build()

    FirebasePerfOkHttpClient.enqueue(
        OkHttpClient().newCall(request),
        object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
        }

        override fun onResponse(call: Call, response: Response) {
            val contentType = response.header("Content-Type", null)
            if (contentType != null && contentType == "image/png") {
                post { scaleType = ImageView.ScaleType.FIT_CENTER }
                val imageRequest = ImageRequest.Builder(context).apply {
                    data(url)
                    memoryCachePolicy(CachePolicy.DISABLED)
                    diskCachePolicy(CachePolicy.ENABLED)
                    // Appending the current time gives every call a new disk-cache key, for
                    // example the url followed by a millisecond count. An entry written by an
                    // earlier call is therefore not looked up again.
                    diskCacheKey(url + System.currentTimeMillis())
                    transformations(CircleCropTransformation())
                    listener(
                        onError = { _, _ ->
                            updatePlaceHolderImage.invoke(true)
                        },
                        onSuccess = { _, _ ->
                            updatePlaceHolderImage.invoke(false)
                        },
                    )
                    allowRgb565(true)
                    target(this@loadGalleryTileThumbNail)
                    size(180, 180)
                }.build()
                context.imageLoader.enqueue(imageRequest)
            }
        }
    },)
}

/**
 * Shows initials first. When the stored auth token passes the validity check, and the url is an
 * http or storage link not starting with gu-, it checks the type with HEAD and then loads a
 * 110x110 circle-cropped PNG with Coil.
 */
fun ImageView.loadPhoto(
    url: String,
    initialText: TextView,
    fullLocalName: String,
    sharedPreferencesManager: UserPreferences,
) {
    val fullName = getFullName(fullLocalName, context, sharedPreferencesManager)

    initialText.text = HelperUtility.getFirstLastCharName(fullName)
    HelperUtility.setTextInOval(context, initialText, fullLocalName)
    initialText.visible()
    // The image stays hidden until a load succeeds, so a rejected url, a HEAD failure or a non-PNG
    // response leaves only the initials visible.
    gone()

    if (StringExtensionsKt.isValidAndNotEmpty(sharedPreferencesManager.authToken) && url.isNotEmpty() &&
        !url.startsWith("gu-") && (url.startsWith("http") || url.startsWith("storage"))
    ) {
        try {
            val request: Request = Request.Builder()
                .url(url)
                .head()
                .build()

            FirebasePerfOkHttpClient.enqueue(
                OkHttpClient().newCall(request),
                object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    val contentType = response.header("Content-Type", null)
                    // Unlike loadAvatar, scaleType is not changed here, and memory caching keeps
                    // Coil's default.
                    if (contentType != null && contentType == "image/png") {
                        val imageRequest = ImageRequest.Builder(context).apply {
                            data(url)
                            diskCachePolicy(CachePolicy.ENABLED)
                            transformations(CircleCropTransformation())
                            // A Coil error hides the image and shows the initials again; success
                            // swaps them the other way.
                            listener(
                                onError = { _, _ ->
                                    gone()
                                    initialText.visible()
                                },
                                onSuccess = { _, _ ->
                                    visible()
                                    initialText.gone()
                                },
                            )
                            allowRgb565(true)
                            size(110, 110)
                            target(this@loadPhoto)
                        }.build()
                        context.imageLoader.enqueue(imageRequest)
                    }
                }
            },)
        } catch (e: Exception) {
            AppLogger.e("LoadPhoto", "Error loading circular avatar image: " + e.localizedMessage)
        }
    }
}

/**
 * Same initials-first flow as loadPhoto, but the Coil request is queued at once on the calling
 * thread with no HEAD check. Any image type Coil can decode is therefore shown, at Coil's default
 * size.
 */
fun ImageView.loadProfilePhoto(
    url: String,
    initialText: TextView,
    fullLocalName: String,
    sharedPreferencesManager: UserPreferences,
) {
    val fullName = getFullName(fullLocalName, context, sharedPreferencesManager)

    initialText.text = HelperUtility.getFirstLastCharName(fullName)
    HelperUtility.setTextInOval(context, initialText, fullLocalName)
    initialText.visible()
    gone()

    if (StringExtensionsKt.isValidAndNotEmpty(sharedPreferencesManager.authToken) && url.isNotEmpty() &&
        !url.startsWith("gu-") && (url.startsWith("http") || url.startsWith("storage"))
    ) {
        try {
            // Set directly rather than posted, because this runs on the caller's thread and not
            // inside an OkHttp callback.
            scaleType = ImageView.ScaleType.FIT_CENTER
            val imageRequest = ImageRequest.Builder(context).apply {
                data(url)
                diskCachePolicy(CachePolicy.ENABLED)

                listener(
                    onError = { _, _ ->
                        gone()
                        initialText.visible()
                    },
                    onSuccess = { _, _ ->
                        visible()
                        initialText.gone()
                    },
                )
                transformations(CircleCropTransformation())
                target(this@loadProfilePhoto)
            }.build()
            context.imageLoader.enqueue(imageRequest)
        } catch (e: Exception) {
            AppLogger.e("loadProfilePhoto", "Error loading circular avatar image: " + e.localizedMessage)
        }
    }
}

/**
 * Same initials-first flow, using Glide with a 110x110 RGB_565 circle crop instead of Coil, and
 * with no HEAD check.
 */
fun ImageView.loadThumbNailWithGlide(
    url: String,
    initialText: TextView,
    fullLocalName: String,
    sharedPreferencesManager: UserPreferences,
) {
    val fullName = getFullName(fullLocalName, context, sharedPreferencesManager)

    initialText.text = HelperUtility.getFirstLastCharName(fullName)
    HelperUtility.setTextInOval(context, initialText, fullLocalName)
    initialText.visible()
    gone()

    if (StringExtensionsKt.isValidAndNotEmpty(sharedPreferencesManager.authToken) && url.isNotEmpty() &&
        !url.startsWith("gu-") && (url.startsWith("http") || url.startsWith("storage"))
    ) {
        val requestOptions = RequestOptions()
            .override(110, 110)
            .format(DecodeFormat.PREFER_RGB_565)
            .fitCenter()
            .transforms(CircleCrop())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        try {
            Glide.with(context).load(url).apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // The drawable is set here and, since false is returned, Glide's target
                        // sets it again. The listener's real job is the visibility swap.
                        setImageDrawable(resource)
                        visible()
                        initialText.gone()
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // No error drawable is configured, so on failure the image is hidden and
                        // only the initials show.
                        gone()
                        initialText.visible()
                        return false
                    }
                }).into(this)
        } catch (e: Exception) {
            AppLogger.e("LoadPhoto", "Error loading circular avatar image: " + e.localizedMessage)
        }
    }
}
