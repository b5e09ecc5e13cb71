/*
 * Edits the personal meeting settings: a set of on/off switches plus a five-character room PIN,
 * seeded from stored values in onCreate. onCreate starts two background fetches, binds the views,
 * and attaches the click and checked listeners only after the initial switch states are set, so
 * setup does not itself light the save button. Switch changes go through CheckedChangeListener by
 * an integer index, and most of them call enableSaveButton. Save sends the settings JSON through
 * UpdateSettingsCall, then checks the PIN and calls updatePin. On success updatePin stores the
 * PIN, signals ChatBadgeBus and closes the screen; failures go to handleError.
 */
package org.galsavik.meet.dashboard.view.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.core.shared.dashboard.view.activity.ConnectionInfoConsumer
import app.core.shared.dashboard.view.activity.ContactSyncConsumer
import app.core.shared.dashboard.view.activity.GuestAccessClickListener
import app.core.shared.dashboard.view.activity.OrganizationOnlyClickListener
import app.core.shared.dashboard.view.activity.PinEditorActionListener
import app.core.shared.dashboard.view.activity.PinTextWatcher
import app.core.shared.dashboard.view.activity.SettingsUpdateConsumer
import app.core.shared.network.RoomPinResponseMapper
import app.core.shared.network.SettingsResponseMapper
import app.core.shared.network.UpdateRoomPinCall
import app.core.shared.network.UpdateSettingsCall
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.main.core.dashboard.ui.home.bus.ChatBadgeBus
import app.main.core.network.AnalyticsTracker
import app.main.core.network.ConnectionMapper
import app.main.core.network.ContactSyncMapper
import app.main.core.network.NetworkUtility
import extra.errors.handling.http.KeyboardUtils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.galsavik.meet.common.utilities.HelperUtility
import retrofit2.HttpException

import com.galsavik.rilconferences.R


import java.security.SecureRandom
import java.util.ArrayList
import java.util.concurrent.Callable

import kotlin.random.asKotlinRandom

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.json.JSONException
import org.json.JSONObject


/**
 * This Class is used to handle views on Edit Personal Meeting Screen
 */
class EditPersonalMeetingActivity : BaseDashboardActivity(), View.OnClickListener {
    private val TAG = "EditPersonalMeetingActivity"
    var preferences: UserPreferences? = null
    private var personalMeetingIdView: TextView? = null
    private var meetingPasswordSwitch: SwitchCompat? = null
    var hostVideoSwitch: SwitchCompat? = null
    var participantVideoSwitch: SwitchCompat? = null
    private var enableWaitingRoomSwitch: SwitchCompat? = null
    private var allowJoinBeforeSwitch: SwitchCompat? = null
    private var autoRecordSwitch: SwitchCompat? = null
    private var muteParticipantsSwitch: SwitchCompat? = null
    private var hardMuteParticipantsSwitch: SwitchCompat? = null
    private var meetingPasswordLayout: RelativeLayout? = null
    private var hostVideoLayout: RelativeLayout? = null
    private var participantVideoLayout: RelativeLayout? = null
    private var hostAudioLayout: RelativeLayout? = null
    private var participantAudioLayout: RelativeLayout? = null
    private var audioOptionsLayout: RelativeLayout? = null
    private var enableWaitingRoomLayout: RelativeLayout? = null
    private var allowJoinBeforeLayout: RelativeLayout? = null
    private var autoRecordLayout: RelativeLayout? = null
    /**
     * lateinit rather than nullable; both are assigned in onCreate before any listener that reads
     * them is attached.
     */
    lateinit var switchDontAllowGuestUser: SwitchCompat
    lateinit var switchAllowOrganizationOnly: SwitchCompat
    private var allowOnlyOrganizationLayout: ConstraintLayout? = null
    private var allowGuestLayout: ConstraintLayout? = null
    private var muteParticipantsLayout: ConstraintLayout? = null
    private var hardMuteParticipantsLayout: ConstraintLayout? = null
    /**
     * Created by updatePin only when none is showing, and closed by dismissProgressDialog either
     * on success or in handleError.
     */
    private var progressDialog: ProgressAnimDialog? = null
    private var allowFromOrganizationDescription: TextView? = null
    var pinEditText: EditText? = null
    private var refreshPinButton: ImageView? = null
    private var saveButton: TextView? = null
    private var passwordLayout: RelativeLayout? = null
    private var divider: View? = null
    /**
     * The PIN that setPasswordSectionVisible(true) writes back into the field. It is set from the
     * stored room PIN in onCreate or by generatePassword, and typing does not change it, so hiding
     * and showing the section brings back the last stored or generated value rather than typed
     * text.
     */
    private var savedPassword: String? = null


