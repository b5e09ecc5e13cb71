/*
 * A Parcelable holder for a participant's user name, user id and type, each of which may be null.
 * equals and hashCode compare all three fields with null-safe checks. writeToParcel writes the
 * fields in the same order that the creator reads them back, and the creator passes them to the
 * three-argument constructor. The no-argument constructor leaves every field null.
 */
package org.galsavik.meet.dashboard.view.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class RecentsParticipantDetailsModel implements Parcelable {

    public String userName;
    public String userId;

    public String type;


    // The passed values are not used; every field starts out null.
    public RecentsParticipantDetailsModel(String userName, String userId, String type, int mask) {
        this.userName = null;
        this.userId = null;
        this.type = null;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RecentsParticipantDetailsModel) {
                RecentsParticipantDetailsModel recentsParticipantDetailsModel = (RecentsParticipantDetailsModel) obj;
                // areEqual treats two nulls as equal, so two all-null models match.
                if (Intrinsics.areEqual(this.userName, recentsParticipantDetailsModel.userName) && Intrinsics.areEqual(this.userId, recentsParticipantDetailsModel.userId) && Intrinsics.areEqual(this.type, recentsParticipantDetailsModel.type)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        String userName = this.userName;
        int i = 0;
        // Each field's hash, or 0 for null, is added and then multiplied by 31. With userName "a"
        // (97) and the other fields null, the result is (97*31+0)*31+0 = 93217.
        int result = (userName != null ? userName.hashCode() : 0) * 31;
        String userId = this.userId;
        result = (result + (userId != null ? userId.hashCode() : 0)) * 31;
        String type = this.type;
        if (type != null) {
            i = type.hashCode();
        }
        return result + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RecentsParticipantDetailsModel(userName=");
        sb.append(this.userName);
        sb.append(", userId=");
        sb.append(this.userId);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the three readString calls in createFromParcel, or values
        // land in the wrong fields.
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.userName);
        parcel.writeString(this.userId);
        parcel.writeString(this.type);
    }

    public static final class ParticipantDetailsCreator implements Parcelable.Creator {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // readString returns null where null was written, so null fields survive the round
            // trip.
            return new RecentsParticipantDetailsModel(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new RecentsParticipantDetailsModel[i];
        }
    }

    public RecentsParticipantDetailsModel() {
        // Passing nulls and 7 yields a model whose three fields are all null.
        this(null, null, null, 7);
    }

    public RecentsParticipantDetailsModel(String userName, String userId, String type) {
        this.userName = userName;
        this.userId = userId;
        this.type = type;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ParticipantDetailsCreator();
}
