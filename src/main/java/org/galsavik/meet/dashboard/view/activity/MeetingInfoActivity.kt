/*
 * Shows one scheduled meeting and runs the actions a user can take on it: start or join, add to
 * the calendar, share an invite, delete and edit. `onCreate` reads a meeting payload from the
 * intent and asks `UpcomingMeetingsViewModel` for fresh details. The `detailsResult` observer
 * stores each non-null result in `meetingDetails` and redraws the screen from it, so every button
 * handler works on the latest fetched copy. Starting a meeting goes from a permission check to a
 * background thread that waits, then to a main-thread fetch of join data, then to a join request
 * watched by `ScheduledJoinObserver`. One shared progress dialog covers these loads, and
 * `isFromMeetingTabHistory` and `isChangeDone` decide the result returned on back.
 */
package org.galsavik.meet.dashboard.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.common.core.dashboard.view.activity.model.DayItem
import app.core.shared.calendar.CalendarProvider
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.ErrorLogger
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.main.core.network.AnalyticsTracker
import app.meeting.core.dashboard.view.activity.CancelDialogClickListener
import app.meeting.core.dashboard.view.activity.DeleteMeetingClickListener
import app.meeting.core.dashboard.view.activity.ScheduledJoinObserver
import app.meeting.core.dashboard.view.activity.adapter.listener.InviteActionListener
import app.meeting.core.dashboard.view.activity.invite.InviteUsersToScheduledMeeting
import app.meeting.core.dashboard.view.activity.viewmodel.UpcomingMeetingsViewModel
import com.galsavik.rilconferences.R
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.schedule.model.MeetingJoin
import org.galsavik.meet.schedule.model.Participants
import org.json.JSONArray
import org.json.JSONException

/**
 * Also acts as the invite callback target: `showInviteDialog` opens the contact picker, and
 * `updateParticipants` receives the picked list.
 */
