/*
 * Holds one conference participant's details and implements Parcelable, so it can be carried in
 * Android intents and bundles. Four strings are written to and read from the parcel in a fixed
 * order, which the constructor and writeToParcel must both keep.
 */
package org.galsavik.meet.conference.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Participants implements Parcelable {

    private String name;
    private String imageUrl;
    private String userId;
    /**
     * Starts false and is not written to the parcel, so a copy rebuilt from a parcel always reads
     * false here.
     */
    private Boolean muted = false;
    private String role;

    public Participants() {
    }

    /**
     * Reads must follow writeToParcel's order of userId, name, imageUrl, role, or the fields get
     * each other's values.
     */
    protected Participants(Parcel in) {
        userId = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        role = in.readString();
    }

    /**
     * Android looks up this static field by name when it rebuilds Participants from a parcel.
     */
    public static final Creator<Participants> CREATOR = new Creator<Participants>() {
        @Override
        public Participants createFromParcel(Parcel in) {
            return new Participants(in);
        }

        @Override
        public Participants[] newArray(int size) {
            return new Participants[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public Boolean getMuted() {
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public void setPinned(Boolean pinned) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(role);
    }
}
