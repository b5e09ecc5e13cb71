/*
 * Holds a webinar's option flags and an optional nested ticker, and moves them across Android
 * parcels. writeToParcel writes the ticker and then the five Boolean flags in a fixed order, each
 * behind a presence int, and the nested creator reads them back in that same order, so adding or
 * reordering a field means changing both sides together. The no-argument constructor sets every
 * flag to false and leaves the ticker null, while the full constructor accepts nulls, which come
 * back as null after a parcel round trip. equals, hashCode and toString cover all six fields with
 * null-safe comparisons.
 */
package org.galsavik.meet.schedule.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class WebinarOptions implements Parcelable {
    public Boolean allowGuests;

    /**
     * Creator that Android uses to rebuild instances from a parcel; the Parcelable contract finds
     * it through this public static CREATOR field.
     */
    public static final Parcelable.Creator CREATOR = new WebinarOptionsCreator();
    public Boolean onDemand;
    public Boolean practiceSession;
    public Boolean quesAns;
    public Boolean record;
    public WebinarTicker ticker;

    public static final class WebinarOptionsCreator implements Parcelable.Creator {
        @Override
        public final Object[] newArray(int size) {
            return new WebinarOptions[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Java evaluates constructor arguments left to right, so the reads run in parameter
            // order: ticker, quesAns, practiceSession, allowGuests, onDemand, record, which
            // matches writeToParcel. Each flag uses one presence int and, only when that int is
            // non-zero, one value int. A present ticker is read inline by WebinarTicker's own
            // creator, so its data must sit exactly where writeToParcel put it.
            return new WebinarOptions(parcel.readInt() != 0 ? (WebinarTicker) WebinarTicker.CREATOR.createFromParcel(parcel) : null, parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null);
        }
    }

    public WebinarOptions() {
        // Every option is explicitly false rather than null, so a default instance writes each
        // flag as the pair 1, 0.
        this(null, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
    }

    public WebinarOptions(WebinarTicker webinarTicker, Boolean quesAns, Boolean practiceSession, Boolean allowGuests, Boolean onDemand, Boolean record) {
        this.ticker = webinarTicker;
        this.quesAns = quesAns;
        this.practiceSession = practiceSession;
        this.allowGuests = allowGuests;
        this.onDemand = onDemand;
        this.record = record;
    }

    // Each nullable field is written as a presence flag (1/0) followed by its value when present.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        WebinarTicker webinarTicker = this.ticker;
        if (webinarTicker != null) {
            parcel.writeInt(1);
            // The ticker writes its own fields into the same parcel right after the presence 1,
            // and it always receives flags 0.
            webinarTicker.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean quesAns = this.quesAns;
        if (quesAns != null) {
            parcel.writeInt(1);
            parcel.writeInt(quesAns.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean practiceSession = this.practiceSession;
        if (practiceSession != null) {
            parcel.writeInt(1);
            parcel.writeInt(practiceSession.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean allowGuests = this.allowGuests;
        if (allowGuests != null) {
            parcel.writeInt(1);
            parcel.writeInt(allowGuests.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean onDemand = this.onDemand;
        if (onDemand != null) {
            parcel.writeInt(1);
            parcel.writeInt(onDemand.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean record = this.record;
        if (record != null) {
            parcel.writeInt(1);
            parcel.writeInt(record.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content-description
        // bitmask is 0.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once. Otherwise the other object must be a WebinarOptions whose
        // six fields all match under null-safe equality, where two nulls count as equal.
        if (this != obj) {
            if (obj instanceof WebinarOptions) {
                WebinarOptions webinarOptions = (WebinarOptions) obj;
                if (Intrinsics.areEqual(this.ticker, webinarOptions.ticker) && Intrinsics.areEqual(this.quesAns, webinarOptions.quesAns) && Intrinsics.areEqual(this.practiceSession, webinarOptions.practiceSession) && Intrinsics.areEqual(this.allowGuests, webinarOptions.allowGuests) && Intrinsics.areEqual(this.onDemand, webinarOptions.onDemand) && Intrinsics.areEqual(this.record, webinarOptions.record)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        WebinarTicker webinarTicker = this.ticker;
        // Each field adds its hash (0 for null), and the running total is multiplied by 31 before
        // the next field. In the default instance every Boolean is FALSE, hash 1237, and the null
        // ticker adds 0.
        int result = (webinarTicker != null ? webinarTicker.hashCode() : 0) * 31;
        Boolean quesAns = this.quesAns;
        result = (result + (quesAns != null ? quesAns.hashCode() : 0)) * 31;
        Boolean practiceSession = this.practiceSession;
        result = (result + (practiceSession != null ? practiceSession.hashCode() : 0)) * 31;
        Boolean allowGuests = this.allowGuests;
        result = (result + (allowGuests != null ? allowGuests.hashCode() : 0)) * 31;
        Boolean onDemand = this.onDemand;
        result = (result + (onDemand != null ? onDemand.hashCode() : 0)) * 31;
        Boolean record = this.record;
        return result + (record != null ? record.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebinarOptions(ticker=");
        sb.append(this.ticker);
        sb.append(", quesAns=");
        sb.append(this.quesAns);
        sb.append(", practiceSession=");
        sb.append(this.practiceSession);
        sb.append(", allowGuests=");
        sb.append(this.allowGuests);
        sb.append(", onDemand=");
        sb.append(this.onDemand);
        sb.append(", record=");
        sb.append(this.record);
        sb.append(")");
        return sb.toString();
    }
}
