/*
 * Carries one flag, false until the parsed answer sets it to true.
 */
package org.galsavik.meet.webinar.model

/** The backend's answer to a request that only succeeds or fails. */
class SuccessResponse {
    var success: Boolean = false
}
