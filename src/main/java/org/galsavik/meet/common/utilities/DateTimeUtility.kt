/*
 * Provides fixed English-locale formatters for meeting dates, and the current time in UTC.
 */
package org.galsavik.meet.common.utilities

import java.text.SimpleDateFormat
import java.util.Locale

/** The English date formats of meeting dates and their parts. */
object DateTimeUtility {
    /**
     * For example, "Mon 15 Mar, 2027".
     */
    val MEETING_DATE_ENG_SDF = SimpleDateFormat("EEE dd MMM, yyyy", Locale.ENGLISH)
    val DAY_ENG_SDF = SimpleDateFormat("dd", Locale.ENGLISH)
    val MONTH_ENG_SDF = SimpleDateFormat("MMM", Locale.ENGLISH)
    val YEAR_ENG_SDF = SimpleDateFormat("yyyy", Locale.ENGLISH)

    /** Now, in UTC, in the given pattern. */
    fun getCurrentTimeInUTC(pattern: String): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())
}
