package app.main.core.common.config

/** Keys of the home screen's notification extras. */
object AppConfig2 {
    val prefKey = "is_from_schedule_meeting"
}
