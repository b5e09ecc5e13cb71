/*
 * Passes a room between screens as one Gson JSON string, written by writeToParcel and read back by
 * CREATOR. A new field therefore needs no parcel code, but both halves must keep using the same
 * Gson. Several fields have only setters, so their values leave the object through that JSON.
 * Identity is the id alone, so a copy changed on another screen still matches the original in sets
 * and lists.
 */
package org.galsavik.meet.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Objects;

/**
 * A room system (video conference room): its name, owner, link, PIN and the address it is reached
 * at (vcEmail); two are the same room when their ids are equal. Travels between screens as JSON.
 */
public class VideoConferenceRoomModel implements Parcelable {
    /**
     * Gson ignores static fields, so this instance is not part of the JSON.
     */
    private static final Gson GSON = new Gson();

    private String id;
    private String roomName;
    private String ownerId;
    private String link;
    private String password;
    private String vcEmail;
    private String favouriteId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVcEmail() {
        return vcEmail;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    @Override
    public boolean equals(Object other) {
        // For example, two rooms with id "r1" but different names are equal. Two rooms with null
        // ids are equal as well, and both hash to 0.
        return other instanceof VideoConferenceRoomModel && Objects.equals(id, ((VideoConferenceRoomModel) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(GSON.toJson(this));
    }

    public static final Creator<VideoConferenceRoomModel> CREATOR = new Creator<VideoConferenceRoomModel>() {
        @Override
        public VideoConferenceRoomModel createFromParcel(Parcel parcel) {
            return GSON.fromJson(parcel.readString(), VideoConferenceRoomModel.class);
        }

        @Override
        public VideoConferenceRoomModel[] newArray(int size) {
            return new VideoConferenceRoomModel[size];
        }
    };
}
