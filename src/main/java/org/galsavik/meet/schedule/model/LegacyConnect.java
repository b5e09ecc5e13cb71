/*
 * Parcels field by field rather than as JSON, and two instances are equal when both addresses
 * match. The public no-argument constructor lets a JSON parser build it; the Parcel constructor
 * serves CREATOR.
 */
package org.galsavik.meet.schedule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * How a room is reached from a room system (SIP or H.323), as the backend gives it.
 */
public class LegacyConnect implements Parcelable {
    @SerializedName("sipUrl")
    public String sipUrl;

    @SerializedName("h323Ip")
    public String h323Ip;

    public LegacyConnect() {
    }

    /**
     * Must read in the order writeToParcel writes, sipUrl then h323Ip; reversing one side swaps
     * the two values.
     */
    LegacyConnect(Parcel parcel) {
        sipUrl = parcel.readString();
        h323Ip = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(sipUrl);
        parcel.writeString(h323Ip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Null-safe through Objects.equals, so two instances with both fields null are equal.
        // hashCode hashes the same two fields to keep the equals contract.
        return other instanceof LegacyConnect && Objects.equals(sipUrl, ((LegacyConnect) other).sipUrl)
                && Objects.equals(h323Ip, ((LegacyConnect) other).h323Ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sipUrl, h323Ip);
    }

    public static final Creator<LegacyConnect> CREATOR = new Creator<LegacyConnect>() {
        @Override
        public LegacyConnect createFromParcel(Parcel parcel) {
            return new LegacyConnect(parcel);
        }

        @Override
        public LegacyConnect[] newArray(int size) {
            return new LegacyConnect[size];
        }
    };
}
