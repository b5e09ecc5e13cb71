/*
 * Two models for joining a meeting from a link: one passed between screens as a parcel, and one
 * holding the backend's answer for a short link.
 */
package org.galsavik.meet.schedule.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** What joining a meeting from a link needs: who joins, the room and its PIN. */
data class AddOrTransferCallModel(
    val convertVidyoNow: Boolean, val myID: String?, val name: String?, val roomKey: String?,
    val meetingId: String?, val displayName: String?, val pinCode: String?, val token: String?,
    val getModeratorInvite: Boolean, val wsURL: String?, val isWebLink: Boolean, val roomName: String?,
    val isWaitingRoom: Boolean
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The whole object goes into the parcel as one JSON string and createFromParcel parses it
     * back, so both sides rely on Gson's field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    /**
     * Named CREATOR, so the companion becomes the static CREATOR field that Android looks up on a
     * Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<AddOrTransferCallModel> {
        override fun createFromParcel(parcel: Parcel): AddOrTransferCallModel =
            Gson().fromJson(parcel.readString(), AddOrTransferCallModel::class.java)

        // Returns an array of nulls for the framework to fill.
        override fun newArray(size: Int) = arrayOfNulls<AddOrTransferCallModel>(size)
    }
}

/** A short meeting link resolved: its meeting, room and host. */
class DecodeShortUrlResponse {
    class RoomDetails {
        var roomUrl: String = ""
        var roomPin: String? = null
        var meetingId: String? = null
    }

    var userId: String? = null
    var decodeShortRoomDetails: RoomDetails? = null
    /**
     * Boxed, so it stays null rather than false when the answer leaves it out.
     */
    var isWaitingRoom: Boolean? = null
    var topic: String? = null
    var legacyConnect: String? = null
}
