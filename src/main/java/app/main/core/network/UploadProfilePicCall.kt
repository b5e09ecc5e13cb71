/*
 * Runs the blocking profile photo upload as a Callable, for use with fromCallable or an executor;
 * it returns the parsed answer or throws the failure.
 */
package app.main.core.network

import app.main.core.network.model.UploadPicResponse
import okhttp3.MultipartBody
import java.util.concurrent.Callable

/** Uploads the profile photo (a multipart file part). */
class UploadProfilePicCall(private val networkUtility: NetworkUtility, private val body: MultipartBody.Part) :
    Callable<UploadPicResponse> {
    override fun call(): UploadPicResponse = networkUtility.apiService.uploadProfilePic(body)
}
