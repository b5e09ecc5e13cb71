package org.galsavik.meet.schedule.model;

/** Someone invited to a meeting: a user of the app (userId) or an email or phone number. */
public class Participants extends GsonParcelable {
    public String userId = "";
    public String name = "";
    public String lastName = "";
    public String email = "";
    public String phoneNo = "";

    public static final Creator<Participants> CREATOR = creator(Participants.class);
}
