/*
 * Room details that Gson reads from JSON through the serialized names and that travel between
 * components as a Parcelable. All twelve fields take part in equals, hashCode, toString and the
 * Parcel form, and the write order in writeToParcel must match the read order in the creator. The
 * full constructor and the string setters throw on null, which keeps the nine string fields
 * non-null. The no-argument constructor fills those strings with empty values, sets roomId and
 * extension to zero, and leaves legacyConnect null.
 */
package org.galsavik.meet.myroom.model;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import org.galsavik.meet.schedule.model.LegacyConnect;

public final class RoomCorpModel implements Parcelable {

    /**
     * The roomid key maps to an int here, so Gson fails on a JSON value that is not a number.
     */
    @SerializedName("roomid")
    private int roomId;

    @SerializedName("roomkey")
    private String roomKey;

    @SerializedName("roomurl")
    private String roomUrl;

    @SerializedName("roomPIN")
    private String roomPin;

    /**
     * A primitive, so it reads as zero when the key is missing from the JSON or the no-argument
     * constructor built the object.
     */
    @SerializedName("extension")
    private long extension;

    @SerializedName("gatewayip")
    private String gatewayIp;

    @SerializedName("dial_in_no")
    private String dialInNo;

    @SerializedName("private_ip")
    private String privateIp;

    @SerializedName("jiomeetId")
    private String jiomeetId;

    @SerializedName("vpin")
    private String vPin;

    @SerializedName("roomStatus")
    private String roomStatus;

    /**
     * The only field allowed to be null; it is parceled behind a presence flag.
     */
    @SerializedName("legacyConnect")
    private LegacyConnect legacyConnect;

    public final long getExtension() {
        return this.extension;
    }

    public final String getGatewayIp() {
        return this.gatewayIp;
    }

    public final String getJiomeetId() {
        return this.jiomeetId;
    }

