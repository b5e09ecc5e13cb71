/*
 * Loading is one shared object and Error is typed Nothing, so by out variance both fit any
 * Resource<T>.
 */
package core.app.base.resource

/**
 * The state of a request as the screens observe it: under way, its answer, or its error (message
 * and cause).
 */
sealed class Resource<out T> {
    object Loading : Resource<Nothing>()
    class Success<out T>(val data: T) : Resource<T>()
    class Error(val message: String?, val cause: Throwable? = null) : Resource<Nothing>()
}
