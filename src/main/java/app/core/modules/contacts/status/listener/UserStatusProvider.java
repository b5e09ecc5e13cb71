/*
 * Implemented by a screen's context; ContactsSearchAdapter asks it once per contact id.
 */
package app.core.modules.contacts.status.listener;

/**
 * Knows the presence ("online", "busy", "away", "offline") of the users a screen lists.
 */
public interface UserStatusProvider {
    String getUserStatus(String userId);
}
