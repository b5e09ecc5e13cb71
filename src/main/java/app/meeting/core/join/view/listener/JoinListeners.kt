/*
 * Listeners, watchers, observers and runnables for JoinMeetingActivity, each holding the activity
 * and reading or writing its public state. Text watchers keep the meeting id masked, enable Join
 * and hide errors. Switch listeners store the remember-me, video and audio choices. Observers
 * route the view model's outcomes to the waiting room, the error text, the captcha panel or the
 * call. The captcha path runs as a loop: CaptchaStateObserver shows the picture,
 * CaptchaTextWatcher records the typed code, and JoinStateObserver retries the join once the
 * captcha is solved.
 */
package app.meeting.core.join.view.listener

import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import app.main.core.common.ui.MessageUtils
import app.meeting.core.join.model.RoomDetailsResponse
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import org.galsavik.meet.common.customview.CutCopyPasteEditText
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.schedule.view.activity.JoinMeetingActivity
import org.galsavik.meet.schedule.view.activity.WaitingRoomActivity

/** Text watcher that only reacts once the text has changed. */
abstract class AfterTextWatcher : TextWatcher {
    /**
     * Both callbacks are empty, so subclasses only implement afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** A meeting id is laid into its mask ("### ### ####") as it is typed; a link is taken as it is. */
class MeetingLinkTextWatcher(private val activity: JoinMeetingActivity) : AfterTextWatcher() {
    /**
     * Guards against re-entry: replacing the text below fires afterTextChanged again, and this
     * flag makes that nested call return at once.
     */
    private var formatting = false

    override fun afterTextChanged(s: Editable) {
        activity.errorText.visibility = View.GONE
        // The error is hidden on every edit, even in link mode or while formatting.
        if (!activity.isMeetingIdMode || formatting) return
        // Example: "1234" becomes "123 4". When the text already equals its formatted form, no
        // replace happens, which ends the cycle after one pass.
        val formatted = activity.meetingIdFormatter.format(s)
        if (formatted != s.toString()) {
            activity.lastInput = formatted
            formatting = true
            // The numeric key listener, which id mode takes after a switch, filters out the mask's spaces.
            val filters = s.filters
            s.filters = arrayOf()
            s.replace(0, s.length, formatted)
            // The saved filters are restored right after the replace, so later typing is filtered
            // as before.
            s.filters = filters
            formatting = false
        }
    }
}

/** Join can be pressed once a PIN is typed. */
class MeetingPinTextWatcher(private val activity: JoinMeetingActivity) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable) {
        // Any non-empty text enables Join and clearing it disables Join; the PIN's content is not
        // checked.
        activity.setJoinEnabled(s.isNotEmpty())
    }
}

class UserNameTextWatcher(private val activity: JoinMeetingActivity) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable) {
        // A shown join error is hidden as soon as the name is edited, as the meeting-id watcher
        // does for its field.
        activity.errorText.visibility = View.GONE
    }
}

class CaptchaTextWatcher(private val activity: JoinMeetingActivity) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable) {
        // The code is copied on every edit, so the activity holds the latest text for the retried
        // join.
        activity.captchaText = s.toString()
    }
}

/** Turning remember-me off forgets the remembered guest name. */
class RememberMeCheckedListener(private val activity: JoinMeetingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // Switching on stores nothing here; only switching off clears the remembered user.
        if (!checked) activity.userPrefs.clearRememberedUser()
    }
}

/** "Turn off my video" is kept as the video setting for the next join. */
class TurnOffVideoCheckedListener(private val activity: JoinMeetingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // The stored flag is the inverse of the switch: checked means video disabled. The audio
        // listener below inverts in the same way.
        activity.userPrefs.setVideoEnabled(!checked)
    }
}

/** "Don't connect audio" is kept as the audio setting for the next join. */
class DontConnectAudioCheckedListener(private val activity: JoinMeetingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        activity.userPrefs.setAudioEnabled(!checked)
    }
}

/** A tap on an option's row flips its switch. */
class RememberMeClickListener(private val activity: JoinMeetingActivity) : View.OnClickListener {
    /**
     * toggle() flips the switch, which fires its checked-change listener just as a tap on the
     * switch would.
     */
    override fun onClick(view: View) = activity.rememberMeSwitch.toggle()
}

class TurnOffVideoClickListener(private val activity: JoinMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.turnOffVideoSwitch.toggle()
}

class DontConnectAudioClickListener(private val activity: JoinMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.dontConnectAudioSwitch.toggle()
}

/** A snackbar's OK, which only closes it. */
object EmptyDialogClickListener : View.OnClickListener {
    /**
     * The body is empty because the snackbar closes itself when its action is tapped.
     */
    override fun onClick(view: View) {}
}

class UserNameFocusListener(private val activity: JoinMeetingActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Losing focus hides the keyboard; gaining focus does nothing.
        if (!hasFocus) HelperUtility.hideKeyboard(view)
    }
}

/** Done on the keyboard joins. */
class UserNameEditorActionListener(private val activity: JoinMeetingActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Other IME actions return false, so the default handling applies.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        // performClick runs the Join button's own click listener, so the keyboard and the button
        // share one path.
        activity.joinButton.performClick()
        return true
    }
}

