/*
 * Gets its Parcelable CREATOR from GsonParcelable.creator() for this class. The public fields
 * carry no serialized-name annotations.
 */
package org.galsavik.meet.contacts.model;

import org.galsavik.meet.schedule.model.GsonParcelable;

/** The owner of a personal room, as the backend names them. */
public class PersonalUserOwnerCorpDetails extends GsonParcelable {
    public String userId;
    public String name;
    public String lname;
    public String email;

    public static final Creator<PersonalUserOwnerCorpDetails> CREATOR = creator(PersonalUserOwnerCorpDetails.class);
}
