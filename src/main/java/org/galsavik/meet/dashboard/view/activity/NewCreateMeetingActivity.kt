/*
 * Drives a form for scheduling a new meeting or editing an existing one, then sends it to the
 * server and hands the result to MeetingInfoActivity. onCreate reads the intent extras, binds
 * every view, seeds invitees from a passed meeting and wires the listeners, and only then calls
 * initFormState, which fills the form either from MeetingDetails or from defaults built from the
 * current time. Results from the repeat screen, the invite fragment and the permission prompt come
 * back through onActivityResult, onInviteesSelected and onRequestPermissionsResult into shared
 * fields such as repeatOptionsJson, invitees and the calendar switch. The done button runs
 * onDoneClicked, which checks topic and times before submitMeeting builds the JSON payload and
 * calls create or update. A successful response syncs the device calendar and opens the meeting
 * info screen.
 */
package org.galsavik.meet.dashboard.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.base.picker.view.fragment.DatePickerFragment
import app.core.features.auth.ui.activity.AppBaseActivity
import app.core.shared.calendar.CalendarProvider
import org.galsavik.meet.schedule.model.Participants
import app.core.shared.dashboard.view.activity.InviteSelectionListener
import app.core.shared.dashboard.view.activity.TopicTextWatcher
import app.core.shared.dashboard.view.activity.invite.InviteParticipantsFragment
import app.core.shared.schedule.model.MeetingJoinResponse
import app.core.shared.schedule.view.dialog.TimePickerFragment
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.dashboard.ui.home.bus.MeetingRefreshBus
import app.main.core.network.AnalyticsTracker
import app.main.core.network.NetworkUtility
import extra.errors.handling.http.KeyboardUtils
import org.galsavik.meet.common.utilities.HelperUtility
import com.galsavik.rilconferences.R
import ext.ui.view.common.ViewHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.VideoConferenceRoomModel
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.schedule.model.MeetingJoin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Serves as the click listener for most rows and as the InviteSelectionListener whose
 * onInviteesSelected receives chosen invitees. Every lateinit view below is bound in onCreate
 * before initFormState reads it, so no method that touches them may run earlier.
 */
class NewCreateMeetingActivity : AppBaseActivity(), View.OnClickListener, InviteSelectionListener {


    /**
     * Taken from the EXTRA_UPDATE flag; it makes initFormState prefill from meetingDetails and
     * makes submitMeeting call update instead of create.
     */
    var isUpdateMode: Boolean = false
    /**
     * Read from EXTRA_UPDATE_PAYLOAD whether or not isUpdateMode is set; onResume re-checks the
     * calendar whenever it is non-null.
     */
    var meetingDetails: MeetingDetails? = null
    /**
     * When true, tapping the end time rebuilds endDateTime from the shown date and end-time text
     * before the picker opens.
     */
    var isDateEditable = false
    var isFromTimeSelected = false
    /**
     * When true, onDoneClicked rebuilds startDateTime and endDateTime from the selections or the
     * shown text, then lets adjustEndDate keep the end within a day after the start.
     */
    var isToTimeSet = false
    /**
     * Created on first use by findCachedViewById; maps a view id to the view found for it.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Keys are the ids that submitMeeting sends as participants, in insertion order. Values may be
     * Participants, GroupListModel or VideoConferenceRoomModel, the three types onInviteesSelected
     * checks. Null and empty both mean no invitees.
     */
    var invitees: LinkedHashMap<String, Any>? = null

    lateinit var hostVideoOnLayout: ConstraintLayout
    lateinit var participantVideoOnLayout: ConstraintLayout
    lateinit var hostAudioLayout: ConstraintLayout
    lateinit var participantAudioLayout: ConstraintLayout
    lateinit var enableWaitingRoomLayout: ConstraintLayout
    lateinit var enableWaitingRoomSwitch: SwitchCompat
    lateinit var allowJoinBeforeHostLayout: ConstraintLayout
    lateinit var allowJoinBeforeHostSwitch: SwitchCompat

    lateinit var automaticallyRecordMeetingLayout: ConstraintLayout
    lateinit var recordMeetingSwitch: SwitchCompat
    lateinit var muteParticipantsOnEntryLayout: ConstraintLayout
    lateinit var hardMuteParticipantsOnEntryLayout: ConstraintLayout
    lateinit var muteParticipantsOnEntrySwitch: SwitchCompat
    lateinit var hardMuteParticipantsOnEntrySwitch: SwitchCompat
    lateinit var addToCalendarLayout: ConstraintLayout
    lateinit var addToCalendarSwitch: SwitchCompat

    /**
     * Holds the create and update subscriptions so that onDestroy can clear them.
     */
    var compositeDisposable = CompositeDisposable()
    /**
     * Stays empty until repeat options are given at start, loaded from the meeting or returned by
     * the repeat screen. submitMeeting always sends it, even when empty.
     */
    var repeatOptionsJson = JSONObject()
    /**
     * Whether the calendar held this meeting's event when onResume last read it.
     */
    var calendarHasEvent = false

    lateinit var restrictedMeetingSwitch: SwitchCompat
    lateinit var dontAllowGuestSwitch: SwitchCompat

    lateinit var allowOrganizationOnlySwitch: SwitchCompat

    lateinit var repeatMeetingValueView: TextView
    lateinit var repeatMeetingNoteView: TextView
    lateinit var advanceOptionsView: View
    lateinit var advanceOptionsTextView: TextView
    lateinit var fragmentContainer: FrameLayout
    lateinit var inviteArrowView: ImageView
    lateinit var inviteTextView: TextView
    lateinit var editInviteListView: TextView
    lateinit var inviteParticipantLayout: ConstraintLayout
    lateinit var inviteOptionTextView: TextView
    lateinit var subjectEditText: EditText
    lateinit var dateTextView: TextView
    lateinit var dateLayout: ConstraintLayout
    lateinit var fromTextView: TextView
    lateinit var fromTimeLayout: ConstraintLayout
    lateinit var toTextView: TextView
    lateinit var toTimeLayout: ConstraintLayout
    lateinit var timeZoneTextView: TextView
    lateinit var timeZoneLayout: ConstraintLayout
    lateinit var repeatTextView: TextView
    lateinit var repeatLayout: ConstraintLayout
    lateinit var repeatMeetingLayout: ConstraintLayout
    lateinit var pmiLayout: ConstraintLayout
    lateinit var audioOptionTextView: TextView
    lateinit var hostVideoSwitch: SwitchCompat
    lateinit var participantVideoSwitch: SwitchCompat
    lateinit var hostAudioSwitch: SwitchCompat
    lateinit var participantAudioSwitch: SwitchCompat
    /**
     * Assigned only when submitMeeting shows it; dismissProgressDialog reads it, so that method
     * must not run before a submit.
     */
    lateinit var progressDialog: ProgressAnimDialog
    /**
     * Created in onCreate before initFormState, which already asks it whether an event exists.
     */
    lateinit var calendarProvider: CalendarProvider

    val logTag = NewCreateMeetingActivity::class.java.simpleName
    /**
     * Default length in minutes; setDefaultDateTime adds it to the current time to get the end.
     */
    val defaultDurationMinutes = 30
    /**
     * Start time in "yyyy-MM-dd HH:mm"; setDefaultDateTime or initFormState sets it, and
     * onDoneClicked and adjustEndDate parse it with that same pattern.
     */
    var startDateTime = ""
    /**
     * End time in the same pattern as startDateTime; adjustEndDate may move it by one day.
     */
    var endDateTime = ""
    /**
     * When not blank, handed to the date picker and the repeat screen in place of startDateTime.
     */
    var startDateSelection = ""
    var endDateSelection = ""
    /**
     * When not empty, onDoneClicked takes it as the start and the repeat screen receives it as the
     * chosen start time.
     */
    var startTimeSelection = ""
    /**
     * startDate and endDate are parsed from the string fields in onDoneClicked; submitMeeting
     * formats them into the payload, so they must be set before it runs.
     */
    var startDate: Date? = null
    var endDate: Date? = null
    /**
     * Set by onDoneClicked from the typed subject, or from its hint when the subject is blank.
     */
    var meetingTopic: String? = null
    /**
     * onCreate overwrites this with the REPEAT_VALUE extra, which is null when absent;
     * initFormState shows it only when not empty.
     */
    var repeatValue: String? = "Never"
    var repeatNote: String? = null
    /**
     * True when the OPTION extra equals the just_this_one string; it hides the repeat row.
     */
    var isOnlyThisOccurrence = false
    /**
     * Filled afresh by each submitMeeting with the invitee keys followed by the organiser's own
     * user id.
     */
    var participantsArray = JSONArray()


