/*
 * Stateless helpers, static from Java. One closes the soft keyboard, one turns a 403 into a
 * sign-out, and two look a number up in the device's contacts. The yes-or-no check rests on the
 * name lookup.
 */
package extra.errors.handling.http

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import org.galsavik.meet.introduction.views.IntroductionActivity

/**
 * The keyboard, the handling of the backend's refusals that end the session, and the device's
 * contacts (looked up by phone number; none without the permission to read them).
 */
object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** 403: the session is no longer valid. Says why, signs out and starts again at the introduction. */
    @JvmStatic
    fun handleForbidden(activity: Activity, preferences: UserPreferences, error: Throwable) {
        // The message is shown first, while this activity still stands. Then the stored user data
        // is dropped before the introduction opens.
        MessageUtils.showMessage(activity, NetworkUtility.getErrorMessage(error))
        preferences.setLoggedIn(false)
        preferences.clear()
        // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to a signed-in
        // screen.
        activity.startActivity(Intent(activity, IntroductionActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    @JvmStatic
    fun isContactSaved(context: Context, phone: String?): Boolean = getContactName(context, phone) != null

    /** The name the device's contacts give a phone number, or null. */
    @JvmStatic
    fun getContactName(context: Context, phone: String?): String? {
        if (phone.isNullOrEmpty()) return null
        return try {
            // The number is encoded into the lookup uri and the first matching row's name is
            // returned. No row or no cursor gives null.
            context.contentResolver.query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null
            )?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: SecurityException) {
            null
        }
    }
}
