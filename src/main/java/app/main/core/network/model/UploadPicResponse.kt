/*
 * A plain holder that Gson fills from the upload answer's url field.
 */
package app.main.core.network.model

/** The backend's answer to a profile photo upload: where the photo is now served. */
class UploadPicResponse {
    var url: String? = null
}