    /**
     * Builds the request from the switches and shared fields, then sends a create when
     * isUpdateMode is false or an update of meetingDetails' id otherwise. Both calls subscribe on
     * the io scheduler and deliver on the main thread, and both result branches dismiss the
     * progress dialog shown here. It expects onDoneClicked to have set startDate, endDate and
     * meetingTopic. Example: invitee keys "a" and "b" with organiser id "u" give participants
     * ["a","b","u"].
     */
    fun submitMeeting() {
        val title: String = if (!isUpdateMode) getString(R.string.creating_meeting) else getString(R.string.update_meeting_title)
        progressDialog = ProgressAnimDialog.show(this, title, false, null)


        // preparing the invite list
        participantsArray = JSONArray()
        if (invitees != null) {
            for (id in invitees!!.keys) {
                participantsArray.put(id)
            }
        }
        // the organiser joins the participants as well
        participantsArray.put(userPreferences.userId)
        // preparing the advanced options json
        val advancedOption = JSONObject()
        advancedOption.put("hostVideo", hostVideoSwitch.isChecked)
        advancedOption.put("participantVideo", participantVideoSwitch.isChecked)
        // hostAudio is sent as true whatever hostAudioSwitch shows; participantAudio is the
        // inverse of the mute-on-entry switch, so turning mute on sends false.
        advancedOption.put("hostAudio", true)
        advancedOption.put("participantAudio", !muteParticipantsOnEntrySwitch.isChecked)
        advancedOption.put("participantHardAudioMute", hardMuteParticipantsOnEntrySwitch.isChecked)
        advancedOption.put("waitingRoom", enableWaitingRoomSwitch.isChecked)
        advancedOption.put("joinBeforeHost", allowJoinBeforeHostSwitch.isChecked)
        advancedOption.put("isRestrictedMeeting", restrictedMeetingSwitch.isChecked)
        advancedOption.put("loggedInOnly", dontAllowGuestSwitch.isChecked)
        advancedOption.put("colleagueOnly", allowOrganizationOnlySwitch.isChecked)

        // preparing final object
        val payload = JSONObject()
        payload.put("topic", meetingTopic)
        payload.put("startTime", HelperUtility.formatDate(startDate))
        payload.put("endTime", HelperUtility.formatDate(endDate))
        // recur is fixed to false, and isDynamicRoom and isPinEnabled to true; repeat details
        // travel only in repeatOptions below.
        payload.put("recur", false)
        payload.put("participants", participantsArray)
        payload.put("isDynamicRoom", true)
        payload.put("description", "")
        payload.put("advancedOptions", advancedOption)
        payload.put("isPinEnabled", true)
        if (repeatOptionsJson.has("repeat")) { // check if user has selected repeat interval
            // repeat is present only when options came from the intent, the edited meeting or the
            // repeat screen. The zone added is the device default's short standard-time name, an
            // abbreviation rather than a zone id.
            repeatOptionsJson.put("timeZone", Calendar.getInstance().timeZone.getDisplayName(false, TimeZone.SHORT))
        }
        payload.put("repeatOptions", repeatOptionsJson)

        // These labels are taken now, before the call runs, so analytics reports the switches as
        // they were submitted even if they change while the request is pending.
        val hostVideo = if (hostVideoSwitch.isChecked) " On" else " Off"
        val partVideo = if (participantVideoSwitch.isChecked) " On" else " Off"
        val allowGuest = if (dontAllowGuestSwitch.isChecked) " On" else " Off"
        val waitroom = if (enableWaitingRoomSwitch.isChecked) " On" else " Off"
        val joinbefore = if (allowJoinBeforeHostSwitch.isChecked) " On" else " Off"
        val recordmeeting = if (recordMeetingSwitch.isChecked) " On" else " Off"
        val addtoCalendar = if (addToCalendarSwitch.isChecked) " On" else " Off"

        // Create Api Call Flow
        if (!isUpdateMode) {
            // On success the subject is cleared and the defaults reset before the calendar sync
            // and navigation; openMeetingInfo finishes this activity, yet the analytics call after
            // it still runs in the same callback.
            val saveDisposable = NetworkUtility.getInstance(this@NewCreateMeetingActivity)
                .createMeeting(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: MeetingJoinResponse? ->
                    subjectEditText.setText("")
                    // reset the pre-filled data
                    setDefaultDateTime()
                    dismissProgressDialog()
                    // syncCalendarEvent reads addToCalendarSwitch as it stands when the response
                    // arrives, not as it stood at submit.
                    syncCalendarEvent(response?.meetingJoin)
                    openMeetingInfo(response?.meetingJoin)
                    AnalyticsTracker.getInstance().trackEvent(
                        "Schedule Meeting ",
                        "Schedule Meeting ",
                        "success",
                        "app_event",
                        "/api/meeting",
                        "",
                        hostVideo, getString(R.string.sm_host_video_on),
                        partVideo, getString(R.string.sm_participants_video_on),
                        allowGuest, getString(R.string.sm_dont_allow_guest_users),
                        waitroom, getString(R.string.sm_enable_waiting_room),
                        joinbefore, getString(R.string.sm_allow_join_before_host),
                        recordmeeting, getString(R.string.sm_automatically_record_meeting),
                        addtoCalendar, getString(R.string.sm_add_to_calendar)
                    )

                }, { error ->
                    dismissProgressDialog()
                    // handleCreateError shows text only for an HttpException; any other error,
                    // such as a network failure, ends with the dialog dismissed and the error
                    // event tracked.
                    handleCreateError(this, error)
                    AnalyticsTracker.getInstance().trackEvent(
                        "Schedule Meeting ",
                        "Schedule Meeting ",
                        "Error",
                        "app_exception",
                        "/api/meeting",
                        "",
                        hostVideo, getString(R.string.sm_host_video_on),
                        partVideo, getString(R.string.sm_participants_video_on),
                        allowGuest, getString(R.string.sm_dont_allow_guest_users),
                        waitroom, getString(R.string.sm_enable_waiting_room),
                        joinbefore, getString(R.string.sm_allow_join_before_host),
                        recordmeeting, getString(R.string.sm_automatically_record_meeting),
                        addtoCalendar, getString(R.string.sm_add_to_calendar)
                    )
                })

            // Added so that onDestroy can clear it; after that neither callback runs.
            compositeDisposable.add(saveDisposable)
        } else {
            // The update call returns a bare MeetingJoin rather than a MeetingJoinResponse, and
            // unlike create it does not reset the form before navigating.
            val saveDisposable = NetworkUtility.getInstance(this)
                .updateMeeting(meetingDetails?.meetingId, payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: MeetingJoin? ->
                    dismissProgressDialog()
                    syncCalendarEvent(response)
                    openMeetingInfo(response)

                    AnalyticsTracker.getInstance().trackEvent(
                        "Edit Meeting", "Edit Meeting",
                        "success",
                        "app_event",
                        "/api/meeting/meetingDetails/" + meetingDetails?.meetingId,
                        "",
                        hostVideo, getString(R.string.sm_host_video_on),
                        partVideo, getString(R.string.sm_participants_video_on),
                        allowGuest, getString(R.string.sm_dont_allow_guest_users),
                        waitroom, getString(R.string.sm_enable_waiting_room),
                        joinbefore, getString(R.string.sm_allow_join_before_host),
                        recordmeeting, getString(R.string.sm_automatically_record_meeting),
                        addtoCalendar, getString(R.string.sm_add_to_calendar)
                    )
                }, { error ->
                    dismissProgressDialog()
                    handleCreateError(this, error)
                    AnalyticsTracker.getInstance().trackEvent(
                        "Edit Meeting", "Edit Meeting",
                        "Error",
                        "app_exception",
                        "/api/meeting/meetingDetails/" + meetingDetails?.meetingId,
                        "",
                        hostVideo, getString(R.string.sm_host_video_on),
                        partVideo, getString(R.string.sm_participants_video_on),
                        allowGuest, getString(R.string.sm_dont_allow_guest_users),
                        waitroom, getString(R.string.sm_enable_waiting_room),
                        joinbefore, getString(R.string.sm_allow_join_before_host),
                        recordmeeting, getString(R.string.sm_automatically_record_meeting),
                        addtoCalendar, getString(R.string.sm_add_to_calendar)
                    )
                })

