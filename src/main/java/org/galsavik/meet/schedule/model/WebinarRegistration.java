/*
 * Carries a webinar's registration settings, which are two Boolean switches, a day count and two
 * strings, and moves them across Android parcels. writeToParcel and the nested creator must agree
 * on field order: enabled, autoApprove, closeBeforeDays, hash, url. Each boxed field uses a
 * presence int before its value, while the strings rely on Parcel's own string encoding, which
 * carries null itself. equals, hashCode and toString cover all five fields.
 */
package org.galsavik.meet.schedule.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class WebinarRegistration implements Parcelable {
    public Boolean autoApprove;

    public static final Parcelable.Creator CREATOR = new WebinarRegistrationCreator();
    public Integer closeBeforeDays;
    public Boolean enabled;
    public String hash;
    public String url;

    public static final class WebinarRegistrationCreator implements Parcelable.Creator {
        @Override
        public final Object[] newArray(int size) {
            return new WebinarRegistration[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Arguments are evaluated left to right, so this reads enabled, autoApprove and
            // closeBeforeDays (each a presence int, then a value only when present) and then hash
            // and url, matching the write order. For a default instance the ints are 1, 0, 1, 0,
            // 1, 0, followed by two null strings.
            return new WebinarRegistration(parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null, parcel.readString(), parcel.readString());
        }
    }

    public WebinarRegistration() {
        // Defaults are explicit: both switches are false and the day count is zero rather than
        // null, while hash and url stay null.
        this(Boolean.FALSE, Boolean.FALSE, Integer.valueOf(0), null, null);
    }

    public WebinarRegistration(Boolean enabled, Boolean autoApprove, Integer closeBeforeDays, String hash, String url) {
        this.enabled = enabled;
        this.autoApprove = autoApprove;
        this.closeBeforeDays = closeBeforeDays;
        this.hash = hash;
        this.url = url;
    }

    // Nullable boxed fields are written as a presence flag (1/0) followed by their value when present.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        Boolean enabled = this.enabled;
        if (enabled != null) {
            parcel.writeInt(1);
            parcel.writeInt(enabled.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean autoApprove = this.autoApprove;
        if (autoApprove != null) {
            parcel.writeInt(1);
            parcel.writeInt(autoApprove.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Integer closeBeforeDays = this.closeBeforeDays;
        if (closeBeforeDays != null) {
            parcel.writeInt(1);
            // The Integer is unboxed only in this branch, where it is known to be non-null.
            parcel.writeInt(closeBeforeDays);
        } else {
            parcel.writeInt(0);
        }
        // The strings come last and have no separate presence int, because readString in the
        // creator restores a written null as null.
        parcel.writeString(this.hash);
        parcel.writeString(this.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof WebinarRegistration) {
                WebinarRegistration webinarRegistration = (WebinarRegistration) obj;
                if (Intrinsics.areEqual(this.enabled, webinarRegistration.enabled) && Intrinsics.areEqual(this.autoApprove, webinarRegistration.autoApprove) && Intrinsics.areEqual(this.closeBeforeDays, webinarRegistration.closeBeforeDays) && Intrinsics.areEqual(this.hash, webinarRegistration.hash) && Intrinsics.areEqual(this.url, webinarRegistration.url)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean enabled = this.enabled;
        // This uses the same multiply-by-31 scheme as the other models. A null field adds 0, and
        // Integer.hashCode is the value itself, so a closeBeforeDays of 0 adds the same as a null
        // would.
        int result = (enabled != null ? enabled.hashCode() : 0) * 31;
        Boolean autoApprove = this.autoApprove;
        result = (result + (autoApprove != null ? autoApprove.hashCode() : 0)) * 31;
        Integer closeBeforeDays = this.closeBeforeDays;
        result = (result + (closeBeforeDays != null ? closeBeforeDays.hashCode() : 0)) * 31;
        String hash = this.hash;
        result = (result + (hash != null ? hash.hashCode() : 0)) * 31;
        String url = this.url;
        return result + (url != null ? url.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebinarRegistration(enabled=");
        sb.append(this.enabled);
        sb.append(", autoApprove=");
        sb.append(this.autoApprove);
        sb.append(", closeBeforeDays=");
        sb.append(this.closeBeforeDays);
        sb.append(", hash=");
        sb.append(this.hash);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(")");
        return sb.toString();
    }
}
