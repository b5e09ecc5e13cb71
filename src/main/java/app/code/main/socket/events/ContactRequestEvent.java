package app.code.main.socket.events;

/**
 * The server tells of a new or answered contact request.
 */
public class ContactRequestEvent {
}