    public final LegacyConnect getLegacyConnect() {
        return this.legacyConnect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RoomCorpModel) {
                RoomCorpModel roomCorpModel = (RoomCorpModel) obj;
                // roomId and extension are compared with ==, and the other fields with null-safe
                // equality, so two models built by the no-argument constructor are equal.
                if (this.roomId == roomCorpModel.roomId && Intrinsics.areEqual(this.roomKey, roomCorpModel.roomKey) && Intrinsics.areEqual(this.roomUrl, roomCorpModel.roomUrl) && Intrinsics.areEqual(this.roomPin, roomCorpModel.roomPin) && this.extension == roomCorpModel.extension && Intrinsics.areEqual(this.gatewayIp, roomCorpModel.gatewayIp) && Intrinsics.areEqual(this.dialInNo, roomCorpModel.dialInNo) && Intrinsics.areEqual(this.privateIp, roomCorpModel.privateIp) && Intrinsics.areEqual(this.jiomeetId, roomCorpModel.jiomeetId) && Intrinsics.areEqual(this.vPin, roomCorpModel.vPin) && Intrinsics.areEqual(this.roomStatus, roomCorpModel.roomStatus) && Intrinsics.areEqual(this.legacyConnect, roomCorpModel.legacyConnect)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final String getRoomStatus() {
        return this.roomStatus;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Each step adds one field's hash, or 0 for null, and multiplies by 31, and int overflow
        // wraps silently. Long.hashCode folds the high 32 bits into the low 32, so an extension of
        // 1 contributes 1.
        int result = this.roomId * 31;
        String roomKey = this.roomKey;
        int legacyConnectHash = 0;
        result = (result + (roomKey != null ? roomKey.hashCode() : 0)) * 31;
        String roomUrl = this.roomUrl;
        result = (result + (roomUrl != null ? roomUrl.hashCode() : 0)) * 31;
        String roomPin = this.roomPin;
        result = (((result + (roomPin != null ? roomPin.hashCode() : 0)) * 31) + Long.hashCode(this.extension)) * 31;
        String gatewayIp = this.gatewayIp;
        result = (result + (gatewayIp != null ? gatewayIp.hashCode() : 0)) * 31;
        String dialInNo = this.dialInNo;
        result = (result + (dialInNo != null ? dialInNo.hashCode() : 0)) * 31;
        String privateIp = this.privateIp;
        result = (result + (privateIp != null ? privateIp.hashCode() : 0)) * 31;
        String jiomeetId = this.jiomeetId;
        result = (result + (jiomeetId != null ? jiomeetId.hashCode() : 0)) * 31;
        String vPin = this.vPin;
        result = (result + (vPin != null ? vPin.hashCode() : 0)) * 31;
        String roomStatus = this.roomStatus;
        result = (result + (roomStatus != null ? roomStatus.hashCode() : 0)) * 31;
        LegacyConnect legacyConnect = this.legacyConnect;
        if (legacyConnect != null) {
            legacyConnectHash = legacyConnect.hashCode();
        }
        return result + legacyConnectHash;
    }

    public final int getRoomId() {
        return this.roomId;
    }

    public final String getRoomKey() {
        return this.roomKey;
    }

    public final String getRoomPin() {
        return this.roomPin;
    }

    public final String getRoomUrl() {
        return this.roomUrl;
    }

    public final String getVPin() {
        return this.vPin;
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The first four labels use the lower-case JSON-style names rather than the field names.
        sb.append("RoomCorpModel(roomid=");
        sb.append(this.roomId);
        sb.append(", roomkey=");
        sb.append(this.roomKey);
        sb.append(", roomurl=");
        sb.append(this.roomUrl);
        sb.append(", roompin=");
        sb.append(this.roomPin);
        sb.append(", extension=");
        sb.append(this.extension);
        sb.append(", gatewayIp=");
        sb.append(this.gatewayIp);
        sb.append(", dialInNo=");
        sb.append(this.dialInNo);
        sb.append(", privateIp=");
        sb.append(this.privateIp);
        sb.append(", jiomeetId=");
        sb.append(this.jiomeetId);
        sb.append(", vPin=");
        sb.append(this.vPin);
        sb.append(", roomStatus=");
        sb.append(this.roomStatus);
        sb.append(", legacyConnect=");
        sb.append(this.legacyConnect);
        sb.append(")");
        return sb.toString();
    }

    public final void setDialInNo(String value) {
        // "<set-?>" names the argument in the message thrown for a null value; the same check in
        // each string setter keeps these fields non-null after construction.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.dialInNo = value;
    }

    /**
     * Primitive setters need no check; any value, negatives included, is stored as given.
     */
    public final void setExtension(long extension) {
        this.extension = extension;
    }

    public final void setGatewayIp(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.gatewayIp = value;
    }

    public final void setJiomeetId(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.jiomeetId = value;
    }

    /**
     * Accepts null, which writeToParcel then encodes as a lone 0 flag.
     */
    public final void setLegacyConnect(LegacyConnect legacyConnect) {
        this.legacyConnect = legacyConnect;
    }

    public final void setPrivateIp(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.privateIp = value;
    }

    public final void setRoomStatus(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.roomStatus = value;
    }

    public final void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public final void setRoomKey(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.roomKey = value;
    }

    public final void setRoomPin(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.roomPin = value;
    }

    public final void setRoomUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.roomUrl = value;
    }

    public final void setVPin(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.vPin = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The layout is an int, three strings, a long, six strings and then a flag, and
        // RoomCorpCreator reads it back in exactly this order.
        parcel.writeInt(this.roomId);
        parcel.writeString(this.roomKey);
        parcel.writeString(this.roomUrl);
        parcel.writeString(this.roomPin);
        parcel.writeLong(this.extension);
        parcel.writeString(this.gatewayIp);
        parcel.writeString(this.dialInNo);
        parcel.writeString(this.privateIp);
        parcel.writeString(this.jiomeetId);
        parcel.writeString(this.vPin);
        parcel.writeString(this.roomStatus);
        LegacyConnect legacyConnect = this.legacyConnect;
        if (legacyConnect != null) {
            // A 1 flag comes before the nested object, while 0 stands alone for null. The reader
            // checks this flag before asking LegacyConnect.CREATOR to read, and 0 is passed as the
            // nested flags value.
            parcel.writeInt(1);
            legacyConnect.writeToParcel(parcel, 0);
            return;
        }
        parcel.writeInt(0);
    }

    public static final class RoomCorpCreator implements Parcelable.Creator {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // Java evaluates arguments left to right, which keeps each read in write order. If any
            // of the nine checked string fields reads back as null, the constructor throws.
            return new RoomCorpModel(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? LegacyConnect.CREATOR.createFromParcel(parcel) : null);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new RoomCorpModel[size];
        }
    }

    public RoomCorpModel() {
        // Empty strings pass the constructor's null checks, unlike null.
        this(0, "", "", "", 0L, "", "", "", "", "", "", null);
    }

    public RoomCorpModel(int roomId, String roomKey, String roomUrl, String roomPin, long extension, String gatewayIp, String dialInNo, String privateIp, String jiomeetId, String vPin, String roomStatus, LegacyConnect legacyConnect) {
        // Nine string arguments must be non-null, while legacyConnect may be null; the labels in
        // the messages are the JSON-style names.
        Intrinsics.checkNotNullParameter(roomKey, "roomkey");
        Intrinsics.checkNotNullParameter(roomUrl, "roomurl");
        Intrinsics.checkNotNullParameter(roomPin, "roompin");
        Intrinsics.checkNotNullParameter(gatewayIp, "gatewayIp");
        Intrinsics.checkNotNullParameter(dialInNo, "dialInNo");
        Intrinsics.checkNotNullParameter(privateIp, "privateIp");
        Intrinsics.checkNotNullParameter(jiomeetId, "jiomeetId");
        Intrinsics.checkNotNullParameter(vPin, "vPin");
        Intrinsics.checkNotNullParameter(roomStatus, "roomStatus");
        this.roomId = roomId;
        this.roomKey = roomKey;
        this.roomUrl = roomUrl;
        this.roomPin = roomPin;
        this.extension = extension;
        this.gatewayIp = gatewayIp;
        this.dialInNo = dialInNo;
        this.privateIp = privateIp;
        this.jiomeetId = jiomeetId;
        this.vPin = vPin;
        this.roomStatus = roomStatus;
        this.legacyConnect = legacyConnect;
    }

    /**
     * Android looks up this public static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new RoomCorpCreator();
}
