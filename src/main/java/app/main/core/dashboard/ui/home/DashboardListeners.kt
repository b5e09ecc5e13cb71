/*
 * Handlers that the dashboard activity hands to LiveData, RxJava streams, the view pager, the
 * feedback dialog and a posted runnable. Each handler keeps the activity it was built with and
 * acts only when called back. Configuration results go through keepConfig into UserPreferences,
 * and profile results overwrite the stored user fields. Stream failures and settings failures all
 * go to NewDashboardActivity.handleAuthError. The contact lists are pushed into the application's
 * contact manager LiveData, which ContactsTabFragment observes and redraws from.
 */
package app.main.core.dashboard.ui.home

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.core.lib.config.model.ConfigResponse
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.feedback.FeedbackDialogHelper
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import core.app.base.resource.Resource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.dashboard.view.activity.MeetingInfoActivity
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity
import org.galsavik.meet.schedule.model.MeetingDetails

/**
 * Writes only the fields that are present, so a null field leaves the stored value as it was, and
 * each put is applied on its own. Feature flags and IP limits are stored under their own names as
 * keys, so a feature "x" becomes the boolean setting "x". Blocked numbers become a set, which
 * drops duplicates: ["1", "1", "2"] is stored as two entries.
 */
private fun keepConfig(config: ConfigResponse) {
    config.blockedNumbers?.let { UserPreferences.editor.putStringSet("blocked_numbers", it.toSet()).apply() }
    config.features?.forEach { (name, on) -> UserPreferences.editor.putBoolean(name, on).apply() }
    config.ipLimits?.forEach { (name, address) -> UserPreferences.editor.putString(name, address).apply() }
    config.maxParticipants?.let { UserPreferences.editor.putInt("maxParticipants", it).apply() }
    config.invitationInfo?.body?.let { UserPreferences.editor.putString("invitation_body", it).apply() }
    config.invitationInfo?.subject?.let { UserPreferences.editor.putString("invitation_subject", it).apply() }
}

/** The configuration at start: keeps what it lists; a forced update blocks the app until taken. */
class AppConfigObserver(private val activity: NewDashboardActivity) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Loading states, errors, null and a success carrying something other than a
        // ConfigResponse all return here without touching anything.
        val config = (value as? Resource.Success<*>)?.data as? ConfigResponse ?: return
        // The settings are stored before the force-update check, so they are kept even when the
        // update dialog then appears.
        keepConfig(config)
        if (config.isForceUpdate) {
            val dialog = MessageUtils.createAlertDialog(activity, activity.getString(R.string.update_required, config.versionName))
            // The dialog is not cancelable and has no other button, so neither back nor a tap
            // outside closes it.
            dialog.setCancelable(false)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.update)) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.updateUrl)))
            }
            dialog.show()
        }
    }
}

/** The configuration fetched again after a change of language: what it lists is kept. */
class AppConfigLanguageObserver(private val activity: NewDashboardActivity) : Observer<Resource<ConfigResponse?>> {
    /**
     * Only a success with non-null data is stored. Unlike AppConfigObserver, this path never shows
     * the update dialog.
     */
    override fun onChanged(value: Resource<ConfigResponse?>) {
        (value as? Resource.Success)?.data?.let { keepConfig(it) }
    }
}

/** A session the backend no longer accepts ends in its refusal's handling. */
class AuthStateObserver(private val activity: NewDashboardActivity) : Observer<Throwable?> {
    override fun onChanged(value: Throwable?) {
        // A null value is ignored; any error goes to the activity's auth handling.
        value?.let { NewDashboardActivity.handleAuthError(activity, it) }
    }
}

/** The profile keeps the stored names, email, phone and personal room current; a failure checks the session. */
class ProfileObserver(private val activity: NewDashboardActivity) : Observer<Resource<JsonObject>> {
    override fun onChanged(value: Resource<JsonObject>) {
        // On success, every listed key must be present with a primitive value, because each is
        // read with get(...).asString or asBoolean. "profile_pic_updated" is true whenever the key
        // exists, whatever its value. Each "details" entry is stored as "profile_<key>", the form
        // that ProfileFieldsAdapter and ProfileDataFragment read: {"Department":"Sales"} becomes
        // "profile_Department" = "Sales".
        when (value) {
            is Resource.Success -> UserPreferences.editor.putString("name", value.data.get("name").asString)
                .putString("useremail", value.data.get("email").asString)
                .putString("userLastName", value.data.get("lname").asString)
                .putString("phone", value.data.get("phone").asString)
                .putBoolean("is_corporate_user", value.data.get("isCorporate").asBoolean)
                .putString("personal_meeting_id", value.data.get("personalMeetingId").asString)
                .putString("room_pin", value.data.get("roomPIN").asString)
                .putBoolean("profile_pic_updated", value.data.has("profilePicMetaData"))
                .also { editor -> value.data.getAsJsonObject("details")?.entrySet()?.forEach { editor.putString("profile_" + it.key, it.value.asString) } }
                .apply()
            is Resource.Error -> NewDashboardActivity.observeAuth(activity)
            else -> {}
        }
    }
}

