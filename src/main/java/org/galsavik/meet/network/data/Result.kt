/*
 * Observers branch on the three cases. Success may carry null data, and Loading and Failure fit
 * any T through Nothing.
 */
package org.galsavik.meet.network.data

/**
 * The outcome of a backend request: still loading, its answer, or the failure (HTTP status, or 0
 * when the backend could not be reached, and the message).
 */
sealed class Result<out T> {
    object Loading : Result<Nothing>()
    data class Success<out T>(val data: T?) : Result<T>()
    data class Failure(val networkError: NetworkError) : Result<Nothing>()
}

data class NetworkError(val errorCode: Int, val errorMessage: String?)
