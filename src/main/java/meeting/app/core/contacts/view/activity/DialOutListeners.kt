/*
 * Callbacks for the interoperability and dial-out screens. A start-call click opens
 * DialOutVCRoomActivity, and the results of that activity's network requests come back through the
 * consumer and observers here. The blocked ranges from the backend are written into
 * blockedIpRanges. A successful room lookup stores roomId on the activity and then calls
 * requestVcRoom. VcRoomObserver starts the room's call through RoomCall on success. Both observers
 * send every failure to showFailure, which hands HTTP 403 to KeyboardUtils.handleForbidden and
 * shows a message for anything else.
 */
package meeting.app.core.contacts.view.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import core.app.base.resource.Resource
import extra.errors.handling.http.KeyboardUtils
import io.reactivex.functions.Consumer
import org.galsavik.meet.contacts.view.activity.DialOutVCRoomActivity
import org.galsavik.meet.myroom.model.RoomCorpModel
import app.meet.core.profile.view.activity.RoomCall
import retrofit2.HttpException

/** What dial-out allows, from the backend: its blocked address ranges. */
class DialOutRoomsConsumer(private val activity: DialOutVCRoomActivity) : Consumer<JsonObject> {
    override fun accept(answer: JsonObject) {
        // Each range becomes a list of its strings, so [[a, b], [c, d]] gives two two-string
        // lists. A missing key or a non-array entry throws from inside accept.
        activity.blockedIpRanges = answer.getAsJsonArray("blockedIpRanges").map { range -> range.asJsonArray.map { it.asString } }
    }
}

/** OK on the permissions' explanation asks for the call's permissions again; cancel does nothing. */
class PermissionDialogListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Camera, microphone and phone-state permissions are asked for together with request
            // code 1, and the answer arrives in the activity's onRequestPermissionsResult. Any
            // other button falls through with nothing done.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE), 1)
        }
    }
}

/** A failed request: an ended session signs out, any other failure is said. */
internal fun Activity.showFailure(result: Resource.Error, preferences: app.main.core.common.utils.UserPreferences) {
    val cause = result.cause
    // Only an HTTP 403 from Retrofit takes the forbidden path. Other HTTP codes and non-HTTP
    // causes fall through to the message.
    if (cause is HttpException && cause.code() == 403) {
        KeyboardUtils.handleForbidden(this, preferences, cause)
    } else {
        // The Error's own message comes first. Without one, getErrorMessage builds the text and is
        // given a plain Exception when there is no cause, so it is never passed null.
        MessageUtils.showMessage(this, result.message ?: NetworkUtility.getErrorMessage(cause ?: Exception()))
    }
}

/** The user's room for the call is ready: the room system at the address is dialled into it. */
class PrivateIpObserver(private val activity: DialOutVCRoomActivity) : Observer<Resource<RoomCorpModel>> {
    override fun onChanged(result: Resource<RoomCorpModel>) {
        // Loading and any other state are ignored, so only a final result acts.
        when (result) {
            is Resource.Success -> {
                // roomId is set first so that it is already in place when requestVcRoom runs on
                // the next line.
                activity.roomId = result.data.roomId.toString()
                activity.requestVcRoom()
            }
            is Resource.Error -> activity.showFailure(result, activity.pre)
            else -> {}
        }
    }
}

/** The backend dials the room system: the user joins the room's call. */
class VcRoomObserver(private val activity: DialOutVCRoomActivity) : Observer<Resource<JsonObject>> {
    override fun onChanged(result: Resource<JsonObject>) {
        when (result) {
            is Resource.Success -> RoomCall.start(activity, "DialOutVCRoomActivity#dialOut")
            is Resource.Error -> activity.showFailure(result, activity.pre)
            else -> {}
        }
    }
}

/** Back on the interoperability screen. */
class DialBackListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) = activity.onBackPressed()
}

/** "Start call" on the interoperability screen: dial out to a room system. */
object StartCallListener : View.OnClickListener {
    override fun onClick(view: View) {
        // The view's own context is used, so the listener works from any screen that holds the
        // button and keeps no activity reference.
        view.context.startActivity(Intent(view.context, DialOutVCRoomActivity::class.java))
    }
}
