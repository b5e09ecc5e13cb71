/*
 * Models a webinar ticker, an optional on/off flag plus text, and writes it into Android parcels,
 * including when it is nested inside WebinarOptions. The creator reads back exactly what
 * writeToParcel wrote: a flag presence int, then the flag's value only when present, then the
 * text.
 */
package org.galsavik.meet.schedule.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class WebinarTicker implements Parcelable {
    public Boolean enabled;

    public static final Parcelable.Creator CREATOR = new WebinarTickerCreator();
    public String text;

    public static final class WebinarTickerCreator implements Parcelable.Creator {
        @Override
        public final Object[] newArray(int size) {
            return new WebinarTicker[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A presence int of 0 yields a null flag without reading a value int, which is why the
            // writer emits only a single 0 for null.
            return new WebinarTicker(parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readString());
        }
    }

    public WebinarTicker() {
        this(Boolean.FALSE, null);
    }

    public WebinarTicker(Boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }

    // A present flag is written as 1 followed by its value; an absent one as a single 0.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        Boolean enabled = this.enabled;
        int value;
        if (enabled != null) {
            parcel.writeInt(1);
            value = enabled.booleanValue() ? 1 : 0;
        } else {
            value = 0;
        }
        // Both branches share this write: it is the flag value after a 1, or the lone 0 that marks
        // a null flag.
        parcel.writeInt(value);
        parcel.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof WebinarTicker) {
                WebinarTicker webinarTicker = (WebinarTicker) obj;
                if (Intrinsics.areEqual(this.enabled, webinarTicker.enabled) && Intrinsics.areEqual(this.text, webinarTicker.text)) {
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
        // A null field adds 0. For example, enabled FALSE (hash 1237) with null text gives 1237
        // times 31 = 38347.
        int result = (enabled != null ? enabled.hashCode() : 0) * 31;
        String text = this.text;
        return result + (text != null ? text.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebinarTicker(enabled=");
        sb.append(this.enabled);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(")");
        return sb.toString();
    }
}
