package app.core.shared.contacts.model;

import java.io.Serializable;

/** Someone picked to invite: an app user (userId), or an email or phone number. */
public class InviteeModel implements Serializable {
    public String name = "";
    public String lastName = "";
    public String email = "";
    public String phoneNo = "";
    public String userId = "";
}
