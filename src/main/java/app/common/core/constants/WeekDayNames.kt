/*
 * Weekday names, from index 0 for Monday to index 6 for Sunday.
 */
package app.common.core.constants

/** The weekdays in the order of a repeat rule's daysOfWeek flags. */
object WeekDayNames {
    @JvmField
    val dayNames = arrayOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
}
