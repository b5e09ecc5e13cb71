/*
 * A single callback carrying the socket's app event message, which may be null.
 */
package app.main.core.socket.listeners.dashboard

/** What the home screen hears from the app socket. */
interface DashboardTabCallbacks {
    fun onAppEvent(message: String?)
}