/** A link pasted while a meeting id is asked for switches to joining by link. */
class MeetingLinkCutCopyPasteListener(private val activity: JoinMeetingActivity) : CutCopyPasteEditText.OnCutCopyPasteListener {
    override fun onCut() {}
    override fun onCopy() {}
    override fun onPaste() {
        // An empty clipboard ends here. Only the first item is read, coerced to text and trimmed.
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip ?: return
        val text = clip.getItemAt(0).coerceToText(activity).toString().trim()
        // The check applies only in meeting-id mode and only to text starting with "http", which
        // also matches "https". Otherwise the paste stays as the edit text handled it.
        if (activity.isMeetingIdMode && text.startsWith("http")) {
            // The toggle is clicked first so that, once isMeetingIdMode is off, the mask watcher
            // leaves the pasted link as it is.
            activity.personalLinkToggle.performClick()
            activity.meetingLinkEditText.setText(text)
        }
    }
}

/** OK on the rationale asks for the call permissions again. */
class PermissionRationaleListener(private val activity: JoinMeetingActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The request code 200 comes back to the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, HelperUtility.PERMISSIONS, 200)
    }
}

class ShowProgressRunnable(private val activity: JoinMeetingActivity) : Runnable {
    override fun run() {
        // The dialog is kept on the activity so the observers' dismissProgress calls can close it.
        activity.progressDialog = ProgressAnimDialog.show(activity, activity.getString(R.string.joining_meeting), false, activity)
    }
}

class ShowKeyboardRunnable(private val inputMethodManager: InputMethodManager) : Runnable {
    override fun run() {
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }
}

/** The joiner has to wait: the waiting room, with what it shows and needs to go on asking. */
class MeetingStateObserver(private val activity: JoinMeetingActivity) : Observer<RoomDetailsResponse> {
    override fun onChanged(room: RoomDetailsResponse) {
        // Every observer that ends a request dismisses the progress dialog first.
        activity.dismissProgress()
        // With no room details, no waiting room is opened, although the progress dialog is already
        // gone.
        val details = room.roomDetails ?: return
        // The link hash goes as "hash" and the response's meetingId as "extension". The audio and
        // video flags are inverted from the switches, matching what the checked listeners store.
        activity.startActivity(Intent(activity, WaitingRoomActivity::class.java)
            .putExtra("userId", activity.currentUserId).putExtra("hash", activity.meetingId)
            .putExtra("extension", room.meetingId).putExtra("userName", activity.displayName)
            .putExtra("pin", activity.meetingPin).putExtra("topic", details.topic)
            .putExtra("isWaitingRoom", details.isWaitingRoom).putExtra("isWaitToJoinHost", details.isWaitToJoinHost)
            .putExtra("isWebinar", details.isWebinar).putExtra("scheduledStartTime", details.startTime)
            .putExtra("isAudioEnabled", !activity.dontConnectAudioSwitch.isChecked)
            .putExtra("isVideoEnabled", !activity.turnOffVideoSwitch.isChecked).putExtra("isFromJoinMeeting", true))
    }
}

class JoinErrorObserver(private val activity: JoinMeetingActivity) : Observer<String> {
    override fun onChanged(message: String) {
        activity.dismissProgress()
        // The message stays visible until a text watcher hides it on the next edit.
        activity.errorText.text = message
        activity.errorText.visibility = View.VISIBLE
    }
}

class ViewStateObserver(private val activity: JoinMeetingActivity) : Observer<Boolean> {
    override fun onChanged(enabled: Boolean) = activity.setJoinEnabled(enabled)
}

class ToastStateObserver(private val activity: JoinMeetingActivity) : Observer<String> {
    override fun onChanged(message: String) = MessageUtils.showMessage(activity, message)
}

/** The captcha was solved: the join is sent again with it. */
class JoinStateObserver(private val activity: JoinMeetingActivity) : Observer<Boolean> {
    override fun onChanged(solved: Boolean) {
        // A false value does nothing. The retry sends the activity's filteredMeetingId, not the
        // masked text.
        if (!solved) return
        activity.captchaLayout.visibility = View.GONE
        activity.joinWithMeetingId(activity.filteredMeetingId)
    }
}

/** The backend asks for a captcha: its picture is shown to be typed. */
class CaptchaStateObserver(private val activity: JoinMeetingActivity) : Observer<JsonObject> {
    override fun onChanged(captcha: JsonObject) {
        activity.dismissProgress()
        // captchaId is kept for the retry. The image is Base64 and is decoded to a bitmap; bytes
        // that are not an image give a null bitmap, which clears the view.
        activity.captchaId = captcha.get("captchaId").asString
        val image = Base64.decode(captcha.get("image").asString, Base64.DEFAULT)
        activity.captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
        // Clearing the field also fires CaptchaTextWatcher, so the activity's captchaText resets
        // to an empty string for the new captcha.
        activity.captchaCodeEditText.setText("")
        activity.captchaLayout.visibility = View.VISIBLE
    }
}

/** The joiner may go in: the call starts (a guest in a signed-in-only room goes to sign in). */
class JoinResultObserver(
    private val activity: JoinMeetingActivity,
    private val meetingId: String?,
    private val pin: String?,
    private val meetingUrl: String?
) : Observer<RoomDetailsResponse> {
    override fun onChanged(room: RoomDetailsResponse) {
        activity.dismissProgress()
        // An empty auth token marks a guest, and launchConference receives that as its second
        // argument.
        activity.launchConference(room, activity.userPrefs.authToken.isEmpty())
    }
}
