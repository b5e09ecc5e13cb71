package app.main.core.support

/** The home screen's injected event tracker; the screen sends its events through AnalyticsTracker. */
class EventTracker
