package app.main.core.socket.events

/** The socket's word that the user's meetings changed; type "refreshmeetings". */
class RefreshMeetingsSocketEvent(val type: String?)
