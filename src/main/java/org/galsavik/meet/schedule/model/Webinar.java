/*
 * Plain public fields are filled by name from JSON. enabled is boxed, so it is null when the
 * answer omits it.
 */
package org.galsavik.meet.schedule.model;

/** A meeting's webinar part, as the backend describes it: its options, registration and the attendees' link. */
public class Webinar {
    public Boolean enabled;
    public WebinarOptions options;
    public WebinarRegistration registration;
    public Activation activation;

    public static class Activation {
        public String url;
    }
}
