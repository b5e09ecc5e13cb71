/**
 * The views of layout activity_schedule_webinar as the schedule-webinar screen reads them (the
 * form that Kotlin's removed synthetic view properties gave).
 */
package kotlinx.android.synthetic.main.activity_schedule_webinar

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.galsavik.rilconferences.R

/**
 * Each property calls findViewById on every read and caches nothing. It finds its view only after
 * setContentView has set this layout, and a read inside a loop repeats the search. The declared
 * type is a cast, so a view of another class under the id makes the read throw ClassCastException.
 */
val Activity.et_subject: EditText get() = findViewById(R.id.et_subject)
val Activity.et_description: EditText get() = findViewById(R.id.et_description)
val Activity.et_password: EditText get() = findViewById(R.id.et_password)
val Activity.tv_start_date: TextView get() = findViewById(R.id.tv_start_date)
val Activity.tv_from: TextView get() = findViewById(R.id.tv_from)
val Activity.tv_to: TextView get() = findViewById(R.id.tv_to)
val Activity.titleText: TextView get() = findViewById(R.id.titleText)
/**
 * Typed as plain View, the done and back buttons offer only what View has, such as click listeners
 * and visibility.
 */
val Activity.done_button: View get() = findViewById(R.id.done_button)
val Activity.back_button: View get() = findViewById(R.id.back_button)
/**
 * The cl_ containers are read as View, so only View's members, such as visibility and click
 * listeners, reach them.
 */
val Activity.cl_fromDate: View get() = findViewById(R.id.cl_fromDate)
val Activity.cl_fromTime: View get() = findViewById(R.id.cl_fromTime)
val Activity.cl_toTime: View get() = findViewById(R.id.cl_toTime)
val Activity.cl_repeat: View get() = findViewById(R.id.cl_repeat)
val Activity.cl_password: View get() = findViewById(R.id.cl_password)
val Activity.view_webinar_password_divider: View get() = findViewById(R.id.view_webinar_password_divider)
val Activity.textView_repeat_meeting_value: TextView get() = findViewById(R.id.textView_repeat_meeting_value)
val Activity.textView_repeat_meeting_note: TextView get() = findViewById(R.id.textView_repeat_meeting_note)
/**
 * Every switch_ id must name a SwitchCompat in the layout for these reads to succeed.
 */
val Activity.switch_add_to_calendar: SwitchCompat get() = findViewById(R.id.switch_add_to_calendar)
val Activity.switch_password: SwitchCompat get() = findViewById(R.id.switch_password)
val Activity.switch_ticker_text: SwitchCompat get() = findViewById(R.id.switch_ticker_text)
val Activity.switch_require_registration: SwitchCompat get() = findViewById(R.id.switch_require_registration)
val Activity.switch_qna: SwitchCompat get() = findViewById(R.id.switch_qna)
val Activity.switch_practice_session: SwitchCompat get() = findViewById(R.id.switch_practice_session)
val Activity.switch_authentication: SwitchCompat get() = findViewById(R.id.switch_authentication)
val Activity.switch_record_webinar: SwitchCompat get() = findViewById(R.id.switch_record_webinar)
val Activity.switch_waiting_room: SwitchCompat get() = findViewById(R.id.switch_waiting_room)
