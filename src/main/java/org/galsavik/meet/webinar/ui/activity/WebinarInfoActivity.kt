/*
 * Shows the details of one scheduled webinar and lets the user start, edit, reschedule or delete
 * it, copy its link, invite people, or add it to the device calendar. onCreate reads the intent
 * extras, wires the click listeners and observes the view model's detailsResult and errorResult.
 * It then calls fetchWebinarDetails, which shows a progress dialog until one of the observers
 * dismisses it. The details observer stores the loaded meeting in meetingDetails and fills the
 * screen, and every action in onClick reads that field and returns early while it is still null.
 * hasStarted and isStartingSoon decide whether starting, editing and deleting are allowed, while
 * isEditMode and resultUpdated decide where the back press leads.
 */
package org.galsavik.meet.webinar.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galsavik.rilconferences.R
import app.meeting.core.dashboard.view.activity.invite.InviteUsersToScheduledMeeting
import app.meeting.core.dashboard.view.activity.adapter.listener.InviteActionListener
import app.meeting.core.dashboard.view.activity.viewmodel.UpcomingMeetingsViewModel
import app.core.shared.calendar.CalendarProvider
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.meeting.core.dashboard.view.activity.DeleteMeetingClickListener
import app.meeting.core.dashboard.view.activity.CancelDialogClickListener
import app.main.core.webinar.view.activity.MeetingPreparer
import app.meeting.core.dashboard.view.activity.RadioCheckListener
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.ErrorLogger
import org.galsavik.meet.common.utilities.HelperUtility
import app.main.core.common.utils.UserPreferences
import kotlin.jvm.internal.Ref
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.schedule.model.MeetingJoin
import org.galsavik.meet.schedule.view.activity.ScheduleWebinarActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebinarInfoActivity : BaseDashboardActivity(), View.OnClickListener, InviteActionListener {
    private val tag = "WebinarInfoActivity"
    /**
     * Starts as the EXTRA_UPDATE_PAYLOAD extra and is replaced by each value the details observer
     * receives; all click actions work on this field.
     */
    private var meetingDetails: MeetingDetails? = null
    /**
     * Read only for its meetingId, and only when the screen was not opened in edit mode.
     */
    private var createPayload: MeetingJoin? = null
    /**
     * Kept after dismissal; showProgress builds a new dialog whenever this one is null or no
     * longer showing.
     */
    private var progressDialog: ProgressAnimDialog? = null
    private lateinit var upcomingMeetingsViewModel: UpcomingMeetingsViewModel
    /**
     * Created at the end of onCreate and used only from addToCalendar, so it is always set before
     * any click can reach it.
     */
    private lateinit var calendarProvider: CalendarProvider
    private var meetingJoin: MeetingJoin? = null
    private var position = 0
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Comes from EXTRA_EDIT; chooses which payload supplies the id to fetch and, together with
     * resultUpdated, how onBackPressed leaves the screen.
     */
    private var isEditMode: Boolean? = false
    /**
     * Comes from EXTRA_PREVIOUS; when true the webinar is treated as past and only the reschedule
     * action is offered.
     */
    private var isPrevious: Boolean? = false
    /**
     * Set to true once a RESULT_OK for request 101 arrives, which makes a later back press go to
     * the dashboard.
     */
    private var resultUpdated   : Boolean? = false

    override fun getLayoutResId() = R.layout.activity_webinar_info

    /**
     * Sets up the toolbar and buttons, reads the extras, attaches the observers and then starts
     * the first fetch. The observers must be attached before fetchWebinarDetails so that the
     * loaded result reaches the screen.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait; when the isTablet resource is true, the activity keeps
        // whatever orientation the system gives it.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar back button goes through onBackPressed, so it follows the same
        // dashboard-or-result rule as the system back key.
        toolbar.findViewById<TextView>(R.id.back_button).setOnClickListener { onBackPressed() }
        toolbar.findViewById<TextView>(R.id.edit_button).setOnClickListener(this)
        meetingDetails = intent?.getParcelableExtra("EXTRA_UPDATE_PAYLOAD")
        isEditMode = intent?.getBooleanExtra("EXTRA_EDIT", false)
        createPayload = intent?.getParcelableExtra("EXTRA_CREATE_PAYLOAD")
        isPrevious = intent?.getBooleanExtra("EXTRA_PREVIOUS", false)

        findViewById<Button>(R.id.button_start_meeting).setOnClickListener(this)
        findViewById<Button>(R.id.button_add_to_calendar).setOnClickListener(this)
        findViewById<Button>(R.id.button_invite_panelist).setOnClickListener(this)
        findViewById<Button>(R.id.button_copy_invitation).setOnClickListener(this)
        findViewById<Button>(R.id.button_delete_meeting).setOnClickListener(this)
        findViewById<Button>(R.id.button_reschedule).setOnClickListener(this)


        // The view model is scoped to this activity, so it outlives configuration changes, and the
        // observers below are tied to the activity's lifecycle.
        upcomingMeetingsViewModel = ViewModelProvider(this).get(UpcomingMeetingsViewModel::class.java)
        upcomingMeetingsViewModel.detailsResult.observe(
            this,
            Observer<MeetingDetails> {
                // Dismissing first closes the progress dialog from fetchWebinarDetails even when
                // the emitted value is null.
                dismissProgress()
                it?.let {
                    meetingDetails = it
                    findViewById<TextView>(R.id.tv_topic).text = it.topic
                    // The description text and its divider view are shown together or hidden
                    // together, so an empty description leaves no stray separator.
                    if (it.description.isNullOrEmpty().not()) {
                        findViewById<TextView>(R.id.tv_description).text = it.description
                        findViewById<TextView>(R.id.tv_description).visibility = View.VISIBLE
                        findViewById<View>(R.id.view_description).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_description).visibility = View.GONE
                        findViewById<View>(R.id.view_description).visibility = View.GONE
                    }
                    // Builds text like "date, 09:30 PM"; uppercasing with the English locale turns
                    // the "a" marker into capital letters whatever the device language.
                    findViewById<TextView>(R.id.tv_start).text =
                        "${HelperUtility.formatDate(it.startTime)}, ${
                            HelperUtility.getCurrentTime(
                                it.startTime,
                                "hh:mm a"
                            ).uppercase(Locale.ENGLISH)
                        }"
                    // When meetingNumber is null the id row is left untouched and keeps whatever
                    // text it already had.
                    it.meetingNumber?.let { jiomeetId ->
                        findViewById<TextView>(R.id.tv_webinar_id).text = HelperUtility.formatMeetingId(jiomeetId, ' ')
                    }
                    // Both times go through parseMeetingDate, which substitutes the current time
                    // for a null value.
                    findViewById<TextView>(R.id.tv_duration).text =
                        HelperUtility.formatDuration(parseMeetingDate(it.endTime), parseMeetingDate(it.startTime))
                    // Copying the property into a local val lets the null check smart-cast it for
                    // the two calls that follow.
                    val startTime = it.startTime
                    if (startTime != null && !hasStarted(startTime)) {
                        isStartingSoon(startTime)
                    }

                    // true shows only the reschedule button and hides the toolbar edit action;
                    // false shows every other action and hides reschedule.
                    if (isPrevious != null) {
                        if (isPrevious == true) {
                            findViewById<Button>(R.id.button_start_meeting).visibility = View.GONE
                            findViewById<Button>(R.id.button_add_to_calendar).visibility = View.GONE
                            findViewById<Button>(R.id.button_invite_panelist).visibility = View.GONE
                            findViewById<Button>(R.id.button_copy_invitation).visibility = View.GONE
                            findViewById<Button>(R.id.button_delete_meeting).visibility = View.GONE
                            findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.edit_button).visibility = View.GONE
                            findViewById<Button>(R.id.button_reschedule).visibility = View.VISIBLE
                        } else {
                            findViewById<Button>(R.id.button_start_meeting).visibility = View.VISIBLE
                            findViewById<Button>(R.id.button_add_to_calendar).visibility = View.VISIBLE
                            findViewById<Button>(R.id.button_invite_panelist).visibility = View.VISIBLE
                            findViewById<Button>(R.id.button_copy_invitation).visibility = View.VISIBLE
                            findViewById<Button>(R.id.button_delete_meeting).visibility = View.VISIBLE
                            findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.edit_button).visibility = View.VISIBLE
                            findViewById<Button>(R.id.button_reschedule).visibility = View.GONE
                        }
                    }
                }
            }
        )
        // Alerts on any non-null error, using the server text when online and the generic
        // no-internet text otherwise.
        upcomingMeetingsViewModel.errorResult.observe(this, Observer<String> {
            it?.let {
                if (HelperUtility.isInternetConnected(this)) {
                    MessageUtils.showAlert(this, it)
                } else {
                    MessageUtils.showAlert(this, resources.getString(R.string.no_internet))
                }
                // Clearing the value means the same error is not shown again when LiveData replays
                // its last value to an observer, for example after rotation. The resulting null
                // emission is skipped by the let block and only dismisses the progress dialog.
                upcomingMeetingsViewModel.errorResult.postValue(null)
            }
            dismissProgress()

        })
        // In edit mode the id comes from the update payload, otherwise from the create payload; a
        // missing payload passes a null id on to the view model.
        fetchWebinarDetails(if (isEditMode!!) meetingDetails?.meetingId else createPayload?.meetingId)
        calendarProvider = CalendarProvider(this)
    }

    /**
     * Adds the loaded meeting to the device calendar unless calendarProvider already has an event
     * for its meetingId, in which case only the already-added message is shown. The event
     * description is built from the host name, meeting number and password. The added message
     * appears only when addEvent returns true; a false result shows nothing.
     */
    fun addToCalendar() {
        meetingDetails?.let { meeting ->
            if (calendarProvider.hasEvent(meeting.meetingId)) {
                MessageUtils.showMessage(
                    this,
                    resources.getString(R.string.calendar_event_already_added)
                )
            } else {
                val description = HelperUtility.buildCalendarDescription(this,
                    meetingDetails?.hostName,
                    meetingDetails?.meetingNumber,
                    meetingDetails?.password
                )

                calendarProvider.addEvent(
                    meeting.meetingId,
                    meeting.topic,
                    meeting.startTime,
                    meeting.endTime,
                    description,
                    meeting.hostName,
                    meeting.repeatOptions
                ).let {
                    if (it) {
                        MessageUtils.showMessage(
                            this,
                            resources.getString(R.string.calendar_event_added)
                        )
                    }
                }
            }
        }
    }

    /**
     * Dispatches every click on this screen. Branches that finish their own work return directly.
     * Branches that refuse an action only set message and break out, so execution reaches
     * showInfoDialog at the end. Unknown ids, and any action while meetingDetails is null, return
     * without a dialog.
     */
    override fun onClick(v: View?) {
        var message = ""
        when (v?.id) {
            // Starting is allowed once the start time has passed or is at most 15 minutes away.
            // For a 10:00 start, a press at 9:50 starts the meeting, while a press at 9:30 shows
            // the start message.
            R.id.button_start_meeting -> {
                meetingDetails?.let {
                    if (hasStarted(it.startTime!!)) {
                        startMeetingThread(it)
                        return
                    } else if (isStartingSoon(meetingDetails?.startTime!!)) {
                        startMeetingThread(it)
                        return
                    } else {
                        message =
                            resources.getString(R.string.meeting_info_start_message)
                    }
                } ?: return
            }
            // Opens the schedule screen with the same update extras as editing, plus
            // EXTRA_IS_RESCHEDULE.
            R.id.button_reschedule -> {
                meetingDetails?.let {
                    val intent = Intent(this, ScheduleWebinarActivity::class.java)
                    intent.putExtra("EXTRA_UPDATE", true)
                    intent.putExtra("EXTRA_UPDATE_PAYLOAD", it)
                    intent.putExtra("EXTRA_IS_RESCHEDULE", true)
                    startActivity(intent)
                }
                return
            }
            R.id.button_copy_invitation -> {
                meetingDetails?.let {
                    // The registration URL is preferred when registration is enabled. Otherwise
                    // the activation URL is used when an activation exists. With neither, onClick
                    // returns without copying.
                    val shareLink : String? = if (it.webinar?.registration?.enabled == true)
                            it.webinar?.registration?.url
                    else if (it.webinar?.activation != null)
                            it.webinar?.activation?.url
                    else return

                    HelperUtility.copyToClipboard(this, shareLink)
                }
                return
            }
            R.id.button_add_to_calendar -> {
                HelperUtility.hideKeyboard(v)
                if (meetingDetails != null) {
                    // Both calendar permissions must be granted before adding the event. Otherwise
                    // the runtime request, which exists from API 23 on, is answered in
                    // onRequestPermissionsResult under the same request code 208.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        addToCalendar()
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(
                                arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
                                208
                            )
                        }
                    }

                } else {
                    return
                }
                return
            }
            R.id.button_invite_panelist -> {
                // Like the other buttons, nothing happens before the details are loaded.
                if (meetingDetails == null) return
                // Collects the meeting number, host and PIN that fill both the share text and the
                // SMS text below.
                var localmeetingID = ""
                var hostName: String? = ""
                var localPass: String? = ""
                if (!TextUtils.isEmpty(meetingDetails?.meetingNumber))
                    localmeetingID = meetingDetails?.meetingNumber ?: ""
                hostName = meetingDetails?.hostName
                // The PIN is added only when passwordEnabled is true; otherwise localPass stays
                // empty, which selects the template without a PIN below.
                localPass = if (meetingDetails?.passwordEnabled!!) {
                    meetingDetails?.password
                } else {
                    ""
                }
                // The inviter's name comes from pre's first and last name; the trim below removes
                // the space when either part is empty.
                val name = pre.firstName + " " + pre.lastName
                val topic = meetingDetails?.topic
                val start_time = HelperUtility.getCurrentTime(meetingDetails?.startTime)
                var shareMessage = ""
                // An empty PIN selects share_body_webinar, and a non-empty one selects
                // share_body_with_pin_webinar with the PIN as an extra argument. Both versions end
                // with the text built by buildJoinInstructions.
                if (TextUtils.isEmpty(localPass)) {
                    shareMessage = getString(
                        R.string.share_body_webinar, hostName,
                        HelperUtility.formatMeetingId(localmeetingID, ' '),
                        name.trim(),
                        topic,
                        start_time
                    ) + HelperUtility.buildJoinInstructions(
                        meetingDetails?.legacyConnect,
                        this,
                        hostName
                    )
                } else {
                    shareMessage = getString(
                        R.string.share_body_with_pin_webinar, hostName,
                        HelperUtility.formatMeetingId(localmeetingID, ' '),
                        name.trim(),
                        topic,
                        start_time,
                        localPass
                    ) + HelperUtility.buildJoinInstructions(
                        meetingDetails?.legacyConnect,
                        this,
                        hostName
                    )
                }
                // The SMS text uses its own template and getFullName, and the regards line is
                // appended after it.
                var smsMessage = getString(
                    R.string.updated_share_meeting_sms_details,
                    HelperUtility.getFullName(pre.firstName, pre.lastName, this),
                    topic,
                    start_time,
                    HelperUtility.formatMeetingId(localmeetingID, ' '),
                    localPass,
                    hostName
                )
                smsMessage += getString(R.string.regards_team)
                // Reads the enableScheduleMeetingInvite preference, defaulting to false, and
                // passes it on to sendMeetingInvite.
                val showMessageCheckboxForNBA = UserPreferences.sharedPreferences.getBoolean(
                    "enableScheduleMeetingInvite",
                    false
                )

                HelperUtility.sendMeetingInvite(
                    false,
                    false,
                    this,
                    hostName,
                    HelperUtility.formatMeetingId(localmeetingID, ' '),
                    localPass,
                    showMessageCheckboxForNBA,
                    shareMessage,
                    smsMessage,
                    topic!!,
                    this,
                    meetingDetails?.legacyConnect,
                    ""
                )
                return
            }
            // Deleting is refused once the webinar has started or while it is at most 15 minutes
            // away; each case sets its own message for showInfoDialog. Otherwise, when online, a
            // confirmation dialog is shown.
            R.id.button_delete_meeting -> {
                meetingDetails?.let {
                    if (hasStarted(it.startTime!!)) {
                        message =
                            resources.getString(R.string.webinar_info_delete_message)
                        return@let
                    }
                    if (isStartingSoon(meetingDetails?.startTime!!)) {
                        message =
                            resources.getString(R.string.webinar_info_delete_message_15_min)
                        return@let
                    }
                    if (HelperUtility.isInternetConnected(this)) {
                        val txtMessage = getString(R.string.delete_webinar_text)
                        val dialog = Dialog(this)
                        dialog.requestWindowFeature(1)
                        dialog.setContentView(R.layout.dialog_delete_meeting)

                        val btnOk: TextView = dialog.findViewById(R.id.btn_ok) as TextView
                        val btn_cancel: TextView = dialog.findViewById(R.id.btn_cancel) as TextView
                        val textView_message: TextView = dialog.findViewById(R.id.textView_message) as TextView
                        val repeat_meeting_layout: LinearLayout = dialog.findViewById(R.id.repeat_meeting_layout) as LinearLayout
                        val recurring_radio_group: RadioGroup = dialog.findViewById(R.id.recurring_radio_group) as RadioGroup
                        // The same holder object goes to RadioCheckListener and to
                        // DeleteMeetingClickListener, so a value written by one is seen by the
                        // other when OK is pressed.
                        val option = Ref.ObjectRef<String>()
                        // Only the current occurrence is selected by default
                        option.element = "current"

                        recurring_radio_group.setOnCheckedChangeListener(RadioCheckListener(option))
                        // A repeat value other than empty, "Never" or "none" (in any letter case)
                        // counts as recurring. For example, "Daily" shows the radio choices
                        // instead of the plain message, while "NEVER" shows only the message.
                        if (!it.repeatOptions?.repeat.isNullOrEmpty() && !it.repeatOptions?.repeat.equals("Never", ignoreCase = true) && !it.repeatOptions?.repeat.equals("none", ignoreCase = true)) {
                            repeat_meeting_layout.visibility = View.VISIBLE
                            textView_message.visibility = View.GONE
                        } else {
                            repeat_meeting_layout.visibility = View.GONE
                            textView_message.visibility = View.VISIBLE
                        }
                        textView_message.text = txtMessage
                        // Deletion itself happens in DeleteMeetingClickListener, which receives
                        // this activity, the meeting, the option holder and the dialog.
                        btnOk.setOnClickListener(DeleteMeetingClickListener(this, it, option, dialog))
                        btn_cancel.setOnClickListener(CancelDialogClickListener(dialog))
                        dialog.show()
                        return
                    } else {
                        MessageUtils.showAlert(
                            this,
                            resources.getString(R.string.no_internet)
                        )
                        return
                    }
                } ?: return
            }
            // The checks run in order: already started, then within 15 minutes, then the repeat
            // rule. So a recurring webinar that has already started gets the started message, not
            // the repeat one.
            R.id.edit_button -> {
                meetingDetails?.let {
                    when {
                        hasStarted(it.startTime!!) -> {
                            message =
                                resources.getString(R.string.webinar_info_edit_message)
                            return@let
                        }
                        isStartingSoon(it.startTime!!) -> {
                            message =
                                resources.getString(R.string.webinar_info_edit_message_15_min)
                            return@let
                        }
                        // Editing is allowed only when repeatType is empty, "Never" or "none". Any
                        // other value shows the can't-edit message instead.
                        it.repeatOptions?.repeat.isNullOrEmpty()
                                || it.repeatOptions?.repeat.equals("Never", ignoreCase = true)
                                || it.repeatOptions?.repeat.equals("none", ignoreCase = true) -> {
                            val intent = Intent(this, ScheduleWebinarActivity::class.java)
                            intent.putExtra("EXTRA_UPDATE", true)
                            intent.putExtra("EXTRA_UPDATE_PAYLOAD", it)
                            startActivity(intent)
                            // After the edit screen opens, a later back press without
                            // resultUpdated returns RESULT_OK instead of going to the dashboard.
                            isEditMode = true
                            return
                        }
                        else -> {
                            MessageUtils.showMessage(this, resources.getString(R.string.cant_edit_repeat_webinar))
                            return
                        }
                    }
                } ?: return
            }
            else -> return
        }
        // Reached only from branches that set message; each of them refused an action.
        showInfoDialog(message)
    }

    /**
     * When online, shows the prepare-meeting progress and runs MeetingPreparer on a new thread.
     * When offline, it only alerts. This method never dismisses the progress dialog.
     */
    fun startMeetingThread(meetingDetails: MeetingDetails) {
        if (HelperUtility.isInternetConnected(this)) {
            showProgress(getString(R.string.prepare_meeting))
            val meetingPreparer = MeetingPreparer(
                this,
                meetingDetails
            )
            Thread(meetingPreparer).start()
        } else {
            MessageUtils.showAlert(this, getString(R.string.no_internet))
        }
    }

    /**
     * Removing any fragment tagged inviteContact in the same transaction keeps only one invite
     * dialog on screen. The new dialog receives the meeting id and participant list of the loaded
     * meeting.
     */
    override fun showInviteDialog() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("inviteContact")
        if (prev != null) {
            fragmentTransaction.remove(prev)
        }
        val newFragment = InviteUsersToScheduledMeeting()
        val bundle = Bundle()
        bundle.putString("meetingId", meetingDetails?.meetingId)
        bundle.putParcelableArrayList("participantsList", meetingDetails?.participants)
        newFragment.arguments = bundle
        newFragment.show(fragmentTransaction, "inviteContact")
    }

    /**
     * While a dialog is already showing, the call returns and the new message is ignored. For
     * example, pressing start during the fetch keeps the fetching text. Exceptions from showing
     * the dialog are logged, not thrown.
     */
    fun showProgress(message: String) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressAnimDialog.show(this, message, false, null)
            } else if (progressDialog?.isShowing == true) {
                return
            } else {
                progressDialog = ProgressAnimDialog.show(this, message, false, null)
            }
        } catch (exception: Exception) {
            ErrorLogger.log(exception)
        }
    }

    fun dismissProgress() {
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * The progress shown here stays until the detailsResult or errorResult observer dismisses it.
     */
    fun fetchWebinarDetails(meetingId: String?) {
        showProgress(getString(R.string.fetching_webinar_details))
        upcomingMeetingsViewModel.loadMeetingDetails(meetingId)
    }

    /**
     * Returns true when the start is at most 900000 ms (15 minutes) away, and also for any past
     * start, because the difference is then negative. For a 10:00 start, 9:46 gives 14 minutes and
     * true, and 9:44 gives 16 minutes and false.
     */
    fun isStartingSoon(meetingDate: String): Boolean {
        return (HelperUtility.parseMeetingTime(meetingDate) - HelperUtility.currentTimeMillis() <= (15 * 60 * 1000))
    }

    /**
     * True only once the current time is strictly after the parsed start time.
     */
    fun hasStarted(meetingDate: String): Boolean {
        return (HelperUtility.currentTimeMillis() > HelperUtility.parseMeetingTime(meetingDate))
    }

    /**
     * Reuses the dialog_signup_failed layout to show a single message, with its title cleared and
     * hidden; OK only dismisses it.
     */
    fun showInfoDialog(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)
        dialog.setContentView(R.layout.dialog_signup_failed)
        val titleText: TextView = dialog.findViewById(R.id.signupFailText) as TextView
        val descText: TextView = dialog.findViewById(R.id.MessageText) as TextView
        val okText: TextView = dialog.findViewById(R.id.okText) as TextView
        descText.text = message
        titleText.text = ""
        titleText.visibility = View.GONE
        okText.setOnClickListener(DismissClickListener(dialog))
        dialog.show()
    }

    /**
     * Closes the dialog it was constructed with; showInfoDialog uses it for the OK button.
     */
    private class DismissClickListener internal constructor(private val dialog: Dialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Parses text in the pattern year-month-day 'T' hours:minutes:seconds.millis followed by a
     * literal Z. A null input gives the current time, and text that does not fit the pattern makes
     * parse throw ParseException.
     */
    fun parseMeetingDate(startTime: String?): Date {
        val utcFormatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        return startTime?.let {
            utcFormatter.parse(it)
        } ?: Date()
    }

    /**
     * On RESULT_OK for request 101, marks the screen as updated and reloads the details using the
     * meetingId from the EXTRA_INFO_PAYLOAD extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            resultUpdated = true
            fetchWebinarDetails(data?.getParcelableExtra<MeetingJoin>("EXTRA_INFO_PAYLOAD")?.meetingId)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Goes to a fresh dashboard task when the details were updated or the screen was not opened in
     * edit mode. Only an edit-mode screen with no update finishes with RESULT_OK. For example,
     * EXTRA_EDIT true with no 101 result returns to the caller.
     */
    override fun onBackPressed() {
        if (resultUpdated!! || !isEditMode!!) {
            val intent = Intent(this, NewDashboardActivity::class.java)
            // These flags clear the existing task, so the dashboard becomes the only screen on the
            // back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    override fun onDestroy() {
        // Closing the progress dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        dismissProgress()
        super.onDestroy()
    }

    /**
     * Handles the calendar request made by the add-to-calendar button. Only the first result is
     * checked, which is WRITE_CALENDAR in the requested order, and the event is added when it was
     * granted.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>,
                                                   grantResults: IntArray) {
        when (requestCode) {
            208 -> if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addToCalendar()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
