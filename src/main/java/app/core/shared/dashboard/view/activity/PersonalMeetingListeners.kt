/*
 * Callbacks for the personal meeting edit screen. Two RxJava consumers publish loaded contact
 * lists into the application's contact manager. Two click listeners let a whole row toggle its
 * switch. The PIN editor closes the keyboard on Done and makes the form saveable on any change. An
 * observer copies the kept video settings into preferences.
 */
package app.core.shared.dashboard.view.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.main.core.common.utils.UserPreferences
import com.google.gson.JsonObject
import extra.errors.handling.http.KeyboardUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.dashboard.view.activity.EditPersonalMeetingActivity

/** The user's contacts, loaded again with the room settings. */
class ConnectionInfoConsumer(private val activity: EditPersonalMeetingActivity) : Consumer<List<JsonObject>> {
    override fun accept(contacts: List<JsonObject>) {
        // Replaces the whole connections list, which InviteParticipantsFragment builds its
        // checkboxes from.
        MainApplication.instance.contactManager.connections.value = contacts
    }
}

/** The organisation's users, loaded again with the room settings. */
class ContactSyncConsumer(private val activity: EditPersonalMeetingActivity) : Consumer<List<JsonObject>> {
    override fun accept(contacts: List<JsonObject>) {
        MainApplication.instance.contactManager.organisation.value = contacts
    }
}

/** The row flips "allow only my organisation". */
class OrganizationOnlyClickListener(private val activity: EditPersonalMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Setting isChecked runs the switch's change listener just as a direct tap on the switch
        // would.
        activity.switchAllowOrganizationOnly.isChecked = !activity.switchAllowOrganizationOnly.isChecked
    }
}

/** The row flips "don't allow guests". */
class GuestAccessClickListener(private val activity: EditPersonalMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.switchDontAllowGuestUser.isChecked = !activity.switchDontAllowGuestUser.isChecked
    }
}

/** Done on the PIN keyboard closes it. */
class PinEditorActionListener(private val activity: EditPersonalMeetingActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false for other actions lets the default editor handling run.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        KeyboardUtils.hideKeyboard(activity, view)
        return true
    }
}

/** A changed PIN can be saved. */
class PinTextWatcher(private val activity: EditPersonalMeetingActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Fires on any edit, even one that restores the previous PIN.
     */
    override fun afterTextChanged(s: Editable?) = activity.enableSaveButton()
}

/** The room settings the backend kept: the video ones are remembered for starting meetings. */
class SettingsUpdateConsumer(private val activity: EditPersonalMeetingActivity) : Observer<JsonObject> {
    /**
     * No Disposable is kept, so the subscription is not cancelled from here.
     */
    override fun onSubscribe(d: Disposable) {}

    /**
     * Runs once per emitted settings object; only the two video flags are copied and other fields
     * are ignored.
     */
    override fun onNext(settings: JsonObject) {
        val preferences = UserPreferences(activity)
        preferences.setHostVideoEnabled(settings.get("hostVideo").asBoolean)
        preferences.setParticipantVideoEnabled(settings.get("participantVideo").asBoolean)
    }

    /**
     * Errors and completion leave preferences as they were.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
