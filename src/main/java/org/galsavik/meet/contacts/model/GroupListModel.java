/*
 * Carries one group and moves it across screens by parceling the whole object as one Gson JSON
 * string. writeToParcel and CREATOR are the two halves of that path and must stay symmetric.
 * Members are nested LocalSyncContacts, so they pass through the same Gson under that class's own
 * key names. description and photo have only setters, so their values reach other code through
 * that JSON.
 */
package org.galsavik.meet.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group: its name and description, its owner (id, name, phone), who created it, the chat
 * it belongs to (context), its photo and members. Travels between screens as JSON.
 */
public class GroupListModel implements Parcelable {
    /**
     * Shared by writeToParcel and CREATOR. Gson skips static fields, so this one never enters the
     * JSON.
     */
    private static final Gson GSON = new Gson();

    private String id;
    private String name;
    private String description;
    private String owner;
    private String ownerName;
    private String ownerPhone;
    private String context;
    private String photo;
    private String createdBy;
    /**
     * Gson builds the object through its no-argument constructor, so JSON without a members key
     * keeps this empty list. An explicit null, or setMembers(null), still leaves null.
     */
    private List<LocalSyncContacts> members = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public List<LocalSyncContacts> getMembers() {
        return members;
    }

    public void setMembers(List<LocalSyncContacts> members) {
        this.members = members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(GSON.toJson(this));
    }

    public static final Creator<GroupListModel> CREATOR = new Creator<GroupListModel>() {
        @Override
        public GroupListModel createFromParcel(Parcel parcel) {
            // Must mirror writeToParcel: it reads one string and parses it back with the same
            // Gson. For example, a member written with id "u1" reads back from "userId":"u1".
            return GSON.fromJson(parcel.readString(), GroupListModel.class);
        }

        @Override
        public GroupListModel[] newArray(int size) {
            return new GroupListModel[size];
        }
    };
}
