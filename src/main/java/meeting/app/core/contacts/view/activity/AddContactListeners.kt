/*
 * Two handlers for the add-contact screen. A click listener readies the search bar for typing. An
 * observer of the send-request call moves on to the requests screen or shows why the request
 * failed.
 */
package meeting.app.core.contacts.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import extra.errors.handling.http.KeyboardUtils
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import org.galsavik.meet.contacts.view.activity.AddContactActivity
import org.galsavik.meet.contacts.view.activity.ContactRequestActivity
import retrofit2.HttpException

/** Tapping the search bar starts entering a contact: the keyboard opens and submit and clear apply. */
class SearchBarClickListener(private val activity: AddContactActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Focus comes first, because the input method shows a keyboard only for the focused view.
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
        activity.submitButton.isEnabled = true
        activity.clearSearchButton.visibility = View.VISIBLE
    }
}

/**
 * The request went: the requests screen shows it. Refused: an ended session signs out, any other
 * refusal is said on the screen.
 */
class ContactRequestSentObserver(private val activity: AddContactActivity) : SingleObserver<JsonObject> {
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(answer: JsonObject) {
        // The error text from an earlier failed try is hidden before moving on; this screen stays
        // beneath the requests screen.
        activity.findViewById<View>(R.id.could_not_find_text).visibility = View.GONE
        activity.startActivity(Intent(activity, ContactRequestActivity::class.java))
    }

    override fun onError(e: Throwable) {
        // An ended session signs out and returns, so nothing is written into a screen that is
        // finishing.
        if (e is HttpException && e.code() == 403) {
            KeyboardUtils.handleForbidden(activity, activity.userPreferences, e)
            return
        }
        // Any other failure, HTTP or not, shows its message in the same text view.
        activity.findViewById<TextView>(R.id.could_not_find_text).apply {
            text = NetworkUtility.getErrorMessage(e)
            visibility = View.VISIBLE
        }
    }
}
