/*
 * Both fields are filled only by reflection, such as a JSON parser, since there are no setters or
 * constructor.
 */
package org.galsavik.meet.network.models;

/** Whether the user is in a call now ("idle" or "in_call"), and the state of that meeting. */
public class CallStatus {
    private String callStatus;
    private String meetingStatus;

    public String getCallStatus() {
        return callStatus;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }
}