            compositeDisposable.add(saveDisposable)
        }
    }


    /**
     * Dismisses only while showing, and skips the call when the dialog's base context is an
     * Activity that is finishing or destroyed, since dismissing a dialog whose window belongs to a
     * torn-down activity can throw.
     */
    fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            // The dialog's context is cast to ContextWrapper, so the dialog must be created on
            // one.
            val baseContext = (progressDialog.context as ContextWrapper).baseContext
            if (baseContext is Activity) {
                if (baseContext.isFinishing || baseContext.isDestroyed) {
                    return
                }
            }
            progressDialog.dismiss()
        }
    }

    /**
     * Fills the form once, after onCreate has bound every view and set the switch listeners, so
     * each isChecked write here fires those listeners. Update mode copies meetingDetails into the
     * text fields, switches and repeatOptionsJson; create mode sets the subject hint, repeat text
     * and time defaults. Both end by attaching the calendar switch listener.
     */
    fun initFormState() {
        // restrition setting based on user type
        val isPreUserType = userPreferences.isCorporateUser
        // Corporate users see the organization-only row and its description; others have both
        // gone. The row is looked up with !!, so its id must exist in the layout.
        if (isPreUserType) {
            findCachedViewById<ConstraintLayout>(R.id.allow_only_organization_layout)!!.visibility =
                View.VISIBLE
            findCachedViewById<TextView>(R.id.allow_from_organization_desc)?.visibility =
                View.VISIBLE
        } else {
            findCachedViewById<ConstraintLayout>(R.id.allow_only_organization_layout)!!.visibility =
                View.GONE
            findCachedViewById<TextView>(R.id.allow_from_organization_desc)?.visibility = View.GONE
        }


        if (isUpdateMode) {

            val titleView: TextView = findCachedViewById(R.id.titleText)!!
            titleView.text = getString(R.string.edit_meeting)
            // Puts the cursor after the loaded topic.
            subjectEditText.setText(meetingDetails?.topic)
            subjectEditText.setSelection(meetingDetails?.topic.toString().length)

            // Server times are shown as dd/MM/yyyy and upper-cased hh:mm a, for example "09:30
            // AM", and copied into startDateTime and endDateTime in "yyyy-MM-dd HH:mm" for later
            // parsing.
            dateTextView.text = HelperUtility.getCurrentTime(meetingDetails?.startTime, "dd/MM/yyyy")

            fromTextView.text = HelperUtility.getCurrentTime(meetingDetails?.startTime, "hh:mm a").uppercase(Locale.ENGLISH)

            toTextView.text = HelperUtility.getCurrentTime(meetingDetails?.endTime, "hh:mm a").uppercase(Locale.ENGLISH)


            startDateTime = HelperUtility.getCurrentTime(meetingDetails?.startTime, "yyyy-MM-dd HH:mm")
            endDateTime = HelperUtility.getCurrentTime(meetingDetails?.endTime, "yyyy-MM-dd HH:mm")

            // The pattern expects milliseconds and a literal Z; a value in another shape throws
            // ParseException out of initFormState. Z is matched as plain text, so the formatter's
            // default zone applies.
            val meetingStart = parseDate(meetingDetails?.startTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val meetingEnd = parseDate(meetingDetails?.endTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")


            val durationMillis = meetingEnd.time - meetingStart.time

            TimeUnit.MILLISECONDS.toMinutes(durationMillis)

            // Parsing Meeting Options:
            if (meetingDetails!!.advancedOptions != null) {
                // Mute is stored inverted from participantAudio. Because the mute listeners are
                // already attached, setting hard mute on after mute on clears mute again:
                // participantAudio false with participantHardAudioMute true ends with mute off and
                // hard mute on.
                hostVideoSwitch.isChecked = meetingDetails?.advancedOptions!!.hostVideo
                participantVideoSwitch.isChecked = meetingDetails?.advancedOptions!!.participantVideo
                allowOrganizationOnlySwitch.isChecked = meetingDetails?.advancedOptions!!.colleagueOnly
                restrictedMeetingSwitch.isChecked = meetingDetails?.advancedOptions!!.isRestrictedMeeting
                dontAllowGuestSwitch.isChecked = meetingDetails?.advancedOptions!!.loggedInOnly
                allowJoinBeforeHostSwitch.isChecked = meetingDetails?.advancedOptions!!.joinBeforeHost
                enableWaitingRoomSwitch.isChecked = meetingDetails?.advancedOptions!!.waitingRoom
                muteParticipantsOnEntrySwitch.isChecked = !meetingDetails?.advancedOptions!!.participantAudio
                hardMuteParticipantsOnEntrySwitch.isChecked = meetingDetails?.advancedOptions!!.participantHardAudioMute
            }

            // Parsing Repeat Options:

            meetingDetails?.repeatOptions?.let { repeatOptions ->
                repeatOptionsJson.put("dateInMonth", repeatOptions.dateInMonth)
                // A null or empty day list becomes seven zeros and a null or empty week list
                // becomes five zeros, so both keys hold full arrays when the repeat screen reads
                // them.
                repeatOptionsJson.put(
                    "daysOfWeek",
                    if (!repeatOptions.daysOfWeek.isNullOrEmpty()) JSONArray(repeatOptions.daysOfWeek)
                    else JSONArray(arrayOf(0, 0, 0, 0, 0, 0, 0))
                )
                repeatOptionsJson.put("endDate", repeatOptions.endDate)
                repeatOptionsJson.put("repeat", repeatOptions.repeat)
                repeatOptionsJson.put("repeatUntill", repeatOptions.repeatUntill)
                repeatOptionsJson.put(
                    "weeksInMonth",
                    if (!repeatOptions.weeksInMonth.isNullOrEmpty()) JSONArray(repeatOptions.weeksInMonth)
                    else JSONArray(arrayOf(0, 0, 0, 0, 0))
                )

                // Several spellings map to each label; any other value leaves the label as the
                // layout set it.
                when (meetingDetails?.repeatOptions?.repeat) {
                    "none", "Never", "never" -> repeatMeetingValueView.text = getString(R.string.never)
                    "Daily", "daily" -> repeatMeetingValueView.text = getString(R.string.daily)
                    "Weekly", "weekly" -> repeatMeetingValueView.text = getString(R.string.weekly)
                    "Monthly", "monthly" -> repeatMeetingValueView.text =
                        getString(R.string.monthly)
                }
            }

            // The switch mirrors whether the calendar already holds this meeting's event; without
            // both calendar permissions it keeps its layout state.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
            ) {
                addToCalendarSwitch.isChecked = calendarProvider.hasEvent(meetingDetails?.meetingId)
            }

        } else {
            // With both names present the hint uses first and last name; with an empty last name
            // it uses the first name only; with a last name but an empty first name it uses the
            // text without a name. Names are trimmed.
            val subjectPrefixTextFirstPart =
                if (userPreferences.name.isNotEmpty() && userPreferences.lastName
                        .isNotEmpty()
                ) getString(
                    R.string.schedule_meeting_subject,
                    userPreferences.name.trim(),
                    userPreferences.lastName.trim()
                ) else if (userPreferences.lastName.isEmpty()) getString(
                    R.string.schedule_meeting_subject_only_first_name,
                    userPreferences.name.trim()
                ) else getString(
                    R.string.schedule_meeting_subject_without_name
                )
            // onDoneClicked sends this hint as the topic when the subject is left blank.
            subjectEditText.hint = subjectPrefixTextFirstPart

            // Setting the repeat data
            if (!repeatValue.isNullOrEmpty()) repeatMeetingValueView.text = repeatValue
            // The note row is hidden when no REPEAT_TEXT was passed.
            if (repeatNote.isNullOrEmpty()) repeatMeetingNoteView.visibility =
                View.GONE
            else repeatMeetingNoteView.text = repeatNote
            // Sets the date, from and to texts along with startDateTime and endDateTime.
            setDefaultDateTime()
            // New meetings default to adding a calendar event when both permissions are already
            // held.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
            ) {
                addToCalendarSwitch.isChecked = true
            }
        }
        // Attached only after the initial values above, so those programmatic checks request
        // nothing; from now on any turn to checked, by the user or by code, on Android M or later
        // calls requestCalendarPermission.
        addToCalendarSwitch.setOnCheckedChangeListener { _, isChecked ->
            HelperUtility.hideKeyboard(window.decorView)
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCalendarPermission()
            }
        }

    }

    /**
     * Views must be bound before invitees are seeded, because onInviteesSelected writes to the
     * invite views, and every listener must be set before initFormState, which reads views and
     * fires listeners by setting switches.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are held in portrait; tablets keep free rotation.
        if(!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<ImageView>(R.id.back_button).setOnClickListener { finish() }
        // Done only starts validation in onDoneClicked; it never submits directly.
        findCachedViewById<TextView>(R.id.done_button)!!.setOnClickListener {
            onDoneClicked()
        }

        // Created before initFormState and onResume, which both query it.
        calendarProvider = CalendarProvider(this)

        // This visibility is overridden further down, where the row is also hidden for a
        // single-occurrence edit.
        if(userPreferences.isRepeatMeetingEnabled){
            findCachedViewById<ConstraintLayout>(R.id.cl_repeat_meeting)?.visibility = View.VISIBLE
        }else{
            findCachedViewById<ConstraintLayout>(R.id.cl_repeat_meeting)?.visibility = View.GONE
        }

        // A missing intent or extra leaves create mode.
        isUpdateMode = intent?.getBooleanExtra("EXTRA_UPDATE", false) ?: false
        meetingDetails = intent?.getParcelableExtra("EXTRA_UPDATE_PAYLOAD")

        // Both extras become null when absent, replacing the field defaults.
        repeatValue = intent?.getStringExtra("REPEAT_VALUE")
        repeatNote = intent?.getStringExtra("REPEAT_TEXT")
        if (intent?.getStringExtra("REPEAT_OBJECT") != null) {
            // The passed repeat object is kept; a repeat screen result replaces it
            repeatOptionsJson = JSONObject(intent?.getStringExtra("REPEAT_OBJECT") ?: "")
        }

        // OPTION is compared with the localized just_this_one string, so the caller must send that
        // same text.
        if (intent?.getStringExtra("OPTION") != null) {
            isOnlyThisOccurrence =
                getIntent().getStringExtra("OPTION") == getString(R.string.just_this_one)
        }

        subjectEditText = findViewById<EditText>(R.id.editText_subject)
        dateTextView = findViewById<TextView>(R.id.textView_startDate)
        dateLayout = findViewById<ConstraintLayout>(R.id.cl_fromDate)
        fromTextView = findViewById<TextView>(R.id.textView_From)
        fromTimeLayout = findViewById<ConstraintLayout>(R.id.cl_fromTime)
        toTextView = findViewById<TextView>(R.id.textView_To)
        toTimeLayout = findViewById<ConstraintLayout>(R.id.cl_toTime)
        repeatMeetingLayout = findViewById<ConstraintLayout>(R.id.cl_repeat_meeting)
        timeZoneTextView = findViewById<TextView>(R.id.textView_Time_Zone)
        timeZoneLayout = findViewById<ConstraintLayout>(R.id.constraintLayoutTimeZone)
        repeatTextView = findViewById<TextView>(R.id.textView_Repeat)
        repeatLayout = findViewById<ConstraintLayout>(R.id.constraintLayoutRepeat)
        pmiLayout = findViewById(R.id.constraintLayoutPMI)
        advanceOptionsTextView = findViewById<TextView>(R.id.advanceOptionTextView)
        repeatMeetingValueView = findViewById<TextView>(R.id.textView_repeat_meeting_value)
        repeatMeetingNoteView = findViewById<TextView>(R.id.textView_repeat_meeting_note)
         hostVideoOnLayout = findViewById<ConstraintLayout>(R.id.hostVideoOnLayout)
         hostVideoSwitch = findViewById<SwitchCompat>(R.id.switch_host_video_on)
         participantVideoOnLayout =
            findViewById<ConstraintLayout>(R.id.participantVideoOnLayout)
         participantVideoSwitch =
            findViewById<SwitchCompat>(R.id.switch_participate_video_on)
         hostAudioLayout = findViewById<ConstraintLayout>(R.id.hostAudioOnLayout)
         hostAudioSwitch = findViewById<SwitchCompat>(R.id.switch_host_audio_on)
         participantAudioLayout =
            findViewById<ConstraintLayout>(R.id.participantAudioOnLayout)
         participantAudioSwitch =
            findViewById<SwitchCompat>(R.id.switch_participate_audio_on)
        val audioOptionLayout: ConstraintLayout = findViewById(R.id.audioOptionLayout)
        enableWaitingRoomLayout = findViewById<ConstraintLayout>(R.id.enableWaitingRoomLayout)
        allowJoinBeforeHostLayout =
            findViewById<ConstraintLayout>(R.id.allowJoinRoomBeforeHostLayout)
        automaticallyRecordMeetingLayout = findViewById<ConstraintLayout>(R.id.recordMeetingLayout)
        muteParticipantsOnEntryLayout =
            findViewById<ConstraintLayout>(R.id.mute_participants_on_entry_layout)
        hardMuteParticipantsOnEntryLayout =
            findViewById<ConstraintLayout>(R.id.hard_mute_participants_on_entry_layout)
        addToCalendarLayout = findViewById<ConstraintLayout>(R.id.addToCalendarLayout)
         audioOptionTextView =
            findViewById<TextView>(R.id.textView_audio_option)

        enableWaitingRoomSwitch =
            findViewById<SwitchCompat>(R.id.switch_enable_waiting_room)
        allowJoinBeforeHostSwitch = findViewById<SwitchCompat>(
            R.id.switch_allow_join_before_host
        )
        recordMeetingSwitch = findViewById<SwitchCompat>(R.id.switch_record_meeting)
        muteParticipantsOnEntrySwitch = findViewById<SwitchCompat>(
            R.id.switch_mute_participants_on_entry
        )
        hardMuteParticipantsOnEntrySwitch = findViewById<SwitchCompat>(
            R.id.switch_hard_mute_participants_on_entry
        )
         advanceOptionsView =
            findViewById<View>(R.id.layout_advanced_options)
        addToCalendarSwitch = findViewById(R.id.switch_add_to_calendar)
        restrictedMeetingSwitch = findViewById(R.id.switch_restricted_meeting)
        dontAllowGuestSwitch = findViewById(R.id.dont_allow_guest_switch)
        allowOrganizationOnlySwitch = findViewById(R.id.allow_organization_switch)
        inviteOptionTextView = findViewById(R.id.inviteOption)
        inviteTextView = findViewById(R.id.editText_invite)
        editInviteListView = findViewById(R.id.edit_participant_list)
        //invite choose layout
        fragmentContainer = findViewById(R.id.fragment_container)
        inviteArrowView = findViewById(R.id.imageView_invite_arrow)
        inviteParticipantLayout = findViewById(R.id.invite_participant_layout)
        // Runs only when the invite feature flag is on. Each passed participant becomes a
        // Participants keyed by userId, or else by email, or else by phone number; one with empty
        // userId and empty email uses its phone number as name, email and key.
        if (UserPreferences.sharedPreferences.getBoolean("isInviteParticipantEnabled",false)){
            inviteParticipantLayout.visibility = View.VISIBLE
            val list = meetingDetails?.participants
            if(list?.isNotEmpty() == true) {
                val participants = meetingDetails!!.participants
                invitees = LinkedHashMap<String, Any>()
                for (i in participants!!.indices) {
                    val pObj = participants[i]
                    val inviteeModel = Participants()
                    // isPhone is true when userId is non-empty; such entries keep their name and
                    // userId, while the others fall back from email to phone number for both.
                    val isPhone = pObj.userId != ""
                    inviteeModel.name = if (isPhone) pObj.name else if (pObj.email != "") pObj.email else pObj.phoneNo
                    inviteeModel.email = if (pObj.email != "") pObj.email else pObj.phoneNo
                    inviteeModel.phoneNo = if (pObj.phoneNo != "") pObj.phoneNo else pObj.email
                    inviteeModel.userId = if (isPhone) pObj.userId else if (pObj.email != "") pObj.email else pObj.phoneNo
                    inviteeModel.lastName = pObj.lastName
                    // The organiser is left out because submitMeeting appends their id itself; a
                    // repeated key replaces the earlier value but keeps its first position.
                    if (userPreferences.userId != inviteeModel.userId) {
                        invitees!!.put(inviteeModel.userId, inviteeModel)
                    }
                }
                // Shows the seeded selection; the views it touches were bound above.
                onInviteesSelected(invitees)
            }
        }

        // Repeat is hidden when editing only one occurrence or when the repeat feature is off.
        if(isOnlyThisOccurrence || !userPreferences.isRepeatMeetingEnabled) repeatMeetingLayout.visibility = View.GONE
        else repeatMeetingLayout.visibility = View.VISIBLE


        //Restricted Meetings Option
        val restrictedMeeting = UserPreferences.sharedPreferences.getBoolean("restrictedMeetingEnabled",false) || userPreferences.isCorporateUser
        // The restricted row shows when its flag is on or the user is corporate; both lookups use
        // !!, so both ids must exist.
        if(restrictedMeeting){
            findCachedViewById<ConstraintLayout>(R.id.restricted_meeting_layout)!!.visibility = View.VISIBLE
            findCachedViewById<TextView>(R.id.restricted_meeting_desc)!!.visibility = View.VISIBLE
        }else{
            findCachedViewById<ConstraintLayout>(R.id.restricted_meeting_layout)!!.visibility = View.GONE
            findCachedViewById<TextView>(R.id.restricted_meeting_desc)!!.visibility = View.GONE

        }

        // The two mute switches exclude each other: checking one unchecks the other, while
        // unchecking returns early, so the cascade stops after one step.
        muteParticipantsOnEntrySwitch.setOnCheckedChangeListener{ _, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener
            hardMuteParticipantsOnEntrySwitch.isChecked = false
        }
        hardMuteParticipantsOnEntrySwitch.setOnCheckedChangeListener{ _, isChecked ->
            if (!isChecked) return@setOnCheckedChangeListener
            muteParticipantsOnEntrySwitch.isChecked = false
        }
        // Focus goes to the subject with the cursor at the start.
        subjectEditText.requestFocus()
        subjectEditText.setSelection(0)

        // Every row below is routed to onClick, which dispatches on the view id.
        dateTextView.setOnClickListener(this)
        dateLayout.setOnClickListener(this)
        fromTextView.setOnClickListener(this)
        toTextView.setOnClickListener(this)
        timeZoneTextView.setOnClickListener(this)
        repeatTextView.setOnClickListener(this)
        fromTimeLayout.setOnClickListener(this)
        toTimeLayout.setOnClickListener(this)
        repeatMeetingLayout.setOnClickListener(this)
        timeZoneLayout.setOnClickListener(this)
        repeatLayout.setOnClickListener(this)
        audioOptionTextView.setOnClickListener(this)
        pmiLayout.setOnClickListener(this)
        hostVideoOnLayout.setOnClickListener(this)
        participantVideoOnLayout.setOnClickListener(this)
        hostAudioLayout.setOnClickListener(this)
        participantAudioLayout.setOnClickListener(this)
        enableWaitingRoomLayout.setOnClickListener(this)
        allowJoinBeforeHostLayout.setOnClickListener(this)
        automaticallyRecordMeetingLayout.setOnClickListener(this)
        muteParticipantsOnEntryLayout.setOnClickListener(this)
        hardMuteParticipantsOnEntryLayout.setOnClickListener(this)
        addToCalendarLayout.setOnClickListener(this)
        findCachedViewById<ConstraintLayout>(R.id.restricted_meeting_layout)!!.setOnClickListener(this)
        findCachedViewById<ConstraintLayout>(R.id.allow_guest_Layout)!!.setOnClickListener(this)
        findCachedViewById<ConstraintLayout>(R.id.allow_only_organization_layout)!!.setOnClickListener(this)
        findCachedViewById<LinearLayout>(R.id.advancedOptionsLayout)!!.setOnClickListener(this)
        inviteTextView.setOnClickListener(this)
        editInviteListView.setOnClickListener(this)
        inviteArrowView.setOnClickListener(this)

        // These switches only hide the keyboard when turned on, including when initFormState turns
        // them on.
        recordMeetingSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        hostVideoSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        participantVideoSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        restrictedMeetingSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        dontAllowGuestSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        allowOrganizationOnlySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        enableWaitingRoomSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        allowJoinBeforeHostSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                HelperUtility.hideKeyboard(window.decorView)
            }
        }
        subjectEditText.addTextChangedListener(TopicTextWatcher(this))

        val textViewPMI = findCachedViewById<TextView>(R.id.textView_PMI)
        // The personal meeting id is shown grouped with a space as separator.
        textViewPMI!!.text = HelperUtility.formatMeetingId(userPreferences.personalMeetingId, ' ')
        // Runs last, once every view and listener is in place.
        initFormState()
        if (isUpdateMode) AnalyticsTracker.getInstance().trackScreen("Edit Meeting")
        else AnalyticsTracker.getInstance().trackScreen("Schedule Meeting")
    }

    /**
     * Resolves start and end, reads the topic, then checks in order: topic length, invitees for a
     * restricted meeting, start before end, under 24 hours, at least 5 minutes, start at least one
     * minute after the current minute, network. The first failing check shows its message and
     * stops; only when all pass does submitMeeting run. Any exception is tracked and printed
     * without a message to the user.
     */
    private fun onDoneClicked() {
        try {
            if (isToTimeSet) {
                // Explicit selections win; otherwise the shown date and time texts are read as
                // "dd/MM/yy hh:mm a" and rewritten as "yyyy-MM-dd HH:mm".
                startDateTime =
                    if (startTimeSelection.isNotEmpty()) startTimeSelection else
                        HelperUtility.getCurrentTime(
                            "${dateTextView.text} ${fromTextView.text}",
                            "dd/MM/yy hh:mm a",
                            "yyyy-MM-dd HH:mm"
                        )

                endDateTime =
                    if (endDateSelection.isNotEmpty()) endDateSelection else
                        HelperUtility.getCurrentTime(
                            "${dateTextView.text} ${toTextView.text}",
                            "dd/MM/yy hh:mm a",
                            "yyyy-MM-dd HH:mm"
                        )

                adjustEndDate()
            }

            // A parse failure here leaves startDate and endDate as they were; the same parse
            // repeated below then throws into the outer catch.
            try {
                val startDateTimeDate = parseDate(startDateTime, "yyyy-MM-dd HH:mm")
                // Wrapping in a Timestamp keeps the same millisecond value.
                startDate = startDateTimeDate.let { Date(Timestamp(it.time).time) }
                val endDateTimeDate = parseDate(endDateTime, "yyyy-MM-dd HH:mm")
                endDate = endDateTimeDate.let { Date(Timestamp(it.time).time) }
            } catch (e: Exception) {
                AppLogger.log(logTag, "exception = $e")
            }

            val startDateTimeDate = parseDate(startDateTime, "yyyy-MM-dd HH:mm")
            val endDateTimeDate = parseDate(endDateTime, "yyyy-MM-dd HH:mm")
            // Formatting and reparsing drops seconds from the current time. Example: at 9:59:40
            // the current minute is 9:59, so a 10:00 start gives startDiff 1 and passes.
            val minuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            var currentDate = minuteFormat.parse(minuteFormat.format(Date())) ?: Date()

            val diff = endDateTimeDate.time - startDateTimeDate.time
            val diffStart = startDateTimeDate.time - currentDate.time
            val startDiff = TimeUnit.MILLISECONDS.toMinutes(diffStart)
            val meetingDuration = TimeUnit.MILLISECONDS.toMinutes(diff)
            // toMinutes and toHours truncate, so 23h59m gives 23 hours and passes the 24-hour
            // check while exactly 24h fails it; 4m59s gives 4 minutes and fails the 5-minute
            // minimum.
            val meetingDurationHour = TimeUnit.MILLISECONDS.toHours(diff)


            // an empty topic falls back to the suggested hint
            meetingTopic = if (subjectEditText.text.trim().isNotEmpty()) subjectEditText.text.toString()
                else subjectEditText.hint.toString()

            // Length is counted on the full text, spaces included; trimming only decides whether
            // the subject counts as empty.
            val maxTopicLength = resources.getInteger(R.integer.max_length_meeting_name)
            if (meetingTopic!!.length > maxTopicLength) {
                MessageUtils.showAlert(this, getString(R.string.plan_a_meeting_topic_length_error))
                return
            }

            // A restricted meeting needs at least one invitee; null and empty maps both show the
            // invite dialog.
            if (restrictedMeetingSwitch.isChecked && (invitees == null || invitees!!.isEmpty())) {
                MessageUtils.showDialog(
                    this, getString(R.string.invite_participants_dialog_title),
                    getString(R.string.invite_participants), null
                )
                return
            }

            var errorMessage: String
            // startDate is non-null only after a successful parse above; null here throws into the
            // outer catch.
            if (startDate!!.before(endDate)) {
                if (meetingDurationHour < 24) {
                    if (meetingDuration >= 5) {
                        if (startDiff >= 1) {
                            // Reached only when every time check passes; without a connection the
                            // no_internet message is shown instead.
                            if (HelperUtility.isInternetConnected(this)) {
                                submitMeeting()
                                return
                            }
                            errorMessage = getString(R.string.no_internet)
                        } else {
                            errorMessage = getString(R.string.meeting_schedule_start_time);
                            AnalyticsTracker.getInstance().trackEvent("Schedule Meeting ", "Schedule Meeting ", "Error", "app_exception", "","");
                        }
                    } else {
                        errorMessage = getString(R.string.meeting_minimum_duration)
                        AnalyticsTracker.getInstance().trackEvent("Schedule Meeting ", "Schedule Meeting ", "Error", "app_exception", "","");
                    }
                } else {
                    errorMessage = getString(R.string.meeting_maximum_duration)
                    AnalyticsTracker.getInstance().trackEvent("Schedule Meeting ", "Schedule Meeting ", "Error", "app_exception", "","");
                }
            } else {
                errorMessage = getString(R.string.after_date)
                AnalyticsTracker.getInstance().trackEvent("Schedule Meeting ", "Schedule Meeting ", "Error", "app_exception", "","");
            }

            // Every failing branch ends here with a single alert.
            MessageUtils.showAlert(this, errorMessage)

        } catch (e: java.lang.Exception) {
            AnalyticsTracker.getInstance().trackEvent("Schedule Meeting ", "Schedule Meeting ", "Error", "app_exception", "","");

            e.printStackTrace()
        }
    }

    /**
     * Ids not listed below do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_repeat_meeting -> {
                // The repeat screen receives the current label, note, day list and end date from
                // repeatOptionsJson and a start date; onActivityResult recognises its answer by
                // result code 777.
                val repeatMeetingIntent = Intent(this, NewRepeatMeetingActivity::class.java)
                repeatMeetingIntent.putExtra("frequencyValue", repeatMeetingValueView.text.toString())
                repeatMeetingIntent.putExtra("note", repeatMeetingNoteView.text.toString())
                repeatMeetingIntent.putExtra("selectedDay", repeatOptionsJson.optString("daysOfWeek"))
                repeatMeetingIntent.putExtra("endDate", repeatOptionsJson.optString("endDate"))
                repeatMeetingIntent.putExtra("selectedFromTime", startTimeSelection)
                // The start date is the explicit selection, or else the edited meeting's start cut
                // to its date and rewritten as "yyyy-MM-dd HH:mm" at 00:00, or else the empty
                // selection.
                repeatMeetingIntent.putExtra("selectedStartDate", if(startDateSelection.isNotEmpty()) startDateSelection else meetingDetails?.startTime?.let { HelperUtility.getCurrentTime(
                    HelperUtility.getCurrentTime(
                        it, "dd/MM/yyyy"),"dd/MM/yy", "yyyy-MM-dd HH:mm")
                } ?: startDateSelection)
                startActivityForResult(repeatMeetingIntent, 777)
            }
            // Expands the advanced options by hiding the prompt text and arrow; this branch only
            // ever shows them.
            R.id.advancedOptionsLayout -> {
                advanceOptionsTextView.visibility = View.GONE
                findCachedViewById<ImageView>(R.id.iv_advance_options)!!.visibility = View.GONE
                advanceOptionsView.visibility = View.VISIBLE
            }
            R.id.textView_startDate,
            R.id.cl_fromDate -> {
                // The picker receives the repeat end date, which is empty when no repeat is set,
                // and the earlier selection or startDateTime.
                val date = repeatOptionsJson.optString("endDate")
                if(startDateSelection.isBlank()) showDatePicker(
                    2,
                    startDateTime,
                    startDateTime,
                    date
                )
                else showDatePicker(2, startDateTime, startDateSelection, date)
            }

            R.id.textView_From,
            R.id.cl_fromTime -> {
                // Records that the picker is editing the start time; the previous selection is
                // preferred as the picker's selected value.
                isFromTimeSelected = true
                if (startTimeSelection.isBlank()) showTimePicker(3, startDateTime, startDateTime)
                else showTimePicker(3, startDateTime, startTimeSelection)
            }
            R.id.textView_To,
            R.id.cl_toTime -> {
                isFromTimeSelected = false
                // With isDateEditable, the end is rebuilt from the shown date and end-time text,
                // and that rebuilt value is what the picker gets.
                if (isDateEditable) {
                    endDateTime = HelperUtility.getCurrentTime(
                        buildDateTime(toTextView.text.toString(), null),
                        "yyyy-MM-dd hh:mm a",
                        "yyyy-MM-dd HH:mm"
                    )
                }
                val tempDate = if (endDateSelection.isBlank() || isDateEditable) endDateTime else endDateSelection
                showTimePicker(3, tempDate, tempDate)
            }

            // These rows only show a coming-soon message.
            R.id.textView_Time_Zone,
            R.id.constraintLayoutTimeZone,
            R.id.textView_Repeat,
            R.id.constraintLayoutRepeat,
            R.id.textView_audio_option -> MessageUtils.showMessageDialog(
                supportFragmentManager,
                getString(R.string.coming_soon)
            )
            R.id.constraintLayoutPMI,
            R.id.layout_meeting_password -> {

            }
            // Tapping a row flips its switch, which in turn fires that switch's listener.
            R.id.hostVideoOnLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                hostVideoSwitch.isChecked = !hostVideoSwitch.isChecked
            }
            R.id.participantVideoOnLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                participantVideoSwitch.isChecked = !participantVideoSwitch.isChecked
            }
            R.id.hostAudioOnLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                hostAudioSwitch.isChecked = !hostAudioSwitch.isChecked
            }
            R.id.participantAudioOnLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                participantAudioSwitch.isChecked = !participantAudioSwitch.isChecked
            }
            R.id.enableWaitingRoomLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                enableWaitingRoomSwitch.isChecked = !enableWaitingRoomSwitch.isChecked
            }
            R.id.allowJoinRoomBeforeHostLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                allowJoinBeforeHostSwitch.isChecked = !allowJoinBeforeHostSwitch.isChecked
            }
            // After turning mute on, hard mute is cleared; the switch listener does the same, so
            // the two stay exclusive.
            R.id.mute_participants_on_entry_layout -> {
                HelperUtility.hideKeyboard(window.decorView)
                muteParticipantsOnEntrySwitch.isChecked = !muteParticipantsOnEntrySwitch.isChecked
                if (!muteParticipantsOnEntrySwitch.isChecked) return
                hardMuteParticipantsOnEntrySwitch.isChecked = false
            }
            R.id.hard_mute_participants_on_entry_layout -> {
                HelperUtility.hideKeyboard(window.decorView)
                hardMuteParticipantsOnEntrySwitch.isChecked =
                    !hardMuteParticipantsOnEntrySwitch.isChecked
                if (!hardMuteParticipantsOnEntrySwitch.isChecked) return
                muteParticipantsOnEntrySwitch.isChecked = false
            }
            R.id.recordMeetingLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                recordMeetingSwitch.isChecked = !recordMeetingSwitch.isChecked
            }
            // Turning the switch on from the row also asks for calendar permission on Android M or
            // later.
            R.id.addToCalendarLayout -> {
                HelperUtility.hideKeyboard(window.decorView)
                addToCalendarSwitch.isChecked = !addToCalendarSwitch.isChecked
                if (addToCalendarSwitch.isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestCalendarPermission()
                }
            }
            R.id.restricted_meeting_layout -> {
                HelperUtility.hideKeyboard(window.decorView)
                restrictedMeetingSwitch.isChecked = !restrictedMeetingSwitch.isChecked
            }
            R.id.allow_guest_Layout -> {
                HelperUtility.hideKeyboard(window.decorView)
                dontAllowGuestSwitch.isChecked = !dontAllowGuestSwitch.isChecked
            }
            R.id.allow_only_organization_layout -> {
                HelperUtility.hideKeyboard(window.decorView)
                allowOrganizationOnlySwitch.isChecked = !allowOrganizationOnlySwitch.isChecked
            }
            // Opens the invite fragment over the form with the current selection; it goes on the
            // back stack, so back removes it, and the activity's onInviteesSelected is the
            // callback that receives a new selection.
            R.id.editText_invite, R.id.edit_participant_list, R.id.imageView_invite_arrow -> {
                HelperUtility.hideKeyboard(window.decorView)
                val fragment: Fragment = InviteParticipantsFragment()
                val bundle = Bundle()
                invitees?.let {
                    bundle.putSerializable("selectedList", it)
                }
                fragment.arguments = bundle
                fragmentContainer.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment)
                    .addToBackStack(null).commit()
            }
        }

    }

    /**
     * Each id is looked up once and then served from the map. A null result is stored, but a
     * stored null triggers a fresh lookup on the next call, so missing views are looked up again.
     */
    fun <T : View> findCachedViewById(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()
        var cachedView = viewCache?.get(id)
        if (cachedView == null) {
            cachedView = findViewById<View>(id)
            viewCache?.put(id, cachedView)
        }
        // The cast is unchecked; asking for the wrong T fails only where the result is used, with
        // ClassCastException.
        @Suppress("UNCHECKED_CAST")
        return cachedView as T?
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_meeting_new
    }

    /**
     * With the switch on and both permissions held, adds an event built from the response and
     * shows a message when addEvent returns true. With the switch off and permissions held,
     * deletes the event by meeting id, for both creates and updates. Without permissions nothing
     * happens. Exceptions are printed, and a null response passes nulls through.
     */
    fun syncCalendarEvent(response: MeetingJoin?) {
        try {
            if (addToCalendarSwitch.isChecked) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val description = HelperUtility.getMeetingDescription(
                        this, response?.meetingLink,
                        response?.meetingCode, response?.pin
                    )

                    // Meeting link, code and pin go into the event description, and repeatOptions
                    // are passed along for a recurring event.
                    val calendarAdded = calendarProvider.addEvent(
                        response?.meetingId, response?.topic, response?.startTime,
                        response?.endTime, description, response?.hostName, response?.repeatOptions
                    )
                    if (calendarAdded) {
                        MessageUtils.showMessage(this, resources.getString(R.string.calendar_event_added))
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    calendarProvider.deleteEvent(response?.meetingId)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a date picker whose type, default, selected value and end-date limit travel as
     * fragment arguments under the "date_picker" tag.
     */
    fun showDatePicker(type: Int, defaultDate: String, selectedDate: String, endDate: String) {
        val datePickerFragment = DatePickerFragment()
        val args = Bundle()
        args.putInt("type", type)
        args.putString("defaultDate", defaultDate)
        args.putString("selectedDate", selectedDate)
        args.putString("endDate", endDate)
        datePickerFragment.arguments = args
        datePickerFragment.show(supportFragmentManager, "date_picker")
    }

    /**
     * Shows a time picker with the same argument keys as the date picker, minus endDate, under the
     * "time_picker" tag.
     */
    fun showTimePicker(type: Int, defaultDate: String, selectedDate: String) {
        val timePickerFragment = TimePickerFragment()
        val args = Bundle()
        args.putInt("type", type)
        args.putString("defaultDate", defaultDate)
        args.putString("selectedDate", selectedDate)
        timePickerFragment.arguments = args
        timePickerFragment.show(supportFragmentManager, "time_picker")
    }

    /**
     * Requests both calendar permissions when either is missing; the answer, under code 208, is
     * handled in onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestCalendarPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_CALENDAR
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CALENDAR
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR
                ), 208
            )
        } else {
            // With both held, the switch is only checked; it is called from the switch's own
            // listener when already checked, and setting the same value fires no listener, so no
            // loop follows.
            addToCalendarSwitch.isChecked = true
        }
    }

    /**
     * Keeps the end within one day after the start by moving it a whole day. Example: start 23:30
     * and end 00:15 on the same date give -1395 minutes, so a day is added and the meeting lasts
     * 45 minutes. Start 09:00 and end 10:00 on the next day give 1500 minutes, so a day is taken
     * off, leaving 60. Exactly 1440 is left unchanged.
     */
    fun adjustEndDate() {
        val startDateTimeDate = parseDate(startDateTime, "yyyy-MM-dd HH:mm")
        val endDateTimeDate = parseDate(endDateTime, "yyyy-MM-dd HH:mm")
        val diff = endDateTimeDate.time - startDateTimeDate.time

        // Convert milliseconds difference to minutes
        val meetingDuration = TimeUnit.MILLISECONDS.toMinutes(diff)

        // If the difference is greater than a day (1440 minutes), subtract a day from endDateTime
        if (meetingDuration > 1440) {
            // The calendar uses the default zone, the same one SimpleDateFormat uses here, so the
            // day shift changes only the date part.
            val calendar = Calendar.getInstance()
            calendar.time = endDateTimeDate
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            endDateTime = dateFormat.format(calendar.time)
        } else if (meetingDuration < 0) {
            // If the meeting duration is negative (before startDateTime), add 1 day
            val calendar = Calendar.getInstance()
            calendar.time = endDateTimeDate
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            endDateTime = dateFormat.format(calendar.time)
        }
        // If the meeting duration is less than or equal to a day, no need to subtract a day.
    }

    /**
     * With a null base the date is taken from dateTextView; either way it becomes "yyyy-MM-dd" and
     * the time text is appended unchanged. Example: time "10:30 AM" gives "<yyyy-MM-dd> 10:30 AM",
     * which onClick reads with "yyyy-MM-dd hh:mm a".
     */
    fun buildDateTime(time: String, baseDateTime: String?): String {
        val datePart = baseDateTime?.let {
            HelperUtility.getCurrentTime(it, "yyyy-MM-dd HH:mm", "dd/MM/yy")
        } ?: dateTextView.text.toString()

        val convertedDate = HelperUtility.getCurrentTime(
            datePart, "dd/MM/yy", "yyyy-MM-dd"
        )
        return "$convertedDate $time"
    }

    /**
     * Parses "yyyy-MM-dd HH:mm", adds the minutes and formats in desiredFormat; unparseable input
     * throws ParseException. Example: "…09:50" plus 15 with "hh:mm a" gives "10:05 AM".
     */
    fun addMinutesAndFormat(dateTime: String, minutesToAdd: Int, desiredFormat: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            val outputFormat = SimpleDateFormat(desiredFormat, Locale.ENGLISH)

            val parsedDate = inputFormat.parse(dateTime) ?: return ""
            // The product is Int arithmetic, so minutesToAdd must stay below about 35,791 for it
            // not to overflow.
            val modifiedTimeInMillis = parsedDate.time + (minutesToAdd * 60 * 1000)
            return outputFormat.format(Date(modifiedTimeInMillis)) ?: ""

    }

    /**
     * Returns the minutes to the next quarter hour, and a full 15 when already on one. Example: 7
     * gives ((7+15)/15)*15 = 15, so 8; 0 and 45 give 15; 59 gives 60 - 59 = 1.
     */
    fun minutesToNextSlot(currentMinutes: Int): Int {
        val quarterSlot = 15
        val remainder = currentMinutes % quarterSlot

        return if (remainder == 0) {
            quarterSlot // Already at a quarter slot, so move to the next quarter
        } else {
            // Round up to the next quarter slot
            val nextQuarterSlot = ((currentMinutes + quarterSlot) / quarterSlot) * quarterSlot
            nextQuarterSlot - currentMinutes
        }
    }

    /**
     * Passes the response to MeetingInfoActivity, posts a refresh signal on MeetingRefreshBus and
     * finishes this screen, so nothing here should expect the activity to stay open after it.
     */
    fun openMeetingInfo(
        response: MeetingJoin?
    ) {
        val intent = Intent(this, MeetingInfoActivity::class.java)
        intent.putExtra("is_from_meetings_tab", false)
        intent.putExtra("is_create_payload", response)
        // postValue delivers on the main thread later rather than during this call.
        MeetingRefreshBus.getInstance().refreshLiveData.postValue(true)
        startActivity(intent)
        finish()
    }


    /**
     * Start is now and end is now plus 30 minutes, and both are then shifted by
     * minutesToNextSlot(0), which is always 15. Example: at 9:07 the start becomes 09:22 and the
     * end 09:52, shown as "09:22 AM" and "09:52 AM". Seconds are dropped; near midnight the end
     * and the date of the start can fall on the next day.
     */
    fun setDefaultDateTime() {
        val timeZone = TimeZone.getDefault()
        val calendar = Calendar.getInstance(timeZone)

        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val date = calendar[Calendar.DAY_OF_MONTH]
        val hours = calendar[Calendar.HOUR_OF_DAY]
        val minutes = calendar[Calendar.MINUTE]

        // Start
        val nowText = formatDateTime(year, month, date, hours, minutes)
        calendar.add(Calendar.MINUTE, defaultDurationMinutes)
        val defaultEndText = formatDateTime(
            calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH], calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
        )
        // nowText has no zero padding, for example "9:7", which the lenient parser inside
        // addMinutesAndFormat still reads.
        startDateTime = addMinutesAndFormat(nowText, minutesToNextSlot(0), "yyyy-MM-dd HH:mm")
        endDateTime = addMinutesAndFormat(defaultEndText, minutesToNextSlot(0), "yyyy-MM-dd HH:mm")
        dateTextView.text = addMinutesAndFormat(nowText, minutesToNextSlot(0), "dd/MM/yyyy")
        fromTextView.text = addMinutesAndFormat(nowText, minutesToNextSlot(0), "hh:mm a")
        toTextView.text = addMinutesAndFormat(defaultEndText, minutesToNextSlot(0), "hh:mm a")
    }

    /**
     * A null string yields the current time; text that does not match the format throws
     * ParseException.
     */
    fun parseDate(dateString: String?, format: String): Date {
        val formatter = SimpleDateFormat(format, Locale.ENGLISH)
        return dateString?.let {
            formatter.parse(it)
        } ?: Date()
    }

    /**
     * Stores the map and updates the invite label from its first value.
     */
    @SuppressLint("SetTextI18n")
    override fun onInviteesSelected(invitees: LinkedHashMap<String, Any>?) {
        this.invitees = invitees
        var invite: Any? = Any()
        // With no invitees, the default prompt and arrow come back and the edit link hides.
        if (invitees == null || invitees.size <= 0) {
            ViewHelper.hide(editInviteListView)
            ViewHelper.show(inviteArrowView)
            inviteTextView.text =
                resources.getString(R.string.invite_participant_for_meeting)
        } else {
            // Only the first value in insertion order decides the label and type.
            for (element in invitees.values) {
                invite = element
                break
            }
            // The label and links change only while inviteTextView is visible; an unrecognised
            // value type leaves the text but still swaps the links.
            if (inviteTextView.visibility == View.VISIBLE) {
                if (invite is Participants) {
                    if (invitees.size <= 1) {
                        inviteTextView.text = invite.name
                    } else {
                        // Example: three invitees whose first is a Participants show name and
                        // lastName joined with no space, then " + 2 others".
                        inviteTextView.text = invite.name + invite.lastName + " + " +  (invitees.size - 1).toString() + " others"
                    }
                } else if (invite is GroupListModel) {
                    if (invitees.size <= 1) {
                        inviteTextView.text = invite.name
                    } else {
                        inviteTextView.text = invite.name + " + " +  (invitees.size - 1).toString() + " others"
                    }
                } else if (invite is VideoConferenceRoomModel) {
                    if (invitees.size <= 1) {
                        inviteTextView.text = invite.roomName
                    } else {
                        inviteTextView.text = invite.roomName + " + " +  (invitees.size - 1).toString() + " others"
                    }
                }
                ViewHelper.show(editInviteListView)
                ViewHelper.hide(inviteArrowView)
            }
        }
    }

    /**
     * Numbers are appended without zero padding, so hour 9 and minute 7 give "9:7";
     * addMinutesAndFormat reads this leniently.
     */
    fun formatDateTime(year: Int, month: Int, day: Int, hour: Int, minute: Int): String {
        return java.lang.StringBuffer().append(year).append("-").append(month).append("-")
            .append(day).append(" ").append(hour).append(":").append(minute).toString()
    }

    companion object {
        @JvmStatic
        fun handleCreateError(activity: NewCreateMeetingActivity, e: Throwable) {
            if (e is HttpException) {
                // A body that is empty or not JSON is only logged.
                try {
                    when (e.code()) {
                        400 -> {
                            // 400 shows the body's "errors" value as text, or an empty message
                            // when the key is missing.
                            val message: String = JSONObject(e.response()?.errorBody()?.string() ?: "").optString("errors")
                            MessageUtils.showMessage(activity, message)
                        }
                        403 -> KeyboardUtils.handleForbidden(activity, activity.userPreferences, e)
                        412 -> {
                            // 412 expects "errors" as an array of objects, each with an "error"
                            // array whose first entry carries "message". Example: two entries with
                            // messages A and B show "A\nB". A missing array inside throws into the
                            // JSON catch and nothing is shown.
                            val errorResponse = JSONObject(e.response()?.errorBody()?.string() ?: "")
                            if (errorResponse.has("errors")) {
                                val errors = errorResponse.getJSONArray("errors")
                                var errorMessage = ""
                                for (index in 0 until errors.length()) {
                                    val errorArray = errors.getJSONObject(index).getJSONArray("error")
                                    if (index != 0) errorMessage += "\n"
                                    errorMessage += errorArray.getJSONObject(0).optString("message", "")
                                }
                                MessageUtils.showMessage(activity, errorMessage)
                            }
                        }
                        // Both gateway codes show the same server_down text.
                        502, 503 -> {
                            MessageUtils.showMessage(activity, activity.getString(R.string.server_down))
                        }
                        else -> {
                            // Every other status is only logged.
                            AppLogger.log(activity.logTag, "Error Code " + e.code())
                            AppLogger.log(activity.logTag, "Error " + e.response()?.errorBody())
                        }
                    }
                } catch (jsonError: JSONException) {
                    AppLogger.log(activity.logTag, "Error " + jsonError)
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A RESULT_OK for request 100 returns this activity's own launching intent as its result
        // and closes the screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            getIntent().also {
                setResult(Activity.RESULT_OK, it)
                finish()
            }
        }
        // The repeat screen's answer is recognised by result code 777, the same number used as its
        // request code, not by requestCode.
        if(resultCode == 777){
            repeatMeetingNoteView.isSelected = true
            val frequency = data?.getStringExtra("REPEAT_VALUE")
            // Each frequency is matched by its English literal or its localized string; Never
            // hides the note, the others show the returned REPEAT_TEXT. An unrecognised frequency
            // leaves label and note as they were.
            if(frequency == "Never" || frequency == getString(R.string.never)) {
                repeatMeetingValueView.text = getString(R.string.never)
                ViewHelper.hide(repeatMeetingNoteView)
            }
                else if(frequency == "Daily" || frequency == getString(R.string.daily)){
                ViewHelper.show(repeatMeetingNoteView)
                repeatMeetingNoteView.text = data?.getStringExtra("REPEAT_TEXT")
                repeatMeetingValueView.text = getString(R.string.daily)
            }
            else if(frequency == "Weekly" || frequency == getString(R.string.weekly)){
                ViewHelper.show(repeatMeetingNoteView)
                repeatMeetingNoteView.text = data?.getStringExtra("REPEAT_TEXT")
                repeatMeetingValueView.text = getString(R.string.weekly)
            }
            else if(frequency == "Monthly" || frequency == getString(R.string.monthly)){
                ViewHelper.show(repeatMeetingNoteView)
                repeatMeetingNoteView.text = data?.getStringExtra("REPEAT_TEXT")
                repeatMeetingValueView.text = getString(R.string.monthly)
            }
            repeatOptionsJson = JSONObject(data?.getStringExtra("REPEAT_OBJECT") ?: "")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the first result, WRITE_CALENDAR, decides the switch; an empty result, as when the
        // prompt is interrupted, leaves it untouched.
        if (requestCode == 208) {
            if (grantResults.isNotEmpty()) {
                // Unchecking on denial fires the switch listener, which requests nothing for an
                // unchecked state.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addToCalendarSwitch.isChecked = true
                } else {
                    addToCalendarSwitch.isChecked = false
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onResume() {
        super.onResume()
        // When editing, the calendar is re-read on each resume; the switch follows only an event
        // added or removed since the last read, so a choice made on this screen is kept.
        if (meetingDetails != null && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // Example: when editing a meeting that already has an event, the first resume sees
            // true against the initial false and checks the switch; later resumes with no calendar
            // change keep whatever the user set.
            val hasEvent = calendarProvider.hasEvent(meetingDetails?.meetingId)
            if (hasEvent != calendarHasEvent) addToCalendarSwitch.isChecked = hasEvent
            calendarHasEvent = hasEvent
        }
    }

    override fun onDestroy() {
        // A create or update still running is dropped with the screen.
        compositeDisposable.clear()
        super.onDestroy()
    }

}
