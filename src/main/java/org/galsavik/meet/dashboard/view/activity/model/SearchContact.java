/*
 * Holds the same person fields as ContactItem, but built in code through the constructor instead
 * of parsed. With no setters, the values cannot change afterwards.
 */
package org.galsavik.meet.dashboard.view.activity.model;

/** A person in search results. */
public class SearchContact {
    private String id;
    private String countryCode;
    private String mobile;
    private String email;
    private String imageUrl;
    private String lastName;
    private String firstName;

    /**
     * Takes lastName before firstName, the reverse of reading order. Every parameter is a String,
     * so swapped arguments still compile.
     */
    public SearchContact(String id, String countryCode, String mobile, String email, String imageUrl, String lastName, String firstName) {
        this.id = id;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.email = email;
        this.imageUrl = imageUrl;
        this.lastName = lastName;
        this.firstName = firstName;
    }

    public String getId() {
        return id;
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
