/*
 * Observers and a switch listener that tie a ChannelDetailsActivity to the results of its
 * favourite and call requests. Each holds the activity and writes straight into its fields and
 * views. Successes update the favourite mark or start the room call. Every Resource.Error goes to
 * ChannelDetailsActivity.handleError, wrapped as an ApiError.
 */
package app.main.core.contacts.ui.base

import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.Observer
import app.main.core.common.ui.MessageUtils
import app.main.core.network.api.errors.ApiError
import app.meet.core.profile.view.activity.RoomCall
import com.galsavik.rilconferences.R
import core.app.base.resource.Resource
import org.galsavik.meet.contacts.view.activity.ChannelDetailsActivity

/**
 * Keeps the activity's isFavourite flag and videoIcon's selected state in step; every observer
 * changes the mark through here.
 */
private fun ChannelDetailsActivity.showFavourite(favourite: Boolean) {
    isFavourite = favourite
    videoIcon.isSelected = favourite
}

/**
 * An error without a cause is wrapped in a new Exception carrying its message, so handleError
 * always gets a throwable.
 */
private fun ChannelDetailsActivity.failed(result: Resource.Error) =
    ChannelDetailsActivity.handleError(this, ApiError(result.cause ?: Exception(result.message)))

/** Whether the group is a favourite. */
class FavouritesObserver<T>(private val activity: ChannelDetailsActivity) : Observer<T> {
    // Only a value equal to Boolean true marks the group; null, false or any other value clears
    // the mark.
    override fun onChanged(value: T) = activity.showFavourite(value == true)
}

/** The group was added as a favourite. */
class FavouriteAddedObserver<T>(private val activity: ChannelDetailsActivity) : Observer<T> {
    override fun onChanged(value: T) {
        // Loading and any other value are ignored; only success and error change the screen.
        when (value) {
            is Resource.Success<*> -> {
                activity.showFavourite(true)
                MessageUtils.showToast(activity, activity.getString(R.string.favourite_added, activity.group?.name))
            }
            is Resource.Error -> activity.failed(value)
        }
    }
}

/** The group was removed from the favourites. */
class FavouriteRemovedObserver<T>(private val activity: ChannelDetailsActivity, private val name: String?, private val type: String) : Observer<T> {
    override fun onChanged(value: T) {
        when (value) {
            is Resource.Success<*> -> {
                activity.showFavourite(false)
                // Uses the name given at construction, not the activity's current group.
                MessageUtils.showToast(activity, activity.getString(R.string.favourite_removed, name))
            }
            is Resource.Error -> activity.failed(value)
        }
    }
}

/** The room for the group's call: the call starts in it. */
class CallStateObserver<T>(private val activity: ChannelDetailsActivity) : Observer<T> {
    /**
     * The progress dialog opens on Loading and is closed before either outcome, so a failed
     * request does not leave it on screen.
     */
    override fun onChanged(value: T) {
        when (value) {
            is Resource.Loading -> activity.showProgressDialog()
            is Resource.Success<*> -> {
                activity.dismissProgressDialog()
                // The string goes to RoomCall.start as a label for where the call began.
                RoomCall.start(activity, "ChannelDetailsActivity#initChannelCall")
            }
            is Resource.Error -> {
                activity.dismissProgressDialog()
                activity.failed(value)
            }
        }
    }
}

/** The unread-messages switch shows or hides the unread count row. */
class SwitchCheckListener(private val activity: ChannelDetailsActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // GONE takes the row out of the layout, not only out of sight.
        activity.unreadMsgCountLayout.visibility = if (checked) View.VISIBLE else View.GONE
    }
}
