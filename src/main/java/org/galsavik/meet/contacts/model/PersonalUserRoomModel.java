/*
 * Holds the details of a personal meeting room in fifteen mutable instance fields. Instances are
 * filled through the full constructor, the masked-defaults constructor, setters, Gson, or an
 * Android Parcel. writeToParcel and the Parcel constructor must agree on one fixed field order,
 * and CREATOR is the static entry point Android uses to rebuild instances from that stream.
 * equals, hashCode and toString all cover every field, so two models are equal only when all
 * fifteen values match.
 */
package org.galsavik.meet.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.galsavik.meet.schedule.model.MeetingAdvanceOptions;

/**
 * Because hashCode depends on every field and the setters change fields in place, changing a field
 * of an instance already stored in a hash-based set or map leaves it filed under a stale hash.
 */
public final class PersonalUserRoomModel implements Parcelable {
    private String extension;
    private String gatewayIp;
    private String historyId;
    private String jiomeetId;
    private String meetingId;
    private String privateIp;
    private PersonalUserOwnerCorpDetails ownerDetails;
    private String roomId;
    private String roomKey;
    private String roomPin;
    private String roomUrl;
    private String vpin;
    private String dialInNo;

    /**
     * Gson reads and writes this field under the JSON key advancedOptions rather than under the
     * field's own name.
     */
    @SerializedName("advancedOptions")
    private MeetingAdvanceOptions meetingAdvanceOptions;

    /**
     * Defaults to false in the no-argument and masked constructors, and travels through a Parcel
     * as a single byte.
     */
    private boolean isDynamicRoom;
    /**
     * Android looks up this static field to rebuild instances; the null argument only selects the
     * public Creator constructor that takes a marker.
     */
    public static final Creator CREATOR = new Creator(null);

    public PersonalUserRoomModel() {
        // The mask 32767 is 1 + 2 + ... + 16384, so all fifteen bits are set and every argument is
        // replaced by its default: null for each reference and false for isDynamicRoom. The nulls
        // passed alongside it are therefore never used.
        this(null, null, null, null, null, null, null, null, null, null, null, null, false, null, null, 32767, null);
    }

    /**
     * Stores each argument exactly as given, with no checks, so any reference field may be null.
     * This parameter order, not the field declaration order, is the order in which the Parcel
     * constructor reads values.
     */
    public PersonalUserRoomModel(String roomId, String roomKey, String roomUrl, String extension,
                                 String gatewayIp, String dialInNo, String privateIp,
                                 PersonalUserOwnerCorpDetails ownerDetails,
                                 String historyId, String meetingId, String roomPin,
                                 MeetingAdvanceOptions meetingAdvanceOptions, boolean isDynamicRoom,
                                 String jiomeetId, String vpin) {
        this.roomId = roomId;
        this.roomKey = roomKey;
        this.roomUrl = roomUrl;
        this.extension = extension;
        this.gatewayIp = gatewayIp;
        this.dialInNo = dialInNo;
        this.privateIp = privateIp;
        this.ownerDetails = ownerDetails;
        this.historyId = historyId;
        this.meetingId = meetingId;
        this.roomPin = roomPin;
        this.meetingAdvanceOptions = meetingAdvanceOptions;
        this.isDynamicRoom = isDynamicRoom;
        this.jiomeetId = jiomeetId;
        this.vpin = vpin;
    }

    /**
     * Each set bit of {@code defaultsMask} replaces the matching argument with its default value.
     */
    public PersonalUserRoomModel(String roomId, String roomKey, String roomUrl, String extension, String gatewayIp, String dialInNo,
                                 String privateIp, PersonalUserOwnerCorpDetails ownerDetails,
                                 String historyId, String meetingId, String roomPin, MeetingAdvanceOptions meetingAdvanceOptions,
                                 boolean isDynamicRoom, String jiomeetId, String vpin, int defaultsMask, DefaultConstructorMarker marker) {
        // The bit with value 2^k matches the k-th parameter, counting from zero. For example, mask
        // 6 = 2 + 4 nulls roomKey and roomUrl and keeps the rest, and bit 4096 forces
        // isDynamicRoom to false. Bits above 16384 have no effect, and the marker is never read.
        this((defaultsMask & 1) != 0 ? null : roomId, (defaultsMask & 2) != 0 ? null : roomKey, (defaultsMask & 4) != 0 ? null : roomUrl,
                (defaultsMask & 8) != 0 ? null : extension, (defaultsMask & 16) != 0 ? null : gatewayIp, (defaultsMask & 32) != 0 ? null : dialInNo,
                (defaultsMask & 64) != 0 ? null : privateIp, (defaultsMask & 128) != 0 ? null : ownerDetails,
                (defaultsMask & 256) != 0 ? null : historyId, (defaultsMask & 512) != 0 ? null : meetingId, (defaultsMask & 1024) != 0 ? null : roomPin,
                (defaultsMask & 2048) != 0 ? null : meetingAdvanceOptions, (defaultsMask & 4096) != 0 ? false : isDynamicRoom,
                (defaultsMask & 8192) != 0 ? null : jiomeetId, (defaultsMask & 16384) != 0 ? null : vpin);
    }

