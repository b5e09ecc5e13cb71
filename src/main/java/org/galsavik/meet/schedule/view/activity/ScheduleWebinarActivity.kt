/*
 * Lets a user create, edit or reschedule a webinar: the form is filled either from the signed-in
 * user's name with a default start 15 minutes ahead, or from a MeetingDetails passed in the
 * intent. The date and time pickers report back through onDateSelected and onTimeSelected, which
 * keep the picked values as "yyyy-MM-dd HH:mm" text. The done button merges these into
 * startDateTime and endDateTime, checks the range and only then calls createWebinar, which sends
 * the form as JSON through NetworkUtility. On success the device calendar is synced and
 * WebinarInfoActivity is opened; failures pass through ErrorHandlerConsumer to handleError, which
 * turns HTTP error bodies into alerts. All subscriptions share one CompositeDisposable, which is
 * cleared in onDestroy.
 */
package org.galsavik.meet.schedule.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.core.shared.calendar.CalendarProvider
import app.main.core.network.NetworkUtility
import app.meet.core.schedule.view.dialog.DatePickerCallbacks
import app.core.base.picker.view.fragment.DatePickerFragment
import app.core.shared.schedule.view.dialog.TimePickerFragment
import app.meet.core.schedule.view.listener.SwitchClickListener
import app.main.core.common.utils.AppLogger
import org.galsavik.meet.common.utilities.HelperUtility
import app.main.core.common.utils.UserPreferences
import app.main.core.common.ui.MessageUtils
import com.galsavik.rilconferences.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_schedule_webinar.*
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.dashboard.view.activity.NewRepeatMeetingActivity
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.schedule.model.MeetingJoin
import org.galsavik.meet.webinar.ui.activity.WebinarInfoActivity
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import extra.errors.handling.http.KeyboardUtils

class ScheduleWebinarActivity : BaseDashboardActivity(), View.OnClickListener, DatePickerCallbacks.DatePickerCallback {

