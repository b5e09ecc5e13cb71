/*
 * Holds one group member's id, first name and last name as a Parcelable value that can travel
 * through an Android Parcel and be compared by value. writeToParcel writes the three strings in a
 * fixed order, and the nested creator reads them back in that same order into the three-argument
 * constructor. equals and hashCode both use all three fields and treat null fields as ordinary
 * values.
 */
package org.galsavik.meet.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class GroupUsersData implements Parcelable {
    public String userId;
    public String userName;
    public String lastName;

    /**
     * The no-argument constructor starts every field as an empty string. The three-argument one
     * stores whatever it is given, including null, which Parcel.readString can return.
     */
    public GroupUsersData() {
        userId = "";
        userName = "";
        lastName = "";
    }
    public GroupUsersData(String userId, String userName, String lastName) {
        this.userId = userId;
        this.userName = userName;
        this.lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is always equal. Anything that is not a GroupUsersData, null
        // included, is unequal. Otherwise all three fields must match, and two nulls count as a
        // match.
        if (this != obj) {
            if (obj instanceof GroupUsersData) {
                GroupUsersData groupUsersData = (GroupUsersData) obj;
                if (!Intrinsics.areEqual(this.userId, groupUsersData.userId) || !Intrinsics.areEqual(this.userName, groupUsersData.userName) || !Intrinsics.areEqual(this.lastName, groupUsersData.lastName)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String id = this.userId;
        int lastNameHash = 0;
        // Combines the fields with the usual multiplier of 31, with null counted as 0. Example:
        // userId "a" (hash 97) and the other two fields null gives (97*31 + 0)*31 + 0 = 93217.
        int idHash = (id != null ? id.hashCode() : 0) * 31;
        String name = this.userName;
        int nameHash = (idHash + (name != null ? name.hashCode() : 0)) * 31;
        String lName = this.lastName;
        if (lName != null) {
            lastNameHash = lName.hashCode();
        }
        return nameHash + lastNameHash;
    }

    @Override
    public final String toString() {
        return "GroupUsersData(id=" + this.userId + ", name=" + this.userName + ", lName=" + this.lastName + ")";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // This order must match the read order in createFromParcel: userId, userName, lastName.
        parcel.writeString(this.userId);
        parcel.writeString(this.userName);
        parcel.writeString(this.lastName);
    }

    /**
     * The platform finds the creator through this public static field named CREATOR.
     */
    public static final Creator CREATOR = new GroupUsersDataCreator();

    public static final class GroupUsersDataCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Java evaluates arguments left to right, so the three reads fill userId, userName and
            // lastName in the order they were written.
            return new GroupUsersData(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GroupUsersData[size];
        }
    }
}
