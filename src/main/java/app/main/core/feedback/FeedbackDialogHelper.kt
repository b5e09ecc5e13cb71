/*
 * Shows a list dialog of the rating strings from a resource array. A tap passes the chosen string,
 * not its index, to the callback. "Not now" closes the dialog without calling the callback.
 */
package app.main.core.feedback

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.galsavik.rilconferences.R

/** Asks how the last meeting went. */
object FeedbackDialogHelper {
    interface Callback {
        fun onRated(rating: String)
    }

    @JvmStatic
    fun show(activity: Activity, callback: Callback) {
        val ratings = activity.resources.getStringArray(R.array.meeting_ratings)
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_meeting)
            .setItems(ratings) { _, which -> callback.onRated(ratings[which]) }
            .setNegativeButton(R.string.not_now, null)
            .show()
    }
}
