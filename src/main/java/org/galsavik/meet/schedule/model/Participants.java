/*
 * Parcels as JSON through GsonParcelable and also implements Serializable, so either mechanism can
 * carry it. Field initializers supply values for keys the JSON leaves out; for example, a missing
 * type reads as "JMB".
 */
package org.galsavik.meet.schedule.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Someone invited to a meeting: a user of the app (userId) or an email or phone number; or a group
 * of users ("GROUP": userId is the group's id, memberIds its members). Two are the same invitee
 * when their type and id are.
 */
public class Participants extends GsonParcelable implements Serializable {
    public String userId = "";
    public String name = "";
    public String lastName = "";
    public String email = "";
    public String phoneNo = "";
    /** "JMB" (a user of the app), "GROUP", or "OTHERS" (someone reached by email or phone). */
    public String type = "JMB";
    public ArrayList<String> memberIds = new ArrayList<>();

    public static final Creator<Participants> CREATOR = creator(Participants.class);

    @Override
    public boolean equals(Object other) {
        // Only type and userId count. "JMB" and "GROUP" with the same userId differ, while two
        // entries sharing both but with different names are equal, so a HashSet keeps one.
        // hashCode hashes the same pair.
        return other instanceof Participants && Objects.equals(type, ((Participants) other).type)
                && Objects.equals(userId, ((Participants) other).userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, userId);
    }
}