class MeetingInfoActivity : BaseDashboardActivity(), View.OnClickListener,
    InviteActionListener, InviteUsersToScheduledMeeting.InviteSelectionListener {
    companion object {
        private const val DEFAULT_INDEX = 0
    }

    private val logTag = "MeetingInfoActivity"
    /**
     * Starts as the intent payload when the screen is opened from the meetings tab, and is
     * replaced by every non-null details result. The start, delete and edit handlers do nothing
     * while it is null.
     */
    private var meetingDetails: MeetingDetails? = null
    /**
     * Payload passed under "is_create_payload". Its `meetingId` is fetched when the screen is not
     * opened from the meetings tab. Its restricted flag is also read when building an invite.
     */
    private var meetingJoin: MeetingJoin? = null
    /**
     * Only one progress dialog is kept. `showProgress` opens a new one only when none exists or
     * the current one is hidden, so overlapping loads share one dialog.
     */
    private var progressDialog: ProgressAnimDialog? = null
    private lateinit var upcomingMeetingsViewModel: UpcomingMeetingsViewModel
    private var pendingIndex = DEFAULT_INDEX
    /**
     * Holds the most recent join response, and is reset to null when a join fetch returns nothing.
     */
    private var joinedMeeting: MeetingJoin? = null
    private lateinit var calendarProvider: CalendarProvider
    private var compositeDisposable = CompositeDisposable()
    /**
     * Nullable only because it is read through `intent?`. It picks which payload's id is fetched
     * in `onCreate` and whether back returns `RESULT_OK`.
     */
    private var isFromMeetingTabHistory: Boolean? = false
    /**
     * Becomes true once the screen for request code 101 returns `RESULT_OK`, and then back always
     * returns `RESULT_OK`.
     */
    private var isChangeDone: Boolean? = false
    /**
     * Supplies the layout resource for this screen.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_meeting_info
    }



    /**
     * Steps run in this order: views are wired, intent payloads are read, both view model
     * observers are registered, and then the fetch starts. `calendarProvider` is created last; it
     * is only read from click and permission callbacks, which run after `onCreate` returns.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait, while tablets keep whatever orientation the system gives.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val actionBar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(actionBar)
        // The toolbar back arrow goes through `onBackPressed`, so it returns the same activity
        // result as the system back key.
        findViewById<ImageView>(R.id.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        actionBar.findViewById<TextView>(R.id.edit_button).setOnClickListener(this)
        // Only one of the two payloads is needed, chosen by the "is_from_meetings_tab" flag read
        // next.
        meetingDetails = intent?.getParcelableExtra("is_upload_payload")
        isFromMeetingTabHistory = intent?.getBooleanExtra("is_from_meetings_tab", false)
        meetingJoin = intent?.getParcelableExtra("is_create_payload")
        findViewById<Button>(R.id.button_start_meeting).setOnClickListener(this)
        findViewById<Button>(R.id.button_add_to_calendar).setOnClickListener(this)
        findViewById<Button>(R.id.button_add_invitees).setOnClickListener(this)
        findViewById<Button>(R.id.button_delete_meeting).setOnClickListener(this)
        findViewById<TextView>(R.id.repeat_meeting_note).setSelected(true)
        // The view model is scoped to this activity, so both observers below and the join tasks
        // share one instance.
        upcomingMeetingsViewModel = ViewModelProvider(this).get(UpcomingMeetingsViewModel::class.java)
        // Each emission redraws the whole screen. A null value only dismisses the progress dialog
        // and leaves the current details and views untouched.
        upcomingMeetingsViewModel.detailsResult.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                val upcomingMeetings = t as MeetingDetails?
                dismissProgress()
                if (upcomingMeetings != null) {
                    meetingDetails = upcomingMeetings
                    val textViewStartDate = findViewById<TextView>(R.id.textView_startDate)
                    // The start line is the formatted date followed by the time in "hh:mm a"
                    // pattern, upper-cased in English, so "pm" shows as "PM".
                    val formattedDate = HelperUtility.formatDate(upcomingMeetings.startTime)
                    textViewStartDate.text =
                        "$formattedDate, ${HelperUtility.getCurrentTime(upcomingMeetings.startTime, "hh:mm a").uppercase(Locale.ENGLISH)}"
                    val textView_Topic = findViewById<TextView>(R.id.textView_Topic) as TextView
                    textView_Topic.setText(upcomingMeetings.topic)
                    // The participant rows stay hidden unless the "isInviteParticipantEnabled"
                    // preference is set.
                    if (pre.getBoolean("isInviteParticipantEnabled", false)) {
                        findViewById<View>(R.id.repeat_meeting_divider).visibility = View.VISIBLE
                        findViewById<View>(R.id.participant_divider).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.participant).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.number_of_participant).visibility = View.VISIBLE
                        // The host is recognised as the participant whose `userId` equals the
                        // meeting's `createdBy`.
                        val hostIdentifier = upcomingMeetings.participants?.find { it.userId == upcomingMeetings.createdBy }
                        val number_of_participant = findViewById<TextView>(R.id.number_of_participant) as TextView
                        // A null participant list counts as 1. Traced: four participants including
                        // the host show 3 invited, and a host-only list shows the no-participant
                        // text. A null list with no host found shows 1 invited.
                        val participantCount = upcomingMeetings.participants?.size ?: 1
                        // The host is not counted as an invited participant
                        val numberOfParticipant = if (hostIdentifier != null) {
                            if (participantCount - 1 > 0) {
                                getString(R.string.number_of_participant_invited, (participantCount - 1).toString())
                            } else {
                                getString(R.string.no_participant_invited)
                            }
                        } else if (participantCount > 0) {
                            getString(R.string.number_of_participant_invited, participantCount.toString())
                        } else {
                            getString(R.string.no_participant_invited)
                        }
                        number_of_participant.setText(numberOfParticipant)
                    }
                    // The signed-in user is treated as the host only when `createdBy` equals
                    // `pre.userId`, and `createdBy` must be non-null here. Every view toggled
                    // below depends on this flag.
                    val isUserListContainsHost = upcomingMeetings.createdBy!! == pre.userId
                    if (upcomingMeetings.advancedOptions?.isRestrictedMeeting == true) {
                        findViewById<TextView>(R.id.restricted_label).visibility = View.VISIBLE
                    }
                    // Guests get a join label and a host name row, and cannot invite, delete or
                    // edit. The host branch restores the opposite state, so a redraw for a
                    // different user leaves no stale rows.
                    if (!isUserListContainsHost) {
                        findViewById<Button>(R.id.button_start_meeting).text = getString(R.string.join_meeting)
                        findViewById<Button>(R.id.button_add_invitees).visibility = View.GONE
                        findViewById<Button>(R.id.button_delete_meeting).visibility = View.GONE
                        findViewById<TextView>(R.id.edit_button).visibility = View.GONE
                        findViewById<View>(R.id.host_divider).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textView_host_label).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textView_HostName).visibility = View.VISIBLE
                        val firstName: String? = upcomingMeetings.hostInfo?.firstName
                        val lastName: String? = upcomingMeetings.hostInfo?.lastName
                        val hostName = HelperUtility.getFullName(firstName, lastName, this@MeetingInfoActivity)
                        // The host email falls back to the host's user name when the email is
                        // empty or holds the text "null" in any case.
                        val email = if (!TextUtils.isEmpty(upcomingMeetings.hostInfo?.email)
                            && !upcomingMeetings.hostInfo?.email.equals("null", ignoreCase = true)
                        ) upcomingMeetings.hostInfo?.email else upcomingMeetings.hostInfo?.userName
                        findViewById<TextView>(R.id.textView_HostName)
                            .setText(hostName + "\n" + email)
                    } else {
                        findViewById<Button>(R.id.button_start_meeting).text = getString(R.string.start_meeting_s)
                        findViewById<Button>(R.id.button_add_invitees).visibility = View.VISIBLE
                        findViewById<Button>(R.id.button_delete_meeting).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.edit_button).visibility = View.VISIBLE
                        findViewById<View>(R.id.host_divider).visibility = View.GONE
                        findViewById<TextView>(R.id.textView_host_label).visibility = View.GONE
                        findViewById<TextView>(R.id.textView_HostName).visibility = View.GONE
                    }
                    // The meeting number is shown split into groups by a space. With no number,
                    // the field keeps its previous text.
                    upcomingMeetings.meetingNumber?.let {
                        findViewById<TextView>(R.id.textView_meeting_id).setText(
                            HelperUtility.formatMeetingId(
                                it,
                                ' '
                            )
                        )
                    }
                    // The duration comes from end minus start. `parseDate` turns a missing time
                    // into the current moment.
                    findViewById<TextView>(R.id.textView_duration).text = HelperUtility.formatDuration(
                        parseDate(upcomingMeetings.endTime),
                        parseDate(upcomingMeetings.startTime)
                    )
                    // The repeat note is cleared first, so a meeting that no longer repeats does
                    // not keep an old note.
                    findViewById<TextView>(R.id.repeat_meeting_note).text = ""
                    // A null `passwordEnabled` leaves the password rows as they were.
                    upcomingMeetings.passwordEnabled?.let {
                        if (it) {
                            findViewById<TextView>(R.id.textView_password).text = upcomingMeetings.password
                            findViewById<TextView>(R.id.textView_password).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.textView_password_label).visibility = View.VISIBLE
                            findViewById<View>(R.id.view_duration_Divider1).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.textView_password).visibility = View.GONE
                            findViewById<TextView>(R.id.textView_password_label).visibility = View.GONE
                            findViewById<View>(R.id.view_duration_Divider1).visibility = View.INVISIBLE
                        }
                    }
                    upcomingMeetings.startTime?.let {
                        if (!hasMeetingStarted(it)) {
                            isWithinJoinWindow(it)
                        }
                    }
                    // Everything below, including the repeat rows, is drawn only for users allowed
                    // to edit meetings. The edit button then shows when `createdBy` contains the
                    // user id as a substring; an empty user id matches any creator, because every
                    // string contains "".
                    if (pre.canEditMeetings) {
                        if (upcomingMeetings.createdBy.orEmpty().contains(pre.userId.orEmpty())) {
                            findViewById<TextView>(R.id.edit_button).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.edit_button).visibility = View.GONE
                        }
                        // daysOfWeek is a JSON array with one entry per day in days_in_week order,
                        // where "0" means not selected. No list (a meeting that does not repeat) or a
                        // JSONException leaves the list empty, so no day names are produced.
                        val customRepeat: ArrayList<DayItem> = run {
                            // Each name in `days_in_week` is paired with its entry in `daysOfWeek`
                            // by position. For example, a list of "0","1","0","1","0","0","0"
                            // marks only the second and fourth names as selected.
                            val dayItemsList = ArrayList<DayItem>()
                            try {
                                val array = upcomingMeetings.repeatOptions?.daysOfWeek?.let { JSONArray(it) }
                                    ?: return@run dayItemsList
                                val daysOfWeek = arrayOfNulls<String>(array.length())
                                for (j in 0 until array.length()) {
                                    daysOfWeek[j] = array.getString(j)
                                }
                                val week = resources.getStringArray(R.array.days_in_week)
                                week.let {
                                    for (i in it.indices) {
                                        if (daysOfWeek[i] == "0") {
                                            dayItemsList.add(DayItem(
                                                    resources.getStringArray(R.array.days_in_week)[i], false
                                                )
                                            )
                                        } else {
                                            dayItemsList.add(DayItem(
                                                    resources.getStringArray(R.array.days_in_week)[i], true
                                                )
                                            )
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            dayItemsList
                        }
                         // Selected day names are joined with ", ", for example "Monday,
                         // Wednesday", and the result is empty when none are selected.
                         var daysName = ""
                            for (item: DayItem in customRepeat) {
                                if (item.selected) {
                                    daysName +=
                                        (if (daysName.isNotEmpty()) ", ${item.dayName}" else item.dayName)
                                }
                            }
                        // Only the listed spellings of `repeat` change the repeat rows. Any other
                        // value, or a null `repeatOptions`, leaves them as they were.
                        if (upcomingMeetings.repeatOptions != null) {
                            when (upcomingMeetings.repeatOptions?.repeat) {
                                "Weekly", "weekly" -> {
                                    findViewById<TextView>(R.id.textView_repeat_meeting_label).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.repeat_meeting_note).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).text =
                                        getString(R.string.weekly)
                                    // This equality holds only when every day is selected and
                                    // `days_in_week` yields exactly these English names in this
                                    // order. Otherwise the weekly note lists the selected days.
                                    if (daysName == "Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday") {
                                        findViewById<TextView>(R.id.repeat_meeting_note).text =
                                            getString(R.string.occurs_every, HelperUtility.formatDateWithPattern(
                                                    upcomingMeetings.repeatOptions?.endDate.toString(), "EEE dd MMM, yyyy"
                                                ))
                                    } else {
                                        findViewById<TextView>(R.id.repeat_meeting_note).text =
                                            getString(R.string.occurs_every_weekly,
                                                daysName, HelperUtility.formatDateWithPattern(
                                                    upcomingMeetings.repeatOptions?.endDate.toString(), "EEE dd MMM, yyyy"
                                                )
                                            )
                                    }
                                }
                                "none", "Never", "never" -> {
                                    findViewById<TextView>(R.id.textView_repeat_meeting_label).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.repeat_meeting_note).visibility = View.GONE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).text =
                                        getString(R.string.never)
                                    return
                                }
                                "Monthly", "monthly" -> {
                                    findViewById<TextView>(R.id.textView_repeat_meeting_label).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.repeat_meeting_note).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).text =
                                        getString(R.string.monthly)
                                    // With no days selected, the monthly note uses `dateInMonth`
                                    // with an ordinal suffix. For example, 1, 21 and 31 take "st",
                                    // 22 takes "nd", 23 takes "rd", and 11, 12 and 13 fall to
                                    // "th".
                                    if (TextUtils.isEmpty(daysName)) {
                                        daysName = upcomingMeetings.repeatOptions?.dateInMonth.toString()
                                        when {
                                            daysName == "1" || daysName == "21" ||
                                                    daysName == "31" -> {
                                                daysName += "st"
                                            }
                                            daysName == "2" || daysName == "22" -> {
                                                daysName += "nd"
                                            }
                                            daysName == "3" || daysName == "23" -> {
                                                daysName += "rd"
                                            }
                                            else -> {
                                                daysName += "th"
                                            }
                                        }
                                    }
                                    findViewById<TextView>(R.id.repeat_meeting_note).text =
                                        getString(R.string.occurs_every_month_on, daysName, HelperUtility.formatDateWithPattern(
                                                upcomingMeetings.repeatOptions?.endDate.toString(), "EEE dd MMM, yyyy"
                                            )
                                        )
                                }
                                "Daily", "daily" -> {
                                    findViewById<TextView>(R.id.textView_repeat_meeting_label).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.repeat_meeting_note).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.textView_repeat_meeting_value).text =
                                        getString(R.string.daily)
                                    // A daily meeting with an end date shows the bounded note.
                                    // Without one it shows the open-ended every-day note.
                                    if (!TextUtils.isEmpty(upcomingMeetings.repeatOptions!!.endDate)) {
                                        findViewById<TextView>(R.id.repeat_meeting_note).text =
                                            getString(R.string.occurs_every, HelperUtility.formatDateWithPattern(
                                                    upcomingMeetings.repeatOptions!!.endDate,
                                                    "EEE dd MMM, yyyy"
                                                )
                                            )
                                    } else {
                                        findViewById<TextView>(R.id.repeat_meeting_note).text =
                                            getString(R.string.occurs_every_day)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        })
        // Each error is shown once: with a connection the server message is shown, otherwise the
        // no-internet text. Posting null afterwards resets the value, and that null emission only
        // reaches `dismissProgress`.
        upcomingMeetingsViewModel.errorResult.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                val errorMessage = t as String?
                errorMessage?.let {
                    if (HelperUtility.isInternetConnected(this@MeetingInfoActivity)) {
                        MessageUtils.showMessage(this@MeetingInfoActivity, errorMessage)

                    } else {
                        MessageUtils.showMessage(this@MeetingInfoActivity,
                            resources.getString(R.string.no_internet)
                        )
                    }
                    upcomingMeetingsViewModel.errorResult.postValue(null)
                }
                dismissProgress()
            }
        })
        // `getBooleanExtra` gives a non-null value whenever the intent exists, which this `!!`
        // relies on.
        if (this.isFromMeetingTabHistory!!)
            fetchMeetingDetails(meetingDetails?.meetingId)
        else {
            fetchMeetingDetails(meetingJoin?.meetingId)

            // The restricted-meeting notice is shown only to the creator arriving through the
            // create payload, not when opened from the meetings tab.
            if (meetingJoin?.advancedOptions?.isRestrictedMeeting == true) {
                if (meetingJoin?.createdBy == pre.userId) {
                    MessageUtils.showDialog(this,
                        getString(R.string.restricted_meeting_scheduled),
                        getString(R.string.restricted_meeting_scheduled_desc),
                        null
                    )
                }
            }
        }
        calendarProvider = CalendarProvider(this)
    }

    /**
     * The start, delete and edit branches share one time rule. They first ask `hasMeetingStarted`,
     * then `isWithinJoinWindow`, and only a meeting more than 15 minutes away reaches the last
     * branch. Each of them needs `meetingDetails` with a non-null `startTime`.
     */
    override fun onClick(v: View?) {
        HelperUtility.validate(v)
        when (v?.id) {
            // Start is allowed once the meeting has begun or is at most 15 minutes away. For
            // example, with a 10:00 start, at 9:50 the 10-minute gap passes, while at 9:40 the
            // failure dialog appears.
            R.id.button_start_meeting -> {
                if (meetingDetails == null) return
                if (hasMeetingStarted(meetingDetails!!.startTime!!)) {
                    startMeeting(meetingDetails!!)
                } else if (isWithinJoinWindow(meetingDetails!!.startTime!!)) {
                    startMeeting(meetingDetails!!)
                } else {
                    showFailureDialog(resources.getString(R.string.meeting_info_start_message))
                }
            }

            // Both calendar permissions must already be granted to add the event. Otherwise they
            // are requested with code 208, whose result is handled in
            // `onRequestPermissionsResult`, and below API 23 nothing happens.
            R.id.button_add_to_calendar -> {
                if (meetingDetails != null) {
                    if (ContextCompat.checkSelfPermission(
                            this@MeetingInfoActivity,
                            Manifest.permission.WRITE_CALENDAR
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            this@MeetingInfoActivity,
                            Manifest.permission.READ_CALENDAR
                        ) == PackageManager.PERMISSION_GRANTED
                    ) addToCalendar()
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_CALENDAR,
                                Manifest.permission.READ_CALENDAR), 208)
                    }
                }
            }

            // The invite is built from the current details: `userName` is the host name, and the
            // PIN is empty unless a password is enabled. An empty PIN selects the templates
            // without a password. Missing start or end times become empty strings.
            R.id.button_add_invitees -> {
                val userName = meetingDetails?.hostName
                val formattedMeetingNumber =
                    HelperUtility.formatMeetingId(
                        if (TextUtils.isEmpty(
                                meetingDetails?.meetingNumber
                            )
                        ) "" else meetingDetails?.meetingNumber,
                        ' '
                    )
                val formattedPin =
                    if (meetingDetails?.passwordEnabled == true) meetingDetails?.password else ""
                val currentStartTime = meetingDetails?.startTime?.let { HelperUtility.getCurrentTime(it) } ?: ""
                val currentEndTime = meetingDetails?.endTime?.let { HelperUtility.getCurrentTime(it) } ?: ""
                val topic = meetingDetails?.topic
                val addToCalender = getString(R.string.add_to_meet, meetingDetails?.joinUrl)
                val shareName: String? = "${pre.firstName} ${pre.lastName}"
                // The email text is a greeting, then the template, then the join instructions,
                // then a sign-off. The SMS text below uses its own template with the same fields.
                var emailBody: String = if (TextUtils.isEmpty(formattedPin)) {
                    getString(R.string.hi) + ",\n" + getString(
                        R.string.updated_email_format_without_password,
                        userName,
                        formattedMeetingNumber,
                        shareName?.trim(),
                        topic,
                        getString(R.string.meeting_time_format, currentStartTime, currentEndTime),
                        getString(R.string.add_meeting_to__calendar,
                            addToCalender)
                    ) + HelperUtility.buildJoinInstructions(
                            meetingDetails?.legacyConnect,
                            this,
                            meetingDetails?.hostName) +
                            getString(R.string.regards_team)
                } else {
                    getString(R.string.hi) + ",\n" + getString(
                        R.string.updated_email_format,
                        userName,
                        formattedMeetingNumber,
                        shareName?.trim(),
                        topic,
                        getString(R.string.meeting_time_format, currentStartTime, currentEndTime),formattedPin,
                        getString(R.string.add_meeting_to__calendar,
                            addToCalender)
                    ) + HelperUtility.buildJoinInstructions(
                            meetingDetails?.legacyConnect,
                            this,
                            meetingDetails?.hostName) +
                            getString(R.string.regards_team)
                }
                var smsBody: String = getString(
                    R.string.updated_share_meeting_sms_details,
                    HelperUtility.getFullName(
                        pre.firstName,
                        pre.lastName, this
                    ),
                    topic,
                    currentStartTime,
                    formattedMeetingNumber,
                    formattedPin,
                    userName
                ) + getString(R.string.regards_team)
                // When the "enableAddToJioMeet" preference is off, the email and SMS texts built
                // above are discarded and replaced by the shorter share text.
                if(!pre.getBoolean("enableAddToJioMeet",false)){
                    // Without the add-to-meeting option both the share and the sms text use the short invite
                    val shareBody = StringBuilder().apply {
                        append(if (TextUtils.isEmpty(formattedPin)) {
                            getString(R.string.share_body, userName, formattedMeetingNumber, shareName?.trim(), topic, currentStartTime)
                        } else {
                            getString(R.string.share_body_with_pin, userName, formattedMeetingNumber, shareName?.trim(),
                                topic, currentStartTime, formattedPin)
                        })
                        append(HelperUtility.buildJoinInstructions(meetingDetails?.legacyConnect, this@MeetingInfoActivity, meetingDetails?.hostName))
                    }.toString()
                    emailBody = shareBody
                    smsBody = shareBody
                }
                // The invite is marked restricted if either the create payload or the fetched
                // details say so. `topic` must be non-null at this point.
                HelperUtility.sendMeetingInvite(
                    meetingJoin?.advancedOptions?.isRestrictedMeeting == true || meetingDetails?.advancedOptions?.isRestrictedMeeting == true,
                    false,
                    this@MeetingInfoActivity,
                    userName,
                    formattedMeetingNumber,
                    formattedPin,
                    pre.getBoolean("enableScheduleMeetingInvite", false),
                    emailBody, //share
                    smsBody, //sms body
                    topic!!, this, meetingDetails?.legacyConnect, ""
                )
            }

            // Delete is refused once the meeting has begun or is within 15 minutes of starting,
            // and needs a connection. The confirmation dialog then asks which occurrences to
            // remove.
            R.id.button_delete_meeting -> {
                if (meetingDetails == null) return
                if (hasMeetingStarted(meetingDetails!!.startTime!!)) {
                    showFailureDialog(resources.getString(R.string.meeting_info_delete_message))
                } else if (isWithinJoinWindow(meetingDetails!!.startTime!!)) {
                    showFailureDialog(resources.getString(R.string.meeting_info_delete_message_15_min))
                } else {
                    if (!HelperUtility.isInternetConnected(this)) {
                        MessageUtils.showMessage(this, resources.getString(R.string.no_internet))
                        return
                    }
                    val message = getString(R.string.meeting_delete_message)
                    val deleteDialog = Dialog(this)
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    deleteDialog.setContentView(R.layout.dialog_delete_meeting)
                    val ok = deleteDialog.findViewById<TextView>(R.id.btn_ok)
                    val decline = deleteDialog.findViewById<TextView>(R.id.btn_cancel)
                    val deleteMessage = deleteDialog.findViewById<TextView>(R.id.textView_message)
                    val occurrenceLayout = deleteDialog.findViewById<LinearLayout>(R.id.repeat_meeting_layout)
                    val occurrenceRadioGroup = deleteDialog.findViewById<RadioGroup>(R.id.recurring_radio_group)
                    // A `Ref.ObjectRef` is passed to `DeleteMeetingClickListener` by reference, so
                    // radio choices made after the listener is built are seen when OK is pressed.
                    // It holds "current" until the user picks another option.
                    val instant = Ref.ObjectRef<String>()
                    instant.element = "current"
                    occurrenceRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                            when (checkedId) {
                                R.id.only_this_occurrence_radio -> {
                                    instant.element = "current"
                                }
                                R.id.this_and_following_meeting_radio -> {
                                    instant.element = "future"
                                }
                                R.id.entire_series_radio -> {
                                    instant.element = "all"
                                }
                            }
                        }
                    })
                    // The occurrence choice is only shown for recurring meetings
                    val frequency = meetingDetails?.repeatOptions?.repeat
                    // A repeat value of "Never" or "none" in any case, or no value at all, counts
                    // as not recurring.
                    if (!frequency.isNullOrEmpty() && !frequency.equals("Never", ignoreCase = true) && !frequency.equals("none", ignoreCase = true)) {
                        occurrenceLayout.visibility = View.VISIBLE
                        deleteMessage.visibility = View.GONE
                    } else {
                        occurrenceLayout.visibility = View.GONE
                        deleteMessage.visibility = View.VISIBLE
                    }
                    deleteMessage.text = message
                    ok.setOnClickListener(DeleteMeetingClickListener(this, meetingDetails!!, instant, deleteDialog))
                    decline.setOnClickListener(CancelDialogClickListener(deleteDialog))
                    deleteDialog.show()
                }
            }

            // Editing follows the same time rule as deleting. It opens the create screen in update
            // mode with the whole series selected and finishes this screen, so no result returns
            // here from that path.
            R.id.edit_button -> {
                if (meetingDetails == null) return
                if (hasMeetingStarted(meetingDetails!!.startTime!!)) {
                    showFailureDialog(resources.getString(R.string.meeting_info_edit_message))
                } else if (isWithinJoinWindow(meetingDetails!!.startTime!!)) {
                    showFailureDialog(resources.getString(R.string.meeting_info_edit_message_15_min)
                    )
                } else {
                    val intent = Intent(
                        applicationContext,
                        NewCreateMeetingActivity::class.java
                    )
                    intent.putExtra("EXTRA_UPDATE", true)
                    intent.putExtra("EXTRA_UPDATE_PAYLOAD", meetingDetails as Parcelable)
                    intent.putExtra("OPTION", getString(R.string.the_entire_series))
                    startActivity(intent)
                    finish()
                    isFromMeetingTabHistory = true
                }
            }
        }
    }

    /**
     * Request code 208 comes from the calendar button. Code 1 is also the code the rationale
     * dialog below re-requests the meeting permissions with. The code-1 branch reads three results
     * in camera, audio, phone-state order.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    val cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                    val audioPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED
                    val phonePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED
                    // All three grants resume the same path as `startMeeting`: show progress, then
                    // start the delayed join thread.
                    if (cameraPermission && audioPermission && phonePermission) {
                        val meetingInfo = meetingDetails
                        meetingInfo?.let {
                            val progressMessage = getString(R.string.prepare_meeting)
                            showProgress(progressMessage)
                            startJoinThread(it)
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the system says a rationale should be shown, a dialog offers to
                        // request the permissions again. The `return` then skips the `super` call
                        // for that path.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                            ||
                            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                        ) {
                            val message = getString(R.string.allow_permissions)
                            val listener = DialogInterface.OnClickListener { _, _ ->
                                requestPermissions(
                                    arrayOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                                    ),
                                    1
                                )
                            }
                            AlertDialog.Builder(this)
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.sso_button_ok), listener)
                                .setNegativeButton(getString(R.string.cancel), null)
                                .create()
                                .show()
                            return
                        }
                    }
                }
            }
            // Only the first result, the write permission, is checked before adding the event.
            208 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    addToCalendar()
            }
        }
        super.onRequestPermissionsResult(
            requestCode, permissions,
            grantResults)
    }

    /**
     * Without the meeting permissions this only requests them, and the join resumes in
     * `onRequestPermissionsResult` if they are granted.
     */
    private fun startMeeting(meetingInfo: MeetingDetails) {
        if (HelperUtility.hasRequiredPermissions(this)) {
            val progressMessage = getString(R.string.prepare_meeting)
            showProgress(progressMessage)
            startJoinThread(meetingInfo)
        } else {
            HelperUtility.requestMeetingPermissions(this)
        }
    }

    /**
     * A dialog already showing keeps its original message, so a second call with a different text
     * does not change what the user sees. Exceptions raised while showing are logged and
     * swallowed.
     */
    private fun showProgress(message: String) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressAnimDialog.show(this, message, false, null)
            } else if (progressDialog?.isShowing == false) {
                progressDialog = ProgressAnimDialog.show(this, message, false, null)
            }
        } catch (ignored: Exception) {
            ErrorLogger.log(ignored)
        }
    }

    private fun dismissProgress() {
        progressDialog.let {
            if (it != null && it.isShowing) {
                it.dismiss()
            }
        }

    }

    /**
     * The progress dialog opened here is dismissed by whichever observer fires next, either the
     * details one or the error one.
     */
    private fun fetchMeetingDetails(meetingId: String?) {
        val progressMessage = getString(R.string.fetching_meeting_details)
        showProgress(progressMessage)
        upcomingMeetingsViewModel.loadMeetingDetails(meetingId)
    }

    /**
     * The join work starts on a plain background thread, so the two-second wait in
     * `DelayedJoinTask` does not block the UI.
     */
    private fun startJoinThread(meetingInfo: MeetingDetails) {
        val thread = Thread(DelayedJoinTask(meetingInfo))
        thread.start()
    }

    /**
     * The task waits two seconds, checks for a connection, and then hands the fetch to the main
     * looper. LiveData's `observe` has to be called on the main thread.
     */
    private inner class DelayedJoinTask(private val meetingInfo: MeetingDetails) : Runnable {
        override fun run() {
            Thread.sleep(2000)
            val isConnected = HelperUtility.isInternetConnected(this@MeetingInfoActivity)
            if (isConnected) {
                val handler = Handler(Looper.getMainLooper())
                handler.post(JoinFetchTask())
            } else {
                if (applicationContext != null) MessageUtils.showToast(
                    applicationContext,
                    getString(R.string.no_internet)
                )
                dismissProgress()
            }
        }

        /**
         * Runs on the main thread and attaches a new `JoinObserver` to the LiveData returned for
         * this meeting id.
         */
        private inner class JoinFetchTask : Runnable {
            override fun run() {
                val joinResult = upcomingMeetingsViewModel.fetchJoinMeeting(meetingInfo.meetingId)
                joinResult.observe(this@MeetingInfoActivity, JoinObserver())
            }

            /**
             * On a join response, the observer tracks an analytics event keyed by meeting number,
             * or by room key when the number is empty. It then clears the meeting's notification
             * and asks the view model to join using the values parsed from the meeting URL.
             */
            private inner class JoinObserver : Observer<Any?> {
                override fun onChanged(t: Any?) {
                    val joinMeetingInfo = t as MeetingJoin?
                    if (joinMeetingInfo != null) {
                        var key = meetingInfo.meetingNumber
                        if (key.isNullOrEmpty()) {
                            key = meetingInfo.roomKey
                        }
                        AnalyticsTracker.getInstance()
                            .trackEvent("Meeting Info",
                                "Start Scheduled Meeting", "success", "app_event", "", "", key,
                                "")
                        joinedMeeting = joinMeetingInfo
                        val meetId = joinMeetingInfo.meetId
                        if (!meetId.isNullOrEmpty()) {
                            // Clear the reminder notification posted for this meeting
                            var meetIdHash = 0
                            try {
                                meetIdHash = meetId.hashCode()
                            } catch (e: Exception) {
                                ErrorLogger.log(e)
                            }
                            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                            manager.cancel(meetIdHash)
                        }
                        // `meetingUrl` is preferred, and `url` is used only when it is empty.
                        val url = if (!TextUtils.isEmpty(joinMeetingInfo.meetingUrl)) joinMeetingInfo.meetingUrl else
                            joinMeetingInfo.url
                        if (!url.isNullOrEmpty()) {
                            val pin = joinMeetingInfo.pin
                            val mapMeeting = HelperUtility.parseMeetingUrl(url)
                            val meetingNumber = mapMeeting.meetingId
                            val urlMeetId = mapMeeting.meetId
                            // The response's own `meetId` is used only when the URL yields neither
                            // a meeting number nor a meet id. Otherwise the URL's meet id is
                            // passed, even if it is empty.
                            val targetMeetId = if (meetingNumber.isNullOrEmpty() && urlMeetId.isNullOrEmpty()) joinMeetingInfo.meetId else
                                urlMeetId
                            val result = upcomingMeetingsViewModel.createJoinMeeting(meetingNumber, targetMeetId, pin,
                                    HelperUtility.getFullName(pre.firstName, pre.lastName,
                                        this@MeetingInfoActivity),
                                    pre.userId)
                            result.observe(this@MeetingInfoActivity, ScheduledJoinObserver(this@MeetingInfoActivity))
                        } else {
                            MessageUtils.showMessage(this@MeetingInfoActivity, getString(R.string.error_meeting_url_not_found))
                        }
                    } else {
                        joinedMeeting = null
                        if (applicationContext != null) MessageUtils.showToast(
                            applicationContext,
                            getString(R.string.oops_could_not_join_meeting))
                    }
                }
            }
        }
    }

    /**
     * An event already stored under this `meetingId` is not added again and shows an "already
     * added" toast. A failed add returns silently with no toast.
     */
    private fun addToCalendar() {
        meetingDetails?.let {
            val eventId = it.meetingId
            val provider: CalendarProvider = calendarProvider
            val message = if(provider.hasEvent(eventId)) R.string.calendar_event_already_added
                else if(
                    provider.addEvent(it.meetingId, it.topic, it.startTime, it.endTime,
                        HelperUtility.buildCalendarDescription(this@MeetingInfoActivity,
                            it.hostName, it.meetingNumber, it.password), it.hostName, it.repeatOptions))
                            R.string.calendar_event_added
                else return
            MessageUtils.showToast(this@MeetingInfoActivity, resources.getString(message))
        }
    }

    /**
     * True when the start is at most 15 × 60 × 1000 ms, or 15 minutes, away. Past start times also
     * give a negative gap and return true, so callers test `hasMeetingStarted` first.
     */
    private fun isWithinJoinWindow(startTime: String): Boolean {
        return (HelperUtility.parseMeetingTime(startTime) - HelperUtility.currentTimeMillis() <= 15 * 60 * 1000)
    }

    /**
     * Strictly after the start: at the exact start millisecond this is still false, and
     * `isWithinJoinWindow` catches that case.
     */
    private fun hasMeetingStarted(startTime: String): Boolean {
        return HelperUtility.currentTimeMillis() > HelperUtility.parseMeetingTime(startTime)
    }

    /**
     * Reuses the sign-up failure layout with its title hidden, so only the message and the OK
     * button show.
     */
    private fun showFailureDialog(msg: String) {
        val signupFailDialog = Dialog(this)
        signupFailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        signupFailDialog.setContentView(R.layout.dialog_signup_failed)
        val titleTxt = signupFailDialog.findViewById<TextView>(R.id.signupFailText) as TextView
        val messageTxt = signupFailDialog.findViewById<TextView>(R.id.MessageText)
        messageTxt.text = msg
        titleTxt.text = ""
        titleTxt.visibility = View.GONE
        val ok = signupFailDialog.findViewById<TextView>(R.id.okText)
        ok.setOnClickListener(DismissClickListener(signupFailDialog))
        signupFailDialog.show()
    }

    /**
     * The 'Z' is a quoted literal, so the text is read in the device's default time zone. Start
     * and end are parsed the same way, so the duration between them is unaffected. A null string
     * maps to the current time.
     */
    private fun parseDate(date: String?): Date {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        return if (date != null) {
            format.parse(date) ?: Date()
        } else {
            Date()
        }
    }

    /**
     * Replaces the participant list on the current details. A null selection clears it, and
     * nothing happens while the details are null.
     */
    override fun updateParticipants(selectedParticipants: ArrayList<Participants>?) {
        this.meetingDetails?.participants = selectedParticipants
    }

    /**
     * Any picker fragment still tagged "inviteContact" is removed in the same transaction that
     * adds the new one, so only one picker is ever attached.
     */
    override fun showInviteDialog() {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("inviteContact")
        prev?.let { ft.remove(it) }
        val fragment = InviteUsersToScheduledMeeting.getInstance()
        fragment.arguments = Bundle().apply {
            putString("meetingId", meetingDetails?.meetingId)
            putParcelableArrayList("participantsList",
                meetingDetails?.participants)
        }
        fragment.show(ft, "inviteContact")
    }


    private class DismissClickListener(val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * After request code 101 returns `RESULT_OK`, the screen refetches using the `meetingId` in
     * the returned "info_payload" and marks that a change happened for `onBackPressed`.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    isChangeDone = true
                    val response = data?.getParcelableExtra<MeetingJoin>("info_payload")
                    fetchMeetingDetails(response?.meetingId)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns `RESULT_OK` with the original intent when a change was made, or when the screen was
     * not opened from the meetings tab. Otherwise it finishes without setting a result.
     */
    override fun onBackPressed() {
        if (isChangeDone!!) setResult(RESULT_OK, intent)
        else if (!isFromMeetingTabHistory!!) {
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    /**
     * The progress dialog is dismissed before the activity is destroyed, so its window does not
     * outlive the activity.
     */
    override fun onDestroy() {
        dismissProgress()
        super.onDestroy()
    }
}
