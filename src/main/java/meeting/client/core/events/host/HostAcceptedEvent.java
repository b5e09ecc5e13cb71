/*
 * Carries one immutable type string for subscribers. The constructor stores it unchecked, so any
 * value, null included, comes back from getType.
 */
package meeting.client.core.events.host;

/** The host let a waiting participant in; type "joiningInvitationAccepted". */
public class HostAcceptedEvent {
    private final String type;

    public HostAcceptedEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
