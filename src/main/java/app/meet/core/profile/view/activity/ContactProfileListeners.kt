/*
 * Observers and a runnable that tie the contact profile screen's LiveData results to the activity.
 * Every favourite result goes through showFavourite, so the screen's flag and the star view stay
 * in step. Errors become an ApiError passed to the screen's handleApiError, and loading states
 * fall into the empty else branch.
 */
package app.meet.core.profile.view.activity

import androidx.lifecycle.Observer
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.network.AnalyticsTracker
import app.main.core.network.api.errors.ApiError
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import core.app.base.resource.Resource
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.profile.view.activity.ContactProfileDetailsActivity

/**
 * Sets the flag and the view's selected state together, so later toggles read the state the user
 * sees.
 */
private fun ContactProfileDetailsActivity.showFavourite(favourite: Boolean) {
    isFavourite = favourite
    favouriteImageView.isSelected = favourite
}

/** Whether the contact or room is a favourite, as the backend says. */
class FavouriteStatusObserver(private val activity: ContactProfileDetailsActivity) : Observer<Boolean> {
    override fun onChanged(favourite: Boolean) = activity.showFavourite(favourite)
}

/** Added as a favourite. */
class FavouriteObserver(private val activity: ContactProfileDetailsActivity) : Observer<Resource<JsonObject>> {
    override fun onChanged(result: Resource<JsonObject>) {
        // Without a cause, the error's message is wrapped in a plain Exception, so the ApiError
        // gets code 0 and that message.
        when (result) {
            is Resource.Success -> activity.showFavourite(true)
            is Resource.Error -> activity.handleApiError(ApiError(result.cause ?: Exception(result.message)))
            else -> {}
        }
    }
}

/** Added or removed, as the answer says; the user is told which, by the contact's or room's name. */
class FavouriteToggleObserver(
    private val activity: ContactProfileDetailsActivity,
    private val type: String,
    private val name: String?
) : Observer<Resource<JsonObject>> {
    override fun onChanged(result: Resource<JsonObject>) {
        when (result) {
            is Resource.Success -> {
                // The answer's favourite boolean decides the outcome; e.g. false shows the removed
                // text and tracks removed. A missing member throws.
                val favourite = result.data.get("favourite").asBoolean
                activity.showFavourite(favourite)
                MessageUtils.showToast(activity, activity.getString(if (favourite) R.string.favourite_added else R.string.favourite_removed, name))
                // type becomes the tracked action, so each kind of favourite gets its own event
                // name.
                AnalyticsTracker.getInstance().trackEvent("Favourites", type, if (favourite) "added" else "removed", "app_event", "", "")
            }
            is Resource.Error -> activity.handleApiError(ApiError(result.cause ?: Exception(result.message)))
            else -> {}
        }
    }
}

/** The room for the call: the call starts in it; a failure is handled as the screen handles errors. */
class VideoCallObserver(
    private val activity: ContactProfileDetailsActivity,
    private val screenName: String,
    private val eventName: String
) : Observer<Any?> {
    override fun onChanged(result: Any?) {
        // The result is typed Any?, so the when matches on the runtime type; values that fit
        // neither case are ignored.
        when (result) {
            is Resource.Success<*> -> {
                // The dialog is dismissed before the call starts or the error is handled, on both
                // paths.
                activity.dismissProgressDialog()
                AnalyticsTracker.getInstance().trackEvent(screenName, eventName, "success", "app_event", "", "")
                RoomCall.start(activity, "ContactProfileDetailsActivity#startVideoCall")
            }
            is Resource.Error -> {
                activity.dismissProgressDialog()
                activity.handleApiError(ApiError(result.cause ?: Exception(result.message)))
            }
            else -> {}
        }
    }
}

/** The rooms' members, for the log. */
class VcRoomMembersObserver(private val activity: ContactProfileDetailsActivity) : Observer<Resource<JsonObject>> {
    override fun onChanged(result: Resource<JsonObject>) {
        // Success only logs the answer; nothing on screen changes.
        when (result) {
            is Resource.Success -> AppLogger.log("ContactProfileDetailsActivity", "members " + result.data)
            is Resource.Error -> activity.handleApiError(ApiError(result.cause ?: Exception(result.message)))
            else -> {}
        }
    }
}

/** Shows the progress dialog, cancellable through the screen, unless told not to. */
class ShowProgressRunnable(private val activity: ContactProfileDetailsActivity, private val doNotShow: Boolean) : Runnable {
    override fun run() {
        // With doNotShow set nothing happens, and progressDialog keeps its previous value.
        if (!doNotShow) {
            activity.progressDialog = ProgressAnimDialog.show(activity, activity.getString(R.string.loading), false, activity)
        }
    }
}
