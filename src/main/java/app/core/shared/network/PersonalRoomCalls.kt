/*
 * Wraps two blocking API calls as Callables and provides two mapper functions for their replies.
 * SettingsResponseMapper passes the JSON through unchanged. RoomPinResponseMapper reads the PIN
 * flag and the PIN into a RoomPinResponse. The mappers hold no state, so each has one shared
 * INSTANCE.
 */
package app.core.shared.network

import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import io.reactivex.functions.Function
import okhttp3.RequestBody
import java.util.concurrent.Callable

/** Sends the personal room's settings. */
class UpdateSettingsCall(private val networkUtility: NetworkUtility, private val body: RequestBody) : Callable<JsonObject> {
    override fun call(): JsonObject = networkUtility.apiService.updateRoomSettings(body)
}

/** Sends whether the personal room needs a PIN, and which. */
class UpdateRoomPinCall(private val networkUtility: NetworkUtility, private val body: RequestBody) : Callable<JsonObject> {
    override fun call(): JsonObject = networkUtility.apiService.updateRoomPin(body)
}

/** The room settings as the backend kept them. */
class SettingsResponseMapper : Function<JsonObject, JsonObject> {
    companion object {
        @JvmField
        val INSTANCE = SettingsResponseMapper()
    }

    override fun apply(answer: JsonObject): JsonObject = answer
}

/** The room's PIN as the backend kept it. */
class RoomPinResponse(val isPinEnabled: Boolean, val roomPin: String?)

class RoomPinResponseMapper : Function<JsonObject, RoomPinResponse> {
    companion object {
        @JvmField
        val INSTANCE = RoomPinResponseMapper()
    }

    /**
     * A missing or JSON-null "roomPIN" becomes a null roomPin; for example
     * {"isPinEnabled":false,"roomPIN":null} gives (false, null).
     */
    override fun apply(answer: JsonObject) = RoomPinResponse(answer.get("isPinEnabled").asBoolean,
        answer.get("roomPIN")?.takeUnless { it.isJsonNull }?.asString)
}
