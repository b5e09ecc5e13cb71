/*
 * Turns the private-range file's text into PrivateRangeData with a new Gson instance each call.
 * Malformed JSON throws Gson's JsonSyntaxException.
 */
package meeting.app.core.json

import com.google.gson.Gson
import meeting.app.core.contacts.model.PrivateRangeData

object JsonHelper {
    /** The private ranges file (assets/private_range_ip.json): {"ranges": [[first, last], ...]}. */
    @JvmStatic
    fun parsePrivateRanges(json: String): PrivateRangeData = Gson().fromJson(json, PrivateRangeData::class.java)
}
