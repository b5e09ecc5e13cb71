/*
 * A room summary that Gson maps from JSON and that travels as a Parcelable, with every field
 * allowed to be null. equals, hashCode and toString cover all five fields. The creator rebuilds an
 * instance by reading the fields in the order writeToParcel writes them. The no-argument
 * constructor sets every field to null, and no method here rejects a null value.
 */
package org.galsavik.meet.myroom.model;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class RoomModel implements Parcelable {

    @SerializedName("roomkey")
    private String roomKey;

    @SerializedName("roomurl")
    private String roomUrl;

    /**
     * Gson's string adapter also accepts a JSON number for this key and stores it as text.
     */
    @SerializedName("roomid")
    private String roomId;

    @SerializedName("gatewayip")
    private String gatewayIp;

    /**
     * Boxed so that it can hold null; it is parceled behind a presence flag.
     */
    @SerializedName("extension")
    private Long extension;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RoomModel) {
                RoomModel roomModel = (RoomModel) obj;
                // areEqual compares the Long values with equals, so equal values in different
                // boxes still match.
                if (Intrinsics.areEqual(this.roomKey, roomModel.roomKey) && Intrinsics.areEqual(this.roomUrl, roomModel.roomUrl) && Intrinsics.areEqual(this.roomId, roomModel.roomId) && Intrinsics.areEqual(this.gatewayIp, roomModel.gatewayIp) && Intrinsics.areEqual(this.extension, roomModel.extension)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        String roomKey = this.roomKey;
        int extensionHash = 0;
        // Each field's hash, or 0 for null, is added and multiplied by 31. With roomKey "a" (97)
        // and the rest null: 97*31=3007, then 93217, then 2889727, then 89581537, plus 0 for
        // extension.
        int result = (roomKey != null ? roomKey.hashCode() : 0) * 31;
        String roomUrl = this.roomUrl;
        result = (result + (roomUrl != null ? roomUrl.hashCode() : 0)) * 31;
        String roomId = this.roomId;
        result = (result + (roomId != null ? roomId.hashCode() : 0)) * 31;
        String gatewayIp = this.gatewayIp;
        result = (result + (gatewayIp != null ? gatewayIp.hashCode() : 0)) * 31;
        Long extension = this.extension;
        if (extension != null) {
            extensionHash = extension.hashCode();
        }
        return result + extensionHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RoomModel(roomkey=");
        sb.append(this.roomKey);
        sb.append(", roomurl=");
        sb.append(this.roomUrl);
        sb.append(", roomid=");
        sb.append(this.roomId);
        sb.append(", gatewayIp=");
        sb.append(this.gatewayIp);
        sb.append(", extension=");
        sb.append(this.extension);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Four strings are written in order, followed by the extension behind a flag.
        parcel.writeString(this.roomKey);
        parcel.writeString(this.roomUrl);
        parcel.writeString(this.roomId);
        parcel.writeString(this.gatewayIp);
        Long extension = this.extension;
        if (extension != null) {
            // 1 means a long follows, while 0 alone stands for a null extension.
            parcel.writeInt(1);
            parcel.writeLong(extension.longValue());
            return;
        }
        parcel.writeInt(0);
    }

    public static final class RoomCreator implements Parcelable.Creator {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Java evaluates arguments left to right, so the flag is read before any long, in the
            // same order it was written.
            return new RoomModel(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? Long.valueOf(parcel.readLong()) : null);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new RoomModel[size];
        }
    }

    public RoomModel(String roomKey, String roomUrl, String roomId, String gatewayIp, Long extension) {
        this.roomKey = roomKey;
        this.roomUrl = roomUrl;
        this.roomId = roomId;
        this.gatewayIp = gatewayIp;
        this.extension = extension;
    }

    public static final Parcelable.Creator CREATOR = new RoomCreator();
    /**
     * Gson calls this constructor, so any key missing from the JSON leaves its field null.
     */
    public RoomModel() {
        this.roomKey = null;
        this.roomUrl = null;
        this.roomId = null;
        this.gatewayIp = null;
        this.extension = null;
    }
}
