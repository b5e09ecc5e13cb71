package app.common.core.dashboard.view.activity.model

/** A weekday of a repeat rule, and whether the meeting repeats on it. */
class DayItem(val dayName: String, var selected: Boolean = false)

/** A week of the month ("First" … "Last") for a monthly rule. */
class WeekItem(val weekName: String)