    public final void setOwnerDetails(PersonalUserOwnerCorpDetails ownerDetails) {
        this.ownerDetails = ownerDetails;
    }

    public final void setPrivateIp(String privateIp) {
        this.privateIp = privateIp;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final void setRoomPin(String roomPin) {
        this.roomPin = roomPin;
    }

    public final void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public final void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public final void setVpin(String vpin) {
        this.vpin = vpin;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final String getGatewayIp() {
        return this.gatewayIp;
    }

    public final String getHistoryId() {
        return this.historyId;
    }

    public final String getJiomeetId() {
        return this.jiomeetId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalUserRoomModel)) {
            return false;
        }
        PersonalUserRoomModel personalUserRoomModel = (PersonalUserRoomModel) obj;
        // Kotlin's Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the
        // first value, so ownerDetails and meetingAdvanceOptions compare through their own equals
        // methods. The boolean is compared directly.
        return Intrinsics.areEqual(this.roomId, personalUserRoomModel.roomId) && Intrinsics.areEqual(this.roomKey, personalUserRoomModel.roomKey) && Intrinsics.areEqual(this.roomUrl, personalUserRoomModel.roomUrl) && Intrinsics.areEqual(this.extension, personalUserRoomModel.extension) && Intrinsics.areEqual(this.gatewayIp, personalUserRoomModel.gatewayIp) && Intrinsics.areEqual(this.dialInNo, personalUserRoomModel.dialInNo) && Intrinsics.areEqual(this.privateIp, personalUserRoomModel.privateIp) && Intrinsics.areEqual(this.ownerDetails, personalUserRoomModel.ownerDetails) && Intrinsics.areEqual(this.historyId, personalUserRoomModel.historyId) && Intrinsics.areEqual(this.meetingId, personalUserRoomModel.meetingId) && Intrinsics.areEqual(this.roomPin, personalUserRoomModel.roomPin) && Intrinsics.areEqual(this.meetingAdvanceOptions, personalUserRoomModel.meetingAdvanceOptions) && this.isDynamicRoom == personalUserRoomModel.isDynamicRoom && Intrinsics.areEqual(this.jiomeetId, personalUserRoomModel.jiomeetId) && Intrinsics.areEqual(this.vpin, personalUserRoomModel.vpin);
    }

    public final MeetingAdvanceOptions getMeetingAdvanceOptions() {
        return this.meetingAdvanceOptions;
    }

    /**
     * Folds the fields in the same order as equals, using the multiply-by-31 step, with null
     * counted as 0 and isDynamicRoom as 1 or 0, so equal models always hash alike. Take a model
     * whose references are all null and whose flag is true: the total stays 0 until the flag adds
     * 1, giving 31. The next field gives 31 * 31 = 961, and the last field adds 0. An all-default
     * model hashes to 0.
     */
    @Override
    public int hashCode() {
        String roomId = this.roomId;
        int result = (roomId != null ? roomId.hashCode() : 0) * 31;
        String roomKey = this.roomKey;
        result = (result + (roomKey != null ? roomKey.hashCode() : 0)) * 31;
        String roomUrl = this.roomUrl;
        result = (result + (roomUrl != null ? roomUrl.hashCode() : 0)) * 31;
        String extension = this.extension;
        result = (result + (extension != null ? extension.hashCode() : 0)) * 31;
        String gatewayIp = this.gatewayIp;
        result = (result + (gatewayIp != null ? gatewayIp.hashCode() : 0)) * 31;
        String dialInNo = this.dialInNo;
        result = (result + (dialInNo != null ? dialInNo.hashCode() : 0)) * 31;
        String privateIp = this.privateIp;
        result = (result + (privateIp != null ? privateIp.hashCode() : 0)) * 31;
        PersonalUserOwnerCorpDetails ownerDetails = this.ownerDetails;
        result = (result + (ownerDetails != null ? ownerDetails.hashCode() : 0)) * 31;
        String historyId = this.historyId;
        result = (result + (historyId != null ? historyId.hashCode() : 0)) * 31;
        String meetingId = this.meetingId;
        result = (result + (meetingId != null ? meetingId.hashCode() : 0)) * 31;
        String roomPin = this.roomPin;
        result = (result + (roomPin != null ? roomPin.hashCode() : 0)) * 31;
        MeetingAdvanceOptions meetingAdvanceOptions = this.meetingAdvanceOptions;
        result = (result + (meetingAdvanceOptions != null ? meetingAdvanceOptions.hashCode() : 0)) * 31;
        boolean isDynamicRoom = this.isDynamicRoom;
        int dynamicRoomHash = isDynamicRoom ? 1 : 0;
        result = (result + dynamicRoomHash) * 31;
        String jiomeetId = this.jiomeetId;
        result = (result + (jiomeetId != null ? jiomeetId.hashCode() : 0)) * 31;
        String vpin = this.vpin;
        // The last field is added without a trailing multiply; int overflow anywhere in the chain
        // wraps around silently and does not throw.
        return result + (vpin != null ? vpin.hashCode() : 0);
    }

