/*
 * Holds a directory person as the backend sends it. The class has no constructor or setter, so its
 * fields are filled only by reflection, as Gson does, and are read only through the getters.
 */
package org.galsavik.meet.dashboard.view.activity.model;

/** A user found in the people directory (not one of the user's contacts). */
public class ContactItem {
    private String id;
    private String countryCode;
    private String mobile;
    private String email;
    private String imageUrl;
    private String lastName;
    private String firstName;

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }
}