    override fun getLayoutResId(): Int {
        return R.layout.fragment_edit_personal_meeting
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait; when the isTablet resource is true the orientation is
        // left as it is.
        if (!resources.getBoolean(R.bool.isTablet)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        preferences = UserPreferences(this)
        val networkUtility = NetworkUtility.getInstance(this)
        // Runs getConnections on the io scheduler, maps it with ConnectionMapper and hands the
        // result to ConnectionInfoConsumer on the main thread; the contact-sync fetch below
        // follows the same pattern, and neither blocks the rest of onCreate.
        Observable.fromCallable(Callable(networkUtility.apiService::getConnections))
            .map(ConnectionMapper.INSTANCE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConnectionInfoConsumer(this))

        val contactNetworkUtility = NetworkUtility.getInstance(this)
        Observable.fromCallable(Callable(contactNetworkUtility.apiService::getContactSync))
            .map(ContactSyncMapper.INSTANCE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ContactSyncConsumer(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        saveButton = findViewById(R.id.tv_save)
        personalMeetingIdView = findViewById(R.id.personalMeetingIDValue)
        val telephoneAndDeviceTextView = findViewById<TextView>(R.id.telephoneAndDeviceTextView)
        meetingPasswordSwitch = findViewById(R.id.meetingPasswordSwitch)
        hostVideoSwitch = findViewById(R.id.hostVideoSwitch)
        participantVideoSwitch = findViewById(R.id.participantVideoSwitch)
        // The video switches start from the values read through pre, the same values listeners 3
        // and 4 compare against before enabling save.
        hostVideoSwitch!!.isChecked = pre.isHostVideoEnabled()
        participantVideoSwitch!!.isChecked = pre.isParticipantVideoEnabled()
        enableWaitingRoomSwitch = findViewById(R.id.enableWaitingRoomSwitch)
        allowJoinBeforeSwitch = findViewById(R.id.allowJoinBeforeSwitch)
        autoRecordSwitch = findViewById(R.id.autoRecordMeetingSwitch)
        muteParticipantsSwitch = findViewById(R.id.switch_mute_participants_on_entry)
        hardMuteParticipantsSwitch = findViewById(R.id.switch_hard_mute_participants_on_entry)

        meetingPasswordLayout = findViewById(R.id.meetingPasswordRLayout)
        hostVideoLayout = findViewById(R.id.hostVideoLayout)
        participantVideoLayout = findViewById(R.id.participantVideoLayout)
        hostAudioLayout = findViewById(R.id.hostAudioLayout)
        participantAudioLayout = findViewById(R.id.participantAudioLayout)
        audioOptionsLayout = findViewById(R.id.audioOptionsLayout)
        enableWaitingRoomLayout = findViewById(R.id.enableWaitingRoomLayout)
        allowJoinBeforeLayout = findViewById(R.id.allowJoinBeforeLayout)
        autoRecordLayout = findViewById(R.id.autoRecordMeetingLayout)
        switchDontAllowGuestUser = findViewById(R.id.dont_allow_guest_switch)
        switchAllowOrganizationOnly = findViewById(R.id.allow_organization_switch)
        allowOnlyOrganizationLayout = findViewById(R.id.allow_only_organization_layout)
        allowGuestLayout = findViewById(R.id.allow_guest_Layout)
        muteParticipantsLayout = findViewById(R.id.mute_participants_on_entry_layout)
        hardMuteParticipantsLayout = findViewById(R.id.hard_mute_participants_on_entry_layout)
        pinEditText = findViewById(R.id.PINnumber)
        pinEditText?.clearFocus()
        allowFromOrganizationDescription = findViewById(R.id.allow_from_organization_description)
        refreshPinButton = findViewById(R.id.refresh_pin)
        passwordLayout = findViewById(R.id.PasswordLayout)
        divider = findViewById(R.id.view4)
        allowOnlyOrganizationLayout?.setOnClickListener(OrganizationOnlyClickListener(this))
        allowGuestLayout?.setOnClickListener(GuestAccessClickListener(this))

        // With no stored room PIN a fresh one is generated, which also enables the save button;
        // otherwise the stored PIN becomes savedPassword and fills the field.
        if (TextUtils.isEmpty(pre!!.getRoomPin())) {
            generatePassword()
        } else {
            savedPassword = pre!!.getRoomPin()
            pinEditText!!.setText(pre!!.getRoomPin())
        }
        // Opens the password section and writes savedPassword into the field, so it holds either
        // the stored or the generated PIN.
        setPasswordSectionVisible(true)

        // The organization-only option and its description are shown only to corporate users.
        if (pre.isCorporateUser()) {
            allowOnlyOrganizationLayout?.visibility = View.VISIBLE
            allowFromOrganizationDescription?.visibility = View.VISIBLE
        } else {
            allowOnlyOrganizationLayout?.visibility = View.GONE
            allowFromOrganizationDescription?.visibility = View.GONE
        }

        pinEditText!!.setOnEditorActionListener(PinEditorActionListener(this))
        pinEditText!!.addTextChangedListener(PinTextWatcher(this))

        AnalyticsTracker.getInstance().trackScreen("Edit PMI")
        personalMeetingIdView!!.text =
            HelperUtility.formatMeetingId(preferences!!.getPersonalMeetingId(), ' ')

        refreshPinButton!!.setOnClickListener(this)
        saveButton!!.setOnClickListener(this)

        findViewById<ImageView>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }

        // Set before the checked listeners are attached below, so this does not fire listener 2.
        meetingPasswordSwitch!!.isChecked = true

        // The index picks the branch in CheckedChangeListener: 0 mute on entry, 1 hard mute, 2
        // password, 3 host video, 4 participant video, 5 waiting room, 6 join before host, 7 guest
        // block, 8 organization only, 9 auto record.
        meetingPasswordSwitch?.setOnCheckedChangeListener(CheckedChangeListener(2, this))
        hostVideoSwitch?.setOnCheckedChangeListener(CheckedChangeListener(3, this))
        participantVideoSwitch?.setOnCheckedChangeListener(CheckedChangeListener(4, this))
        enableWaitingRoomSwitch?.setOnCheckedChangeListener(CheckedChangeListener(5, this))
        allowJoinBeforeSwitch?.setOnCheckedChangeListener(CheckedChangeListener(6, this))
        switchDontAllowGuestUser.setOnCheckedChangeListener(CheckedChangeListener(7, this))
        switchAllowOrganizationOnly.setOnCheckedChangeListener(CheckedChangeListener(8, this))
        autoRecordSwitch?.setOnCheckedChangeListener(CheckedChangeListener(9, this))
        muteParticipantsSwitch?.setOnCheckedChangeListener(CheckedChangeListener(0, this))
        hardMuteParticipantsSwitch?.setOnCheckedChangeListener(CheckedChangeListener(1, this))
        audioOptionsLayout?.setOnClickListener {
            showMessage(getString(R.string.coming_soon))

        }
        // Flipping the switch here also fires listener 2, so the password section follows the new
        // switch state.
        meetingPasswordLayout?.setOnClickListener {
            meetingPasswordSwitch!!.isChecked = !meetingPasswordSwitch!!.isChecked
            setPasswordSectionVisible(meetingPasswordSwitch!!.isChecked)
            enableSaveButton()
        }
        hostVideoLayout?.setOnClickListener {
            hostVideoSwitch!!.isChecked = !hostVideoSwitch!!.isChecked
            enableSaveButton()
        }

        participantVideoLayout?.setOnClickListener {
            participantVideoSwitch!!.isChecked = !participantVideoSwitch!!.isChecked
            enableSaveButton()
        }

        // Host audio cannot be edited: the row only shows the coming-soon message and keeps its
        // switch off, and the save request always sends hostAudio as true.
        hostAudioLayout?.setOnClickListener {
            showMessage(getString(R.string.coming_soon))
            findViewById<SwitchCompat>(R.id.hostAudioSwitch).isChecked = false

        }
        participantAudioLayout?.setOnClickListener {
            showMessage(getString(R.string.coming_soon))
        }
        enableWaitingRoomLayout?.setOnClickListener {
            enableWaitingRoomSwitch!!.isChecked = !enableWaitingRoomSwitch!!.isChecked
            enableSaveButton()
        }
        allowJoinBeforeLayout?.setOnClickListener {
            allowJoinBeforeSwitch!!.isChecked = !allowJoinBeforeSwitch!!.isChecked
            enableSaveButton()
        }
        // Auto record also stays off; listener 9 forces the switch back to false whenever it is
        // turned on.
        autoRecordLayout?.setOnClickListener {
            showMessage(getString(R.string.coming_soon))
            autoRecordSwitch!!.isChecked = false
        }

        // Mute on entry and hard mute exclude each other: turning one on turns the other off, both
        // in these row handlers and in listeners 0 and 1.
        muteParticipantsLayout?.setOnClickListener {
            muteParticipantsSwitch!!.isChecked = !muteParticipantsSwitch!!.isChecked
            if (muteParticipantsSwitch!!.isChecked) {
                hardMuteParticipantsSwitch!!.isChecked = false
            }
            enableSaveButton()
        }
        hardMuteParticipantsLayout?.setOnClickListener {
            hardMuteParticipantsSwitch!!.isChecked = !hardMuteParticipantsSwitch!!.isChecked
            if (hardMuteParticipantsSwitch!!.isChecked) {
                muteParticipantsSwitch!!.isChecked = false
            }
            enableSaveButton()
        }


        // On every change, shows the password error text while the field content fails
        // HelperUtility.isValidPin and hides it once it passes.
        pinEditText?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!HelperUtility.isValidPin(s.toString())) {
                    findViewById<TextView>(R.id.passwordErrorTextView)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.passwordErrorTextView)?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Builds a five-character PIN with at least one digit, one upper-case and one lower-case
     * letter, then shuffles the positions so those kinds are not in fixed places. The bounds 9, 24
     * and 23 equal the lengths of the three literal sets, and the last two characters come from
     * the 56-character PIN_CHARSET. Example: picks "4", "R", "m", then "x" and "8", shuffled to
     * something like "mR84x".
     */
    private fun generatePassword() {
        val pinChars = ArrayList<String>(PIN_LENGTH)
        val sb = StringBuilder()
        // chose first from digits
        pinChars.add("123456789"[pinRandom.nextInt(9)].toString())
        // chose second from upper case
        pinChars.add("ABCDEFGHJKLMNPQRSTUVWXYZ"[pinRandom.nextInt(24)].toString())
        // chose third from lower case
        pinChars.add("abcdefghjkmnpqrstuvwxyz"[pinRandom.nextInt(23)].toString())
        // next 2 from all
        for (i in 0..1) {
            pinChars.add(PIN_CHARSET[pinRandom.nextInt(PIN_CHARSET.length)].toString())
        }
        // shuffle the password
        pinChars.shuffle(pinRandom)
        for (c in pinChars) {
            sb.append(c)
        }
        val password = sb.toString()

        // A PIN equal to the stored room PIN is drawn again, so the field ends up with a PIN that
        // differs from the stored one.
        if (password == preferences!!.getRoomPin()) {
            generatePassword()
        } else {
            pinEditText!!.setText(password)
            // Puts the cursor after the last character.
            pinEditText!!.setSelection(password.length)
        }
        savedPassword = password

        // A newly generated PIN always counts as an unsaved change.
        enableSaveButton()
    }

    /**
     * Sends the PIN state. With pin null, org.json drops a key put with a null value, so the body
     * is just {"isPinEnabled":false}; with a PIN it is, for example,
     * {"isPinEnabled":true,"roomPIN":"mR84x"}.
     */
    @SuppressLint("CheckResult")
    private fun updatePin(isPinEnabled: Boolean, pin: String?) {

        // An empty PIN is rejected while the password switch is on, before any dialog is shown or
        // request is made.
        if (meetingPasswordSwitch!!.isChecked && TextUtils.isEmpty(pin)) {
            MessageUtils.showToast(this, getString(R.string.enter_pin))
            return
        }
        // Reuses a dialog that is already showing, so repeated saves do not stack dialogs.
        if (progressDialog == null || !progressDialog!!.isShowing)
            progressDialog = ProgressAnimDialog.show(this, getString(R.string.loading), false, null)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("isPinEnabled", isPinEnabled)
            jsonObject.put("roomPIN", pin)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val networkUtility = NetworkUtility.getInstance(this)
        val body =
            jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        Single.fromCallable(UpdateRoomPinCall(networkUtility, body))
            .map(RoomPinResponseMapper.INSTANCE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ roomPinEnable ->
                roomPinEnable.let { result ->

                    var roomPinValue: String? = ""
                    // The stored PIN follows the server's answer, not the value sent: a disabled
                    // PIN, or an enabled one that comes back empty, is stored as "".
                    if (result.isPinEnabled) {
                        roomPinValue = result.roomPin
                    }
                    if (!roomPinValue.isNullOrEmpty()) {
                        preferences!!.setRoomPin(roomPinValue)
                    } else {
                        preferences!!.setRoomPin("")
                    }
                    MessageUtils.showToast(this, getString(R.string.preference_update_success))
                    // Tells observers of meetingSettingsUpdated that the meeting settings changed.
                    ChatBadgeBus.getInstance().meetingSettingsUpdated.postValue(true)
                    // Must run before finish, because dismissProgressDialog does nothing once
                    // isFinishing is true.
                    dismissProgressDialog()
                    finish()
                    disableSaveButton()


                }
            }, { throwable ->
                handleError(this, throwable)
            })

    }

    /**
     * Handles only the save and refresh ids; both views were registered with this listener in
     * onCreate.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_save -> {

                // participantAudio is the inverse of the mute-on-entry switch, and hostAudio is
                // always true.
                val jsonObject = JSONObject()
                jsonObject.put("waitingRoom", enableWaitingRoomSwitch?.isChecked)
                jsonObject.put("joinBeforeHost", allowJoinBeforeSwitch?.isChecked)
                jsonObject.put("hostAudio", true)
                jsonObject.put("participantAudio", !muteParticipantsSwitch?.isChecked!!)
                jsonObject.put("participantHardAudioMute", hardMuteParticipantsSwitch?.isChecked)
                jsonObject.put("hostVideo", hostVideoSwitch?.isChecked)
                jsonObject.put("participantVideo", participantVideoSwitch?.isChecked)
                jsonObject.put("loggedInOnly", switchDontAllowGuestUser.isChecked)
                jsonObject.put("colleagueOnly", switchAllowOrganizationOnly.isChecked)

                val networkUtility = NetworkUtility.getInstance(this)
                val body = jsonObject.toString().toRequestBody(
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                )

                // The settings update and the PIN update below are separate requests; the PIN
                // request starts without waiting for this one, whose result goes to
                // SettingsUpdateConsumer.
                Observable.fromCallable(UpdateSettingsCall(networkUtility, body))
                    .map(SettingsResponseMapper.INSTANCE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SettingsUpdateConsumer(this))

                if (meetingPasswordSwitch!!.isChecked) {

                    val message = pinEditText!!.text.toString()

                    // The length check runs on a copy with outer whitespace and all spaces
                    // removed, so " ab12C" becomes "ab12C" of length 5; updatePin is given the
                    // field text as typed.
                    var validatedMessage = message.trim().replace(" ", "")
                    if (validatedMessage.length == PIN_LENGTH && HelperUtility.isValidPin(validatedMessage)) {

                        updatePin(true, pinEditText!!.text.toString())

                    } else {
                        // An invalid PIN stops only the PIN update; the settings request above has
                        // already been sent.
                        showFailureDialog(getString(R.string.invalid_password),getString(R.string.password_validation_message))
                    }
                } else {
                    // With the password switch off, the request carries isPinEnabled false and no
                    // PIN.
                    updatePin(false, null)
                }
            }

            R.id.refresh_pin -> {
                generatePassword()
            }
        }
    }

    /**
     * Builds a cancelable dialog from dialog_signup_failed, fills in the title and message, and
     * wires the OK text to close it through DismissClickListener.
     */
    private fun showFailureDialog(title: String, message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_signup_failed)
        val ltitle = dialog.findViewById<TextView>(R.id.signupFailText)
        val lMessage = dialog.findViewById<TextView>(R.id.MessageText)
        lMessage.text = message
        ltitle.text = title
        dialog.findViewById<TextView>(R.id.okText).setOnClickListener(DismissClickListener(dialog))
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * true checks the switch, shows the PIN area and divider and restores savedPassword; false
     * unchecks it, empties the field and hides both views. Setting the switch to the state it
     * already has does not fire its listener again, so the call from listener 2 does not loop.
     */
    private fun setPasswordSectionVisible(visibility: Boolean) {
        if (visibility) {
            meetingPasswordSwitch!!.isChecked = true
            passwordLayout!!.visibility = View.VISIBLE
            divider!!.visibility = View.VISIBLE
            pinEditText!!.setText(savedPassword)
        } else {
            meetingPasswordSwitch!!.isChecked = false
            pinEditText!!.setText("")
            passwordLayout!!.visibility = View.GONE
            divider!!.visibility = View.GONE
        }
    }

    /**
     * Full opacity plus clickable and enabled marks unsaved changes; disableSaveButton reverses
     * all three and sets half opacity.
     */
    fun enableSaveButton() {
        saveButton!!.alpha = 1.0f
        saveButton!!.isClickable = true
        saveButton!!.isEnabled = true
    }

    private fun disableSaveButton() {
        saveButton!!.alpha = 0.5f
        saveButton!!.isClickable = false
        saveButton!!.isEnabled = false
    }

    private fun dismissProgressDialog() {
        // Skipped once the activity is finishing.
        if (!isFinishing) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing)
                    progressDialog!!.dismiss()
            }
        }
    }

    private fun showMessage(message: String?) {
        MessageUtils.showMessageDialog(supportFragmentManager, message)
    }

    /**
     * Codes 400, 403, 412, 502 and 503 get their own handling; any other code is only logged. A
     * failure without an HTTP answer shows the no-connection message.
     */
    private fun handleError(activity: EditPersonalMeetingActivity, throwable: Throwable) {
        AppLogger.e(TAG, "error")
        activity.dismissProgressDialog()
        if (throwable is HttpException) {
            // A body that is empty or not JSON is only logged.
            try {
                when {
                    // The 400 body carries the text to show in its "errors" string; for example
                    // {"errors":"Bad PIN"} shows "Bad PIN".
                    throwable.code() == 400 -> {
                        val body = throwable.response()?.errorBody()?.string() ?: ""
                        val jsonObject = JSONObject(body)
                        val message = jsonObject.optString("errors")
                        MessageUtils.showToast(activity, message)
                    }
                    // A 403 is passed on to KeyboardUtils.handleForbidden together with the
                    // preferences.
                    throwable.code() == 403 -> {
                        KeyboardUtils.handleForbidden(
                            activity,
                            activity.preferences!!,
                            throwable
                        )
                    }
                    // The 412 body holds an "errors" array whose entries each have an "error"
                    // array. Only the first message of each entry is shown, one per line, so
                    // entries with messages "A" and "B" give "A\nB". With no "errors" array the
                    // toast is empty; an entry without an "error" array throws JSONException,
                    // which is logged.
                    throwable.code() == 412 -> {
                        val errorBody = throwable.response()?.errorBody()?.string() ?: ""
                        var message = ""
                        val errors = JSONObject(errorBody).optJSONArray("errors")
                        if (errors != null) {
                            for (i in 0 until errors.length()) {
                                val errorEntry = errors.getJSONObject(i)
                                val errorArray = errorEntry.getJSONArray("error")
                                if (i != 0) {
                                    message = "$message\n"
                                }
                                val firstError = errorArray.getJSONObject(0)
                                message += firstError.optString("message", "")
                            }
                        }
                        MessageUtils.showToast(activity, message)
                    }
                    // Both gateway-style codes show the same server-down message.
                    throwable.code() == 502 || throwable.code() == 503 -> {
                        val serverDown = activity.getString(R.string.server_down)
                        MessageUtils.showToast(activity, serverDown)
                    }
                    else -> {
                        AppLogger.log(TAG, "Error Code ${throwable.code()}")
                        AppLogger.log(TAG, "Error ${throwable.response()?.errorBody()}")
                    }
                }
            } catch (jsonError: JSONException) {
                AppLogger.log(TAG, "Error $jsonError")
            }
        } else {
            MessageUtils.showToast(activity, activity.getString(R.string.no_internet))
        }
    }

    /**
     * Dispatches on the index given in onCreate and casts target to the activity on every call.
     * Setting buttonView to isChecked again does not fire the listener, since the state is
     * unchanged.
     */
    class CheckedChangeListener(private val index: Int, private val target: Any) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val activity = target as EditPersonalMeetingActivity
            when (index) {
                1 -> {
                    buttonView.isChecked = isChecked
                    activity.enableSaveButton()
                    if (isChecked) {
                        activity.muteParticipantsSwitch!!.isChecked = false
                    }
                }
                // Video changes enable save only when the new state differs from the stored one;
                // switching back to the stored value leaves the button as it was.
                3 -> {
                    buttonView.isChecked = isChecked
                    if (buttonView.isChecked != activity.pre.isHostVideoEnabled()) {
                        activity.enableSaveButton()
                    }
                }
                0 -> {
                    buttonView.isChecked = isChecked
                    activity.enableSaveButton()
                    if (isChecked) {
                        activity.hardMuteParticipantsSwitch!!.isChecked = false
                    }
                }
                2 -> {
                    activity.setPasswordSectionVisible(isChecked)
                    activity.enableSaveButton()
                }
                // Turning auto record on only shows the coming-soon message. Forcing the switch to
                // false fires this branch again with false, which shows nothing.
                9 -> {
                    if (isChecked) activity.showMessage(activity.getString(R.string.coming_soon))
                    buttonView.isChecked = false
                }
                8 -> {
                    buttonView.isChecked = isChecked

                    activity.enableSaveButton()
                }
                7 -> {
                    buttonView.isChecked = isChecked

                    activity.enableSaveButton()
                }
                4 -> {
                    buttonView.isChecked = isChecked
                    if (buttonView.isChecked != activity.pre.isParticipantVideoEnabled()) {
                        activity.enableSaveButton()
                    }
                }
                // Join before host and waiting room exclude each other; index 5 does the same from
                // the other side.
                6 -> {
                    buttonView.isChecked = isChecked
                    if (isChecked)
                        activity.enableWaitingRoomSwitch?.isChecked = false
                    activity.enableSaveButton()
                }
                5 -> {
                    buttonView.isChecked = isChecked
                    if (isChecked)
                        activity.allowJoinBeforeSwitch?.isChecked = false
                    activity.enableSaveButton()
                }
            }
        }
    }

    companion object {
        /**
         * Matches the five characters generatePassword adds and the length onClick requires.
         */
        private const val PIN_LENGTH = 5 // length of password
        /**
         * 24 upper-case letters, 9 digits and 23 lower-case letters, 56 in all; these are the same
         * sets generatePassword uses for its first three picks.
         */
        private const val PIN_CHARSET = "ABCDEFGHJKLMNPQRSTUVWXYZ123456789abcdefghjkmnpqrstuvwxyz"
        // the meeting PIN is a secret, so it is drawn from a cryptographically strong source
        private val pinRandom = SecureRandom().asKotlinRandom()

    }

    /**
     * Closes the screen directly, with no check for unsaved changes.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Closes the dialog it was built with; showFailureDialog attaches it to the OK text.
     */
    class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }
}
