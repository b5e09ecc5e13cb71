/*
 * Holds a member record of four strings, filled either from JSON keys by Gson or through the
 * constructor, and carries it across Android Parcels. Equality and hashing use all four fields.
 * The parcel write order and the creator's read order must stay the same, or fields come back
 * swapped.
 */
package org.galsavik.meet.contacts.model;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Member implements Parcelable {

    /**
     * The JSON key "_id" fills this field, which the constructor and toString call id.
     */
    @SerializedName("_id")
    private String memberId;

    @SerializedName("userId")
    private String userId;

    @SerializedName("phoneNo")
    private String phoneNo;

    @SerializedName("name")
    private String name;

    /**
     * Fields start as empty strings rather than null.
     */
    public Member() {
        this("", "", "", "");
    }

    /**
     * Each argument is checked first, so a null here throws before any field is set.
     */
    public Member(String id, String userId, String phoneNo, String name) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(phoneNo, "phoneNo");
        Intrinsics.checkNotNullParameter(name, "name");
        this.memberId = id;
        this.userId = userId;
        this.phoneNo = phoneNo;
        this.name = name;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Member) {
                Member member = (Member) other;
                // Intrinsics.areEqual counts two null fields as equal, matching hashCode's
                // treatment of null as 0.
                if (Intrinsics.areEqual(this.memberId, member.memberId) && Intrinsics.areEqual(this.userId, member.userId) && Intrinsics.areEqual(this.phoneNo, member.phoneNo) && Intrinsics.areEqual(this.name, member.name)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String currentMemberId = this.memberId;
        int nameHash = 0;
        // Computes ((h(id)*31 + h(userId))*31 + h(phoneNo))*31 + h(name), with null as 0; for four
        // empty strings every h is 0, so the result is 0.
        int memberIdPart = (currentMemberId != null ? currentMemberId.hashCode() : 0) * 31;
        String currentUserId = this.userId;
        int userIdPart = (memberIdPart + (currentUserId != null ? currentUserId.hashCode() : 0)) * 31;
        String currentPhoneNo = this.phoneNo;
        int phoneNoPart = (userIdPart + (currentPhoneNo != null ? currentPhoneNo.hashCode() : 0)) * 31;
        String currentName = this.name;
        if (currentName != null) {
            nameHash = currentName.hashCode();
        }
        return phoneNoPart + nameHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Member(id=");
        builder.append(this.memberId);
        builder.append(", userId=");
        builder.append(this.userId);
        builder.append(", phoneNo=");
        builder.append(this.phoneNo);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(")");
        return builder.toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order here, id, userId, phoneNo, name, is the order createFromParcel reads back.
        parcel.writeString(this.memberId);
        parcel.writeString(this.userId);
        parcel.writeString(this.phoneNo);
        parcel.writeString(this.name);
    }

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Java evaluates arguments left to right, so the four reads fill id, userId, phoneNo
            // and name in the written order.
            return new Member(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new Member[size];
        }
    }

    /**
     * Android finds this field by the name CREATOR to rebuild Member objects from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
}