/** The outcome of registering the device for push. */
class FcmTokenObserver(private val activity: NewDashboardActivity) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Loading and any other state are ignored. Both outcomes are only logged, at error level.
        when (value) {
            is Resource.Success<*> -> AppLogger.e("FCM", "device registered")
            is Resource.Error -> AppLogger.e("FCM", "device register failed: " + value.message)
        }
    }
}

/** The user's contacts, for the contacts tab. */
class ConnectionsSubscriber(private val activity: NewDashboardActivity) : io.reactivex.Observer<List<JsonObject>> {
    /**
     * The Disposable is not kept, so this subscriber has no handle to cancel its stream.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(contacts: List<JsonObject>) {
        // Assigning .value uses LiveData.setValue, which must run on the main thread, so lists
        // have to arrive there.
        MainApplication.instance.contactManager.connections.value = contacts
    }

    /**
     * After onError the stream sends no more lists, so the stored list stays at its last value.
     */
    override fun onError(e: Throwable) = NewDashboardActivity.handleAuthError(activity, e)

    override fun onComplete() {}
}

/** The users of the user's organisation, for the contacts tab. */
class OrganisationSubscriber(private val activity: NewDashboardActivity) : io.reactivex.Observer<List<JsonObject>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(contacts: List<JsonObject>) {
        // This is the same main-thread rule as for connections; this list fills the organisation
        // section of the contacts tab.
        MainApplication.instance.contactManager.organisation.value = contacts
    }

    override fun onError(e: Throwable) = NewDashboardActivity.handleAuthError(activity, e)

    override fun onComplete() {}
}

/** The backend refused the settings. */
class SettingsErrorObserver(private val activity: NewDashboardActivity) : Consumer<Throwable> {
    /**
     * Any failure from the settings request is treated as a possible session refusal.
     */
    override fun accept(error: Throwable) = NewDashboardActivity.handleAuthError(activity, error)
}

/** Swiping to a tab selects its item in the bottom bar. */
class DashboardPageChangeListener(private val activity: NewDashboardActivity) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // Pages map by position onto a fixed order: contact, meeting, chat, setting, help. For
        // example, page 2 checks the chat item. A position of 5 or more throws, so the pager must
        // match this order.
        val item = listOf(R.id.ic_bottombar_contact, R.id.ic_bottombar_meeting, R.id.ic_bottombar_chat,
            R.id.ic_bottombar_setting, R.id.ic_bottombar_help)[position]
        // Nothing happens if the bottom bar or the item is absent.
        activity.bottomNavigation?.menu?.findItem(item)?.isChecked = true
    }
}

/** Sends the rating given after a meeting. */
class FeedbackPromptCallback(
    private val activity: NewDashboardActivity,
    private val intent: Intent,
    private val meetingId: String?
) : FeedbackDialogHelper.Callback {
    override fun onRated(rating: String) {
        // The call runs in the activity's lifecycle scope and is cancelled if the activity is
        // destroyed. A missing meeting id is sent as an empty string.
        activity.lifecycleScope.launch {
            try {
                NetworkUtility.getInstance(activity).apiService
                    .sendFeedback(mapOf("feedback" to rating, "meetingId" to (meetingId ?: "")))
                // The toast appears only if the call returns normally; any exception shows the
                // network error text instead.
                MessageUtils.showToast(activity, activity.getString(R.string.feedback_sent))
            } catch (e: Exception) {
                MessageUtils.showToast(activity, NetworkUtility.getErrorMessage(e))
            }
        }
    }
}

/** Opens a scheduled meeting from its notification. */
class ScheduledMeetingRunnable(private val activity: NewDashboardActivity, private val meetingId: String) : Runnable {
    override fun run() {
        // Only the meeting id is filled in, and MeetingInfoActivity receives it with the same
        // extras that the meetings tab uses.
        val details = MeetingDetails().apply { meetingId = this@ScheduledMeetingRunnable.meetingId }
        activity.startActivity(Intent(activity, MeetingInfoActivity::class.java)
            .putExtra("is_from_meetings_tab", true).putExtra("is_upload_payload", details))
    }
}
