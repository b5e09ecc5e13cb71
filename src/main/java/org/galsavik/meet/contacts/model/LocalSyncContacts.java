/*
 * Models a contact as the backend's user JSON, with id and lastName renamed to userId and lname
 * through Gson annotations. The same Gson mapping serves both parsing and parceling. writeToParcel
 * writes the whole object as one JSON string and CREATOR parses it back, so every non-static
 * field, nested picture data included, crosses screens together. Identity is the id alone, which
 * makes sets, maps and list lookups treat two copies of a user as one.
 */
package org.galsavik.meet.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A user as the contact screens show them, in the backend's user form; two are the same user when
 * their ids are equal. Travels between screens as that JSON.
 */
public class LocalSyncContacts implements Parcelable {
    private static final Gson GSON = new Gson();

    /**
     * Gson maps the key "userId" to id and "lname" to lastName, both when parsing and when
     * parceling. Renaming these annotations changes which fields backend replies fill in.
     */
    @SerializedName("userId")
    public String id;
    public String name;
    @SerializedName("lname")
    public String lastName;
    public String phone;
    private String email;
    private String imageUrl;
    private String favouriteId;
    public ProfilePicMetaData profilePicMetaData;

    /** The stored picture of a user: its key (empty for none) and file name. */
    public static class ProfilePicMetaData {
        private String picKey;
        private String imageName;

        public String getPicKey() {
            return picKey;
        }

        public String getImageName() {
            return imageName;
        }
    }

    /**
     * Gson uses this no-argument constructor when parsing.
     */
    public LocalSyncContacts() {
    }

    public LocalSyncContacts(String id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    /** How a chat with this contact is described: the email, else the phone number. */
    public String getChatDescription() {
        // With email null or "", this returns phone, which may itself be null. Any non-empty email
        // wins over the phone.
        return email == null || email.isEmpty() ? phone : email;
    }

    @Override
    public boolean equals(Object other) {
        // Only ids are compared. Two copies with different names but the same id are equal. Two
        // contacts with null ids are equal too, both with hash 0 from Objects.hashCode.
        return other instanceof LocalSyncContacts && Objects.equals(id, ((LocalSyncContacts) other).id);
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

    public static final Creator<LocalSyncContacts> CREATOR = new Creator<LocalSyncContacts>() {
        @Override
        public LocalSyncContacts createFromParcel(Parcel parcel) {
            return GSON.fromJson(parcel.readString(), LocalSyncContacts.class);
        }

        @Override
        public LocalSyncContacts[] newArray(int size) {
            return new LocalSyncContacts[size];
        }
    };
}
