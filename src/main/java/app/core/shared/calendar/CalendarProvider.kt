/*
 * Writes meetings into the device calendar through the content resolver and remembers each new
 * event id under a per-meeting preference key. hasEvent and deleteEvent find the event later
 * through that key. addEvent picks the first calendar the provider returns, fills in title,
 * description, organizer, times and an optional repeat rule, then stores the new row's id.
 * Calendar permission is asked for separately with requestPermission; the resolver calls need it
 * granted.
 */
package app.core.shared.calendar

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.schedule.model.MeetingOptions
import java.util.TimeZone

/**
 * Meetings in the device's calendar: an event in the first calendar, remembered per meeting id
 * (setting "calendar_event_<meetingId>").
 */
class CalendarProvider(private val context: Context) {
    /**
     * A null meeting id gives the key "calendar_event_null", so all null ids share one entry.
     */
    private fun key(meetingId: String?) = "calendar_event_$meetingId"

    /** Asks for calendar access (request 208) unless both permissions are granted. */
    fun requestPermission(activity: Activity) {
        val permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        if (permissions.any { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }) {
            activity.requestPermissions(permissions, 208)
        }
    }

    /**
     * -1 marks an absent entry; any stored event id is non-negative.
     */
    fun hasEvent(meetingId: String?) = UserPreferences.sharedPreferences.getLong(key(meetingId), -1) >= 0

    /** Adds the meeting (times from the backend, UTC); false when there is no calendar to add to. */
    fun addEvent(meetingId: String?, topic: String?, startTime: String?, endTime: String?, description: String?,
                 hostName: String?, repeatOptions: MeetingOptions.RepeatOptions?): Boolean {
        val resolver = context.contentResolver
        // use closes the cursor; both an empty result and a null cursor end in false before
        // anything is written.
        val calendarId = resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            null, null, null)?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return false
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, topic)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.ORGANIZER, hostName)
            put(CalendarContract.Events.DTSTART, HelperUtility.parseMeetingTime(startTime))
            put(CalendarContract.Events.DTEND, HelperUtility.parseMeetingTime(endTime))
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            // Other repeat values, or none, add no RRULE, so the event happens once. For example
            // "weekly" gives "FREQ=WEEKLY".
            repeatOptions?.repeat?.takeIf { it in setOf("daily", "weekly", "monthly") }?.let {
                put(CalendarContract.Events.RRULE, "FREQ=" + it.uppercase())
            }
        }
        val uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return false
        // parseId reads the trailing number of the returned URI, which is the new event's id.
        UserPreferences.editor.putLong(key(meetingId), ContentUris.parseId(uri)).apply()
        return true
    }

    fun deleteEvent(meetingId: String?) {
        val eventId = UserPreferences.sharedPreferences.getLong(key(meetingId), -1)
        // Nothing was stored for this meeting, so there is nothing to delete.
        if (eventId < 0) return
        context.contentResolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null)
        // Removed after the delete, so hasEvent turns false.
        UserPreferences.editor.remove(key(meetingId)).apply()
    }
}