    public final String getMeetingId() {
        return this.meetingId;
    }

    public final PersonalUserOwnerCorpDetails getOwnerDetails() {
        return this.ownerDetails;
    }

    public final String getPrivateIp() {
        return this.privateIp;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    public final String getRoomPin() {
        return this.roomPin;
    }

    public final String getRoomKey() {
        return this.roomKey;
    }

    public final String getRoomUrl() {
        return this.roomUrl;
    }

    public final String getVpin() {
        return this.vpin;
    }

    public final void setDialInNo(String dialInNo) {
        this.dialInNo = dialInNo;
    }

    public final void setDynamicRoom(boolean isDynamicRoom) {
        this.isDynamicRoom = isDynamicRoom;
    }

    /**
     * Several labels differ from the field names (roomID, room_key, gateway_ip, dial_in_no,
     * roomPIN), so anything reading this text must match these labels. Null fields print as the
     * word null.
     */
    @Override
    public String toString() {
        return "PersonalUserRoomModel(roomID=" + this.roomId + ", room_key=" + this.roomKey + ", room_url=" + this.roomUrl + ", " +
                "extension=" + this.extension + ", gateway_ip=" + this.gatewayIp + ", dial_in_no=" + this.dialInNo + ", " +
                "private_ip=" + this.privateIp + ", ownerDetails=" + this.ownerDetails + ", historyId=" + this.historyId + ", " +
                "meetingId=" + this.meetingId + ", roomPIN=" + this.roomPin + ", meetingAdvanceOptions=" + this.meetingAdvanceOptions + ", " +
                "isDynamicRoom=" + this.isDynamicRoom + ", jiomeetId=" + this.jiomeetId + ", vpin=" + this.vpin + ")";
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public final void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public final void setJiomeetId(String jiomeetId) {
        this.jiomeetId = jiomeetId;
    }

    public final void setMeetingAdvanceOptions(MeetingAdvanceOptions meetingAdvanceOptions) {
        this.meetingAdvanceOptions = meetingAdvanceOptions;
    }

    public final void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * Returns 0, which declares no special contents such as file descriptors among the written
     * values.
     */
    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Changing the order on one side
     * only shifts every later value into the wrong field, or makes a string read hit a nested
     * object. The two nested objects are read with their own classes' loaders so their Parcelable
     * classes can be resolved. Any nonzero byte restores isDynamicRoom as true.
     */
    public PersonalUserRoomModel(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), (PersonalUserOwnerCorpDetails) parcel.readParcelable(PersonalUserOwnerCorpDetails.class.getClassLoader()),
                parcel.readString(), parcel.readString(), parcel.readString(), (MeetingAdvanceOptions) parcel.readParcelable(MeetingAdvanceOptions.class.getClassLoader()),
                parcel.readByte() != 0, parcel.readString(), parcel.readString());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Throws on a null parcel before anything is written, so a failure never leaves a
        // half-written record.
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.roomId);
        parcel.writeString(this.roomKey);
        parcel.writeString(this.roomUrl);
        parcel.writeString(this.extension);
        parcel.writeString(this.gatewayIp);
        parcel.writeString(this.dialInNo);
        parcel.writeString(this.privateIp);
        // writeParcelable stores the nested object's class name before its data, and a null value
        // is written as a null name. That is why the reading side needs a class loader and can
        // restore null.
        parcel.writeParcelable(this.ownerDetails, flags);
        parcel.writeString(this.historyId);
        parcel.writeString(this.meetingId);
        parcel.writeString(this.roomPin);
        parcel.writeParcelable(this.meetingAdvanceOptions, flags);
        // Encoded as 1 for true and 0 for false; the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (this.isDynamicRoom ? 1 : 0));
        parcel.writeString(this.jiomeetId);
        parcel.writeString(this.vpin);
    }

    /**
     * Holds no state: createFromParcel hands the whole stream to the Parcel constructor, and
     * newArray only allocates an array of the requested size with every slot null.
     */
    public static final class Creator implements Parcelable.Creator<PersonalUserRoomModel> {
        private Creator() {
        }

        /**
         * Lets the outer class build CREATOR through the private constructor; the marker argument
         * is ignored.
         */
        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public PersonalUserRoomModel createFromParcel(Parcel parcel) {
            // Fails at once on a null parcel instead of failing inside the constructor's first
            // read.
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new PersonalUserRoomModel(parcel);
        }

        @Override
        public PersonalUserRoomModel[] newArray(int size) {
            return new PersonalUserRoomModel[size];
        }
    }
}
