/*
 * A plain mutable holder whose public properties are filled from the backend's config reply and
 * stay zero, false or null until set. The nested InvitationInfo holds the subject and body of the
 * share text.
 */
package app.core.lib.config.model

/**
 * The backend's app configuration: the latest version, where to get it, whether the asking
 * version must update, the invitation text to share, the phone numbers whose users may not
 * change their name, the features turned on (flags kept as settings of the same names), and how
 * many people a meeting may invite.
 */
class ConfigResponse {
    var versionCode: Int = 0
    var versionName: String? = null
    var updateUrl: String? = null
    var isForceUpdate: Boolean = false
    var invitationInfo: InvitationInfo? = null
    var blockedNumbers: List<String>? = null
    var features: Map<String, Boolean>? = null
    /** The addresses a dial-out may reach ("ip_minimum_restricted" to "ip_max_limit"), kept as settings. */
    var ipLimits: Map<String, String>? = null
    /**
     * Nullable, unlike versionCode, so a missing value stays distinct from zero.
     */
    var maxParticipants: Int? = null

    class InvitationInfo {
        var subject: String? = null
        var body: String? = null
    }
}
