/*
 * Carries the server's sign-out reason, which SocketManager takes from the message's data.
 */
package app.code.main.socket;

/**
 * The server has signed this user out; message says why.
 */
public class ForceLogoutEvent {
    public final String message;

    public ForceLogoutEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