    companion object {
        /**
         * Code for the repeat screen; onActivityResult compares the returned result code, not the
         * request code, with this value.
         */
        private const val REPEAT_DATA_INDEX = 777
        /**
         * Used as the first index into JSON arrays and grant results, and as the create kind of
         * ErrorHandlerConsumer.
         */
        private const val DEFAULT_INDEX = 0
        /**
         * Shows a message for an HttpException chosen by its status; any other Throwable is
         * ignored here, so a failure without an HTTP response shows no alert.
         */
        private fun handleError(activity: ScheduleWebinarActivity, error: Throwable) {
            if (error is HttpException) {
                val message: String
                when (error.code()) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> {
                        // An absent error body becomes an empty string and then "{}", so the alert
                        // shows an empty message because optString returns "" for the missing key.
                        val body = error.response()?.errorBody()?.string() ?: ""
                        message =
                            JSONObject(body.ifEmpty { "{}" }).optString("errors")

                        MessageUtils.showAlert(activity, message)
                    }
                    // Forbidden replies go to shared handling that receives the activity and its
                    // preferences.
                    HttpURLConnection.HTTP_FORBIDDEN -> KeyboardUtils.handleForbidden(
                        activity, activity.mPref, error
                    )
                    HttpURLConnection.HTTP_PRECON_FAILED -> {
                        val body = error.response()?.errorBody()?.string() ?: ""
                        // Expects a body shaped like {"errors":[{"error":[{"message":...}]}]};
                        // only the first object in each inner "error" array is read.
                        val jsonArray = JSONObject(body).getJSONArray("errors")

                        var errorMessage = ""

                        // Joins one message per entry: two entries with messages "A" and "B" give
                        // "A\nB", and an entry without a message adds an empty part.
                        for (i in 0 until jsonArray.length()) {
                            val errorObject = jsonArray.getJSONObject(i).getJSONArray("error")

                            // A newline goes before every entry except the first, so there is no
                            // leading or trailing break.
                            if (i != DEFAULT_INDEX) {
                                errorMessage = "$errorMessage\n"
                            }

                            errorMessage +=
                                errorObject.getJSONObject(DEFAULT_INDEX).optString("message", "")
                        }

                        message = errorMessage
                        MessageUtils.showAlert(activity, message)
                    }
                    HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE -> {
                        message = activity.getString(R.string.server_down)

                        MessageUtils.showAlert(activity, message)
                    }
                    else -> {
                        AppLogger.log(
                            activity.TAG,
                            "Error Code " + error.code()
                        )

                        AppLogger.log(
                            activity.TAG,
                            "Error " + error.response()?.message()
                        )

                    }
                }
            }
        }
    }

    /**
     * Error callback for the create subscription (kind 0) and the update subscription (kind 1);
     * both kinds dismiss the progress dialog first and then pass the error to handleError.
     */
    private class ErrorHandlerConsumer(
        private val kind: Int,
        private val host: ScheduleWebinarActivity
    ) : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            when (kind) {
                DEFAULT_INDEX, 1 -> {
                    host?.dismissProgress()
                    ScheduleWebinarActivity.handleError(host, error)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Log tag for AppLogger, also read by handleError through the activity.
     */
    private val TAG = "ScheduleWebinarActivity"

    /**
     * Set in onCreate; it supplies the name hints and is passed to the forbidden handler.
     */
    private lateinit var mPref: UserPreferences

    /**
     * Start and end as "yyyy-MM-dd HH:mm" text, set from the defaults, from the edited meeting, or
     * at done from picked values; the done button parses these strings.
     */
    private var startDateTime: String? = null
    private var endDateTime: String? = null
    /**
     * Blank until a picker reports. selectedDate is the date picker's "yyyy-MM-dd HH:mm" text, and
     * the two times hold a full date-time built by buildDateTime.
     */
    private var selectedDate: String = ""
    private var selectedTime: String = ""
    private var selectedEndTime: String = ""
    /**
     * Set by either picker; when it is true, the done button rebuilds startDateTime and
     * endDateTime before checking them.
     */
    private var isDateSelected: Boolean = false
    /**
     * Tells onTimeSelected whether the time picker was opened from the start row (true) or the end
     * row (false).
     */
    private var isFromTimeEditing: Boolean = false
    /**
     * Parsed start and end, set by the done button before its checks and read by createWebinar for
     * the request body.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Created only in createWebinar; dismissProgress runs only from that method's subscription
     * callbacks.
     */
    private lateinit var mProgressDialog: ProgressAnimDialog

    private val disposables = CompositeDisposable()
    /**
     * Created in onCreate; used to request permission and to look up, add and delete events by
     * meeting id.
     */
    private lateinit var calendarProvider: CalendarProvider

    /**
     * Set from the edited meeting or through onTickerTextChanged; sent only while the ticker
     * switch is on.
     */
    private var tickerText: String? = null
    /**
     * createWebinar updates the existing meeting only when isUpdate is true and isReschedule is
     * false; otherwise it creates a new meeting.
     */
    private var isUpdate: Boolean? = false
    private var meetingDetails: MeetingDetails? = null
    private var isReschedule: Boolean? = false
    /**
     * Sent as repeatOptions; stays an empty object unless the intent or the repeat screen supplies
     * JSON.
     */
    private var repeatOptions: JSONObject = JSONObject()
    /**
     * Shown in the repeat row for a new webinar; the intent value replaces the "Never" default,
     * even when that value is null.
     */
    private var repeatValue: String? = "Never"
    private var repeatText: String? = null

    /**
     * Length of the default slot in minutes, used by setDefaultDateTimes to place the end.
     */
    private val durationMinutes: Int
        get() = 30

    override fun getLayoutResId(): Int = R.layout.activity_schedule_webinar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are held in portrait; tablets keep any orientation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        calendarProvider = CalendarProvider(this)
        mPref = UserPreferences(this)
        isUpdate = intent?.getBooleanExtra("EXTRA_UPDATE", false)
        meetingDetails = intent?.getParcelableExtra("EXTRA_UPDATE_PAYLOAD")
        isReschedule = intent?.getBooleanExtra("EXTRA_IS_RESCHEDULE", false)
        repeatValue = intent?.getStringExtra("REPEAT_VALUE")
        repeatText = intent?.getStringExtra("REPEAT_TEXT")

        // REPEAT_OBJECT arrives as JSON text; without it, repeatOptions stays empty.
        if (intent?.getStringExtra("REPEAT_OBJECT") != null) {
            repeatOptions = JSONObject(intent?.getStringExtra("REPEAT_OBJECT") ?: "")
        }

        et_subject.requestFocus()
        et_subject.setSelection(DEFAULT_INDEX)

        done_button.setOnClickListener(this)
        back_button.setOnClickListener(this)
        cl_fromDate.setOnClickListener(this)
        cl_fromTime.setOnClickListener(this)
        cl_toTime.setOnClickListener(this)
        cl_repeat.setOnClickListener(this)

        // Turning the switch on asks for calendar access; onRequestPermissionsResult then sets the
        // switch to match the answer.
        switch_add_to_calendar.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                calendarProvider.requestPermission(this)
            }
        }

        // The password row and its divider are visible only while the password switch is on.
        switch_password.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view_webinar_password_divider.visibility = View.VISIBLE
                cl_password.visibility = View.VISIBLE
            } else {
                view_webinar_password_divider.visibility = View.GONE
                cl_password.visibility = View.GONE
            }
        }

        // The listener gets this activity, which then receives the entered text through
        // onTickerTextChanged.
        switch_ticker_text.setOnClickListener(SwitchClickListener(this))

        // Edit mode: fields are filled from meetingDetails, with times shown as dd/MM/yyyy and
        // hh:mm a and stored as "yyyy-MM-dd HH:mm".
        if (isUpdate!!) {
            titleText.text = getString(R.string.edit_webinar)

            et_subject.setText(meetingDetails?.topic)
            et_subject.setSelection(meetingDetails?.topic.toString().length)
            et_description.setText(meetingDetails?.description)
            tv_start_date.text =
                HelperUtility.getCurrentTime(meetingDetails?.startTime, "dd/MM/yyyy")
            tv_from.text =
                HelperUtility.getCurrentTime(meetingDetails?.startTime, "hh:mm a").uppercase(Locale.ENGLISH)
            tv_to.text =
                HelperUtility.getCurrentTime(meetingDetails?.endTime, "hh:mm a").uppercase(Locale.ENGLISH)
            startDateTime = HelperUtility.getCurrentTime(meetingDetails?.startTime, "yyyy-MM-dd HH:mm")
            endDateTime = HelperUtility.getCurrentTime(meetingDetails?.endTime, "yyyy-MM-dd HH:mm")

            // The calendar switch shows whether an event for this meeting id already exists; this
            // is checked only when both read and write access are held.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                switch_add_to_calendar.isChecked =
                    calendarProvider.hasEvent(meetingDetails?.meetingId)
            }

            if (meetingDetails != null) {
                meetingDetails?.webinar?.let {
                    // The ticker switch is turned on only for an enabled saved ticker, and its
                    // text is then kept so it can be sent again.
                    if (it.options?.ticker?.enabled!!) {
                        tickerText = it.options?.ticker?.text
                        switch_ticker_text.isChecked = true
                    }

                    switch_require_registration.isChecked = it.registration?.enabled == true
                    switch_qna.isChecked = it.options?.quesAns!!
                    switch_practice_session.isChecked = it.options?.practiceSession!!
                    switch_authentication.isChecked = it.registration?.autoApprove == false
                    switch_record_webinar.isChecked = it.options?.record!!
                }
            }

            switch_waiting_room.isChecked = meetingDetails?.advancedOptions?.waitingRoom!!

            // A saved password turns the switch on, shows its row and fills the field with the
            // cursor at the end.
            if (meetingDetails?.passwordEnabled!!) {
                switch_password.isChecked = true
                view_webinar_password_divider.visibility = View.VISIBLE
                cl_password.visibility = View.VISIBLE
                et_password.setText(meetingDetails?.password)
                meetingDetails?.password?.let { et_password.setSelection(it.length) }
            }

            // A reschedule keeps the edited content but replaces the times with fresh defaults,
            // and createWebinar then creates a new meeting.
            if (isReschedule == true) {
                setDefaultDateTimes()
            }
        } else {
            // These hints also act as defaults, because createWebinar uses the subject hint as the
            // topic when the field is empty.
            val fname = mPref.name
            val lname = mPref.lastName

            // Both names are used when both exist; only the first name is used when the last is
            // empty, even if the first is empty too; no name is used when only the last name
            // exists.
            if (fname.isNotEmpty() && lname.isNotEmpty()) {
                et_subject.hint = getString(R.string.webinar_subject, fname.trim(), lname.trim())
                et_description.hint = getString(R.string.webinar_description, fname.trim(), lname.trim())
            } else if (lname.isEmpty()) {
                et_subject.hint = getString(R.string.webinar_subject_only_first_name, fname.trim())
                et_description.hint = getString(
                    R.string.webinar_description_only_first_name,
                    fname.trim()
                )
            } else {
                et_subject.hint = getString(R.string.webinar_subject_without_name)
                et_description.hint = getString(R.string.webinar_description_without_name)
            }

            // A new webinar starts 15 minutes from now and lasts 30 minutes.
            setDefaultDateTimes()

            // When calendar access is already granted, adding to the calendar is on by default.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                switch_add_to_calendar.isChecked = true
            }

            if (repeatValue.isNullOrEmpty().not()) {
                textView_repeat_meeting_value.text = repeatValue
            }

            // The note row is hidden unless the intent gave repeat text.
            if (repeatText.isNullOrEmpty().not()) {
                textView_repeat_meeting_note.text = repeatText
            } else {
                textView_repeat_meeting_note.visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View?) {
        // Each row opens a picker seeded with the stored start or end and with the last picked
        // value if there is one; the time and date rows do nothing while their stored value is
        // null.
        when (view?.id) {
            R.id.back_button -> {
                finish()
            }
            R.id.cl_fromDate -> startDateTime?.let {
                if (selectedDate.isBlank()) {
                    showDatePicker(2, it, it)
                } else {
                    showDatePicker(2, it, selectedDate)
                }
            }
            R.id.cl_fromTime -> {
                // Set before the picker opens so that onTimeSelected writes its answer to the
                // start fields; the end row clears it below.
                isFromTimeEditing = true
                startDateTime?.let {
                    if (selectedTime.isBlank()) {
                        showTimePicker(3, it, it)
                    } else {
                        showTimePicker(3, it, selectedTime)
                    }
                }
            }
            R.id.cl_toTime -> {
                isFromTimeEditing = false
                endDateTime?.let {
                    if (selectedEndTime.isBlank()) {
                        showTimePicker(3, it, it)
                    } else {
                        showTimePicker(3, it, selectedEndTime)
                    }
                }
            }
            R.id.done_button -> {
                try {
                    // After any pick, start and end are rebuilt: a picked time wins; otherwise the
                    // shown date and time labels are parsed back into "yyyy-MM-dd HH:mm".
                    if (isDateSelected) {
                        startDateTime = if (selectedTime.isNotEmpty()) {
                            selectedTime
                        } else {
                            // Joins the shown day label with the shown start label, so a day label
                            // plus "10:30 AM" gives that day at 10:30.
                            HelperUtility.getCurrentTime(
                                "${tv_start_date.text} ${tv_from.text}",
                                "dd/MM/yy hh:mm a",
                                "yyyy-MM-dd HH:mm"
                            )
                        }

                        endDateTime = if (selectedEndTime.isNotEmpty()) {
                            selectedEndTime
                        } else {
                            HelperUtility.getCurrentTime(
                                "${tv_start_date.text} ${tv_to.text}",
                                "dd/MM/yy hh:mm a",
                                "yyyy-MM-dd HH:mm"
                            )
                        }

                        // Runs only after a pick, so an end before the start, or more than a day
                        // after it, is shifted by a day before the checks.
                        adjustEndDate()
                    }

                    // Fills the startDate and endDate fields used by the request; a failure is
                    // only logged, and the fields keep any earlier values.
                    try {
                        val parsedTime = parseDate(startDateTime, "yyyy-MM-dd HH:mm")
                        startDate = Date(Timestamp(parsedTime.time).time)
                        val parsedEnd = parseDate(endDateTime, "yyyy-MM-dd HH:mm")
                        endDate = Date(Timestamp(parsedEnd.time).time)
                    } catch (exp: Exception) {
                        AppLogger.log(TAG, "exception = $exp")
                    }

                    // Local copies used for the duration checks; parseDate falls back to the
                    // current time for a null string.
                    val startDate = parseDate(startDateTime, "yyyy-MM-dd HH:mm")
                    val endDate = parseDate(endDateTime, "yyyy-MM-dd HH:mm")

                    // The current time passes through the same minute format, which drops its
                    // seconds: at 10:00:45 now counts as 10:00, so a start at 10:01 is one minute
                    // ahead.
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                    val formattedDate = formatter.format(Date())
                    val currDate = formatter.parse(formattedDate) ?: Date()

                    // Example: start 10:15, end 10:45 and now 10:00 give totalMinutes 30,
                    // totalHours 0 and minutes 15, so every check passes and createWebinar runs.
                    val totalDuration = endDate.time - startDate.time
                    val fromNow = startDate.time - currDate.time

                    val minutes = TimeUnit.MILLISECONDS.toMinutes(fromNow)
                    val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration)
                    val totalHours = TimeUnit.MILLISECONDS.toHours(totalDuration)
                        // Checks run in order: start before end, under 24 hours, at least 5
                        // minutes long, start at least one minute ahead, then internet; the first
                        // check that fails supplies the message. The first check compares the
                        // startDate and endDate fields, not the locals.
                        this.startDate!!.run {
                        val description = if (before(this@ScheduleWebinarActivity.endDate)) {
                            if (totalHours < 24) {
                                if (totalMinutes >= 5) {
                                    if (minutes < 1) {
                                        getString(R.string.webinar_schedule_start_time)
                                    } else {
                                        if (HelperUtility.isInternetConnected(this@ScheduleWebinarActivity)) {
                                            createWebinar()
                                            // Returns from onClick so that no message is shown;
                                            // createWebinar reports its own progress and result.
                                            return
                                        } else {
                                            getString(R.string.no_internet)
                                        }
                                    }
                                } else {
                                    getString(R.string.webinar_minimum_duration)
                                }
                            } else {
                                getString(R.string.webinar_maximum_duration)
                            }
                        } else {
                            getString(R.string.after_date)
                        }

                        MessageUtils.showMessage(this@ScheduleWebinarActivity, description)
                        }
                } catch (exp: Exception) {
                    // A failure anywhere in the checks is only printed; no message is shown.
                    exp.printStackTrace()
                }
            }
            R.id.cl_repeat -> {
                // The repeat screen's answer is handled in onActivityResult.
                startActivityForResult(
                    Intent(
                        this@ScheduleWebinarActivity,
                        NewRepeatMeetingActivity::class.java
                    ), REPEAT_DATA_INDEX
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == REPEAT_DATA_INDEX) {
            textView_repeat_meeting_note.isSelected = true
            // Both the English value and its localised string are accepted, and the row always
            // shows the localised name; for any other value the labels stay unchanged.
            when (data?.getStringExtra("REPEAT_VALUE")) {
                "Never", getString(R.string.never) -> {
                    textView_repeat_meeting_value.text = getString(R.string.never)
                    textView_repeat_meeting_note.visibility = View.GONE
                }
                "Daily", getString(R.string.daily) -> {
                    textView_repeat_meeting_note.visibility = View.VISIBLE
                    textView_repeat_meeting_note.text =
                        data?.getStringExtra("REPEAT_TEXT")
                    textView_repeat_meeting_value.text = getString(R.string.daily)
                }
                "Weekly", getString(R.string.weekly) -> {
                    textView_repeat_meeting_note.visibility = View.VISIBLE
                    textView_repeat_meeting_note.text =
                        data?.getStringExtra("REPEAT_TEXT")
                    textView_repeat_meeting_value.text = getString(R.string.weekly)
                }
                "Monthly", getString(R.string.monthly) -> {
                    textView_repeat_meeting_note.visibility = View.VISIBLE
                    textView_repeat_meeting_note.text =
                        data?.getStringExtra("REPEAT_TEXT")
                    textView_repeat_meeting_value.text = getString(R.string.monthly)
                }
            }

            // A returned repeat object replaces repeatOptions; without one, the previous options
            // are kept, even when Never was chosen.
            data?.getStringExtra("REPEAT_OBJECT")?.let { repeatOptions = JSONObject(it) }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Keeps the end within one day after the start: moves it back or forward by a day.
    private fun adjustEndDate() {
        // Works on the stored strings; endDateTime is replaced only when a shift is needed.
        val startDateParsed = parseDate(startDateTime, "yyyy-MM-dd HH:mm")
        val endDateParsed = parseDate(endDateTime, "yyyy-MM-dd HH:mm")

        val calendar: Calendar
        val formatter: SimpleDateFormat
        val totalDuration = endDateParsed.time - startDateParsed.time
        val diff = TimeUnit.MILLISECONDS.toMinutes(totalDuration)

        // Example: start 23:30 and an end picked as 00:15 on the same day give -1395 minutes, so
        // the end moves to 00:15 on the next day, a 45-minute webinar. A difference above 1440
        // minutes, a full day, moves the end one day back.
        val res = when {
            diff > 1440 -> {
                calendar = Calendar.getInstance().apply {
                    time = endDateParsed
                    add(Calendar.DAY_OF_MONTH, -1)
                }
                formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                formatter.format(calendar.time)
            }
            diff < 0 -> {
                calendar = Calendar.getInstance().apply {
                    time = endDateParsed
                    add(Calendar.DAY_OF_MONTH, 1)
                }
                formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                formatter.format(calendar.time)
            }
            else -> {
                return
            }
        }

        endDateTime = res
    }

    /**
     * The day comes from the picked date if given, else from tv_start_date; the time is appended
     * exactly as the picker sent it after a "yyyy-MM-dd" day.
     */
    private fun buildDateTime(time: String, selected: String?): String {
        val dateStr =
            if (selected != null) HelperUtility.getCurrentTime(selected, "yyyy-MM-dd HH:mm", "dd/MM/yy")
            else tv_start_date.text.toString()
        val date = HelperUtility.getCurrentTime(dateStr, "dd/MM/yy", "yyyy-MM-dd")
        return "$date $time"
    }

    @Throws(ParseException::class)
    private fun formatWithOffset(time: String, offset: Int, format: String): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val outputFormatter = SimpleDateFormat(format, Locale.ENGLISH)
        val dateTime = formatter.parse(time) ?: Date()
        return outputFormatter.format(Date(dateTime.time + offset * 60 * 1000))
    }

    // Minutes up to the next quarter hour; a full quarter when already on one.
    private fun nextQuarterOffset(minutes: Int): Int {
        // Example: 7 gives (22 / 15) * 15 - 7 = 15 - 7 = 8, which reaches 15; 0 gives 15.
        return if (minutes % 15 != 0) (minutes + 15) / 15 * 15 - minutes else 15
    }

    /**
     * Opens the info screen for the saved meeting, reports RESULT_OK and closes this screen, so
     * each success path calls it last.
     */
    private fun openWebinarInfo(meetingJoin: MeetingJoin?) {
        val intent = Intent(this, WebinarInfoActivity::class.java)
        intent.putExtra("EXTRA_EDIT", false)
        intent.putExtra("EXTRA_CREATE_PAYLOAD", meetingJoin)
        startActivity(intent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Makes the device calendar match the switch: when off, any event for the meeting id is
     * deleted; when on, an event is added. Either step needs both permissions and does nothing
     * without them. Errors are only printed.
     */
    private fun addToCalendar(meetingJoin: MeetingJoin?) {
        try {
            if (!switch_add_to_calendar.isChecked) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    calendarProvider.deleteEvent(meetingJoin?.meetingId)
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
                    val desc = HelperUtility.getMeetingDescription(
                        this,
                        meetingJoin?.meetingUrl,
                        meetingJoin?.meetingCode,
                        meetingJoin?.pin
                    )
                    val calendarEvent = calendarProvider.addEvent(
                        meetingJoin?.meetingId,
                        meetingJoin?.topic,
                        meetingJoin?.startTime,
                        meetingJoin?.endTime,
                        desc,
                        meetingJoin?.hostName,
                        meetingJoin?.repeatOptions
                    )
                    // The alert appears only when addEvent reports success.
                    if (calendarEvent) {
                        val message = resources.getString(R.string.calendar_event_added)
                        MessageUtils.showAlert(this, message)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    private fun createWebinar() {
        // A blank subject falls back to the hint, which holds the name-based default set in
        // onCreate.
        val name = et_subject.text.trim()
        val topic = if (name.isNotEmpty())
            et_subject.text.toString().trim() else et_subject.hint.toString()

        if (switch_password.isChecked) {
            // A password must be exactly 5 characters long and pass isValidPin; otherwise the same
            // message is shown and nothing is sent.
            if (et_password.text.toString().length != 5) {
                MessageUtils.showMessage(this, getString(R.string.password_validation_message))
                return
            }
            if (!HelperUtility.isValidPin(et_password.text.toString())) {
                MessageUtils.showMessage(this, getString(R.string.password_validation_message))
                return
            }
        }

        // Shown before the request and dismissed in both the success and the error callbacks.
        mProgressDialog = ProgressAnimDialog.show(this, getString(R.string.creating_webinar), false, null)

        // Fixed media defaults; only the waiting room comes from the form.
        val advancedOptions = JSONObject()
        advancedOptions.put("hostVideo", false)
        advancedOptions.put("participantVideo", false)
        advancedOptions.put("hostAudio", true)
        advancedOptions.put("participantAudio", true)
        advancedOptions.put("waitingRoom", switch_waiting_room.isChecked)
        advancedOptions.put("joinBeforeHost", false)
        advancedOptions.put("loggedInOnly", false)
        advancedOptions.put("colleagueOnly", false)

        val webinarObject = JSONObject()

        webinarObject.put("enabled", true)

        val webinarOptions = JSONObject()
        webinarOptions.put("quesAns", switch_qna.isChecked)
        webinarOptions.put("practiceSession", switch_practice_session.isChecked)
        // Guests are allowed, and registrations approved at once, exactly when the authentication
        // switch is off. On load, that switch shows the inverse of registration.autoApprove.
        val allowGuests = !switch_authentication.isChecked
        webinarOptions.put("allowGuests", allowGuests)
        webinarOptions.put("onDemand", true)
        webinarOptions.put("record", switch_record_webinar.isChecked)

        val tickerObject = JSONObject()
        tickerObject.put("enabled", switch_ticker_text.isChecked)
        // The ticker text is sent empty while the switch is off, even if text was entered.
        tickerObject.put("text", if (switch_ticker_text.isChecked) tickerText else "")
        webinarOptions.put("ticker", tickerObject)

        webinarObject.put("options", webinarOptions)

        val registrationObject = JSONObject()
        registrationObject.put("enabled", switch_require_registration.isChecked)
        registrationObject.put("autoApprove", allowGuests)

        webinarObject.put("registration", registrationObject)

        val topicRequest = JSONObject()
        topicRequest.put("topic", topic)
        topicRequest.put("description", et_description.text.toString().trim())
        // Times come from the startDate and endDate fields set by the done button.
        topicRequest.put("startTime", HelperUtility.formatDate(startDate))
        topicRequest.put("endTime", HelperUtility.formatDate(endDate))
        topicRequest.put("recur", false)
        topicRequest.put("participants", JSONArray())
        topicRequest.put("isDynamicRoom", true)
        topicRequest.put("isPinEnabled", switch_password.isChecked)
        topicRequest.put("advancedOptions", advancedOptions)
        topicRequest.put("webinar", webinarObject)
        topicRequest.put("repeatOptions", repeatOptions)
        // roomPIN is added only while the password switch is on; isPinEnabled carries the switch
        // state either way.
        if (switch_password.isChecked) {
            topicRequest.put("roomPIN", et_password.text.toString())
        }

        var observable: io.reactivex.Single<MeetingJoin>? = null
        // An edit updates the meeting by id; a reschedule or a new webinar creates a meeting. The
        // update reply is the MeetingJoin itself, while the create reply holds it in meetingJoin.
        if (isUpdate!! && !isReschedule!!) {
            observable = NetworkUtility.getInstance(this)
                .updateMeeting(meetingDetails?.meetingId, topicRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // The calendar is synced before openWebinarInfo closes the screen.
            val subscribe: Disposable = observable.subscribe({//Success
                dismissProgress()
                addToCalendar(it)
                openWebinarInfo(it)
            }, ErrorHandlerConsumer(1, this))
            disposables.add(subscribe)
        } else {
            NetworkUtility.getInstance(this)
                .createMeeting(topicRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The form is cleared and reset to default times before the info screen opens.
                    et_subject.setText("")
                    et_description.setText("")
                    setDefaultDateTimes()
                    addToCalendar(it?.meetingJoin)
                    dismissProgress()
                    openWebinarInfo(it?.meetingJoin)
                }, ErrorHandlerConsumer(0, this)).let {
                    disposables.add(it)
                }
        }
    }

    @Throws(ParseException::class)
    private fun setDefaultDateTimes() {
        // Takes the local current time and the same moment plus durationMinutes, built as unpadded
        // strings that the "yyyy-MM-dd HH:mm" parse in formatWithOffset still reads.
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        val startTime = formatTimestamp(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE)
        )
        calendar.add(Calendar.MINUTE, durationMinutes)
        val endTime = formatTimestamp(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE)
        )
        // nextQuarterOffset(0) is always 15, so the start is now plus 15 minutes and the end 30
        // minutes after it: at 10:07 the form shows 10:22 AM to 10:52 AM, with seconds dropped.
        startDateTime = formatWithOffset(startTime, nextQuarterOffset(0), "yyyy-MM-dd HH:mm")
        endDateTime = formatWithOffset(endTime, nextQuarterOffset(0), "yyyy-MM-dd HH:mm")
        tv_start_date.text = formatWithOffset(startTime, nextQuarterOffset(0), "dd/MM/yyyy")
        tv_from.text = formatWithOffset(startTime, nextQuarterOffset(0), "hh:mm a")
        tv_to.text = formatWithOffset(endTime, nextQuarterOffset(0), "hh:mm a")
    }

    /**
     * A null string yields the current time; a string that does not match the format throws
     * ParseException.
     */
    private fun parseDate(time: String?, format: String): Date {
        val inputFormatter = SimpleDateFormat(format, Locale.ENGLISH)
        return if (time != null) inputFormatter.parse(time) ?: Date() else Date()
    }

    /**
     * Fields are joined without zero padding: month 3, day 5, hour 9 and minute 7 give "-3-5 9:7"
     * after the year.
     */
    private fun formatTimestamp(
        year: Int,
        month: Int,
        dayOfMonth: Int,
        hourOfDay: Int,
        minute: Int
    ): String {
        return StringBuffer()
                .append(year)
                .append("-")
                .append(month)
                .append("-")
                .append(dayOfMonth)
                .append(" ")
                .append(hourOfDay)
                .append(":")
                .append(minute)
                .toString()
    }

    /**
     * The type code, default and selected date-time go to the picker as arguments; the answer
     * returns through onDateSelected.
     */
    private fun showDatePicker(type: Int, defaultDate: String, selectedDate: String) {
        val dialog = DatePickerFragment()
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putString("defaultDate", defaultDate)
        bundle.putString("selectedDate", selectedDate)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "date_picker")
    }

    /**
     * Same arguments as the date picker; the answer returns through onTimeSelected, routed by
     * isFromTimeEditing.
     */
    private fun showTimePicker(type: Int, defaultDate: String, selectedDate: String) {
        val dialog = TimePickerFragment()
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putString("defaultDate", defaultDate)
        bundle.putString("selectedDate", selectedDate)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "time_picker")
    }

    /**
     * Dismisses only while the dialog is showing, so both the success and error paths can call it.
     */
    private fun dismissProgress() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // For request code 208, the calendar switch follows the first grant result; an empty
        // result leaves the switch unchanged.
        when (requestCode) {
            208 -> {
                if (grantResults.isNotEmpty()) {
                    switch_add_to_calendar.isChecked =
                        grantResults[DEFAULT_INDEX] == PackageManager.PERMISSION_GRANTED
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // In edit mode, the switch is refreshed from the calendar on every resume, so events
        // changed outside this screen are reflected.
        if (meetingDetails != null) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                switch_add_to_calendar.isChecked =
                    calendarProvider.hasEvent(meetingDetails?.meetingId)
            }
        }
    }

    override fun onDestroy() {
        // A save still running would answer a closed screen.
        disposables.clear()
        super.onDestroy()
    }

    /** The picked day: the shown start and end times now apply to it. */
    override fun onDateSelected(date: String) {
        // Clearing both picked times makes the done button rebuild start and end from the shown
        // time labels on the new day, unless a time is picked again.
        selectedDate = date
        selectedTime = ""
        selectedEndTime = ""
        isDateSelected = true
        tv_start_date.text = HelperUtility.getCurrentTime(date, "yyyy-MM-dd HH:mm", "dd/MM/yyyy")
    }

    /** The picked start or end time, on the picked day (else the shown one). */
    override fun onTimeSelected(time: String) {
        // A blank selectedDate means no day was picked, so buildDateTime uses the shown day.
        val dateTime = buildDateTime(time, selectedDate.ifBlank { null })
        val shown = HelperUtility.getCurrentTime(dateTime, "yyyy-MM-dd HH:mm", "hh:mm a")
        if (isFromTimeEditing) {
            selectedTime = dateTime
            tv_from.text = shown
        } else {
            selectedEndTime = dateTime
            tv_to.text = shown
        }
        // Marks the form for rebuilding at done, as onDateSelected does.
        isDateSelected = true
    }

    /**
     * Receives the ticker text; an empty text turns the ticker off.
     * **/
    override fun onTickerTextChanged(text: String?) {
        if (!text.isNullOrEmpty()) {
            tickerText = text
            switch_ticker_text.isChecked = true
        } else {
            switch_ticker_text.isChecked = false
        }
    }
}
