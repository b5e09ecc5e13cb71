/*
 * Sends a join request and sorts the answer. Admitted rooms are emitted to the caller, rooms that
 * must wait go to meetingState, and failures go to joinError, with any captcha the backend demands
 * going to captchaState. The activity observes these LiveData fields through the join listeners.
 * The Rx helper classes below are small callbacks for captcha checks and room-detail polling that
 * write into the same fields, and onCleared drops their subscriptions along with the view model.
 */
package app.meeting.core.join.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import app.meeting.core.join.model.RoomDetailsResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.reactivestreams.Publisher
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/**
 * Joining a room: its details from the backend, the captcha the backend may ask for, and waiting
 * until the host lets the joiner in.
 */
class JoinMeetingViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val tag = "JoinMeetingViewModel"
    /**
     * Holds subscriptions so onCleared can clear them together.
     */
    @JvmField
    val disposables = CompositeDisposable()
    @JvmField
    var roomDetailsDisposable: Disposable? = null

    /** A room the joiner has to wait for (waiting room, or the host has not started it). */
    @JvmField
    val meetingState = MutableLiveData<RoomDetailsResponse>()
    @JvmField
    val joinError = MutableLiveData<String>()

    /** Whether Join can be pressed. */
    @JvmField
    val viewState = MutableLiveData<Boolean>()
    @JvmField
    val toastState = MutableLiveData<String>()

    /** The captcha was solved: the join goes on. */
    @JvmField
    val joinState = MutableLiveData<Boolean>()

    /** A captcha to solve, {"captchaId", "image"} (a PNG, Base64). */
    @JvmField
    val captchaState = MutableLiveData<JsonObject>()
    @JvmField
    val shareState = MutableLiveData<Boolean>()

    /** Why the room's details could not be had while waiting. */
    @JvmField
    val roomState = MutableLiveData<String>()

    /** The room by link hash or meeting id with its PIN, under the joiner's name; emitted when they may go in. */
    fun joinMeeting(captchaId: String?, captchaText: String?, meetingHash: String?, pin: String?, meetingId: String?,
                    displayName: String?, userId: String?, meetingUrl: String?): LiveData<RoomDetailsResponse> =
        liveData(Dispatchers.IO) {
            // pin, memberName and userId are always put. JSONObject.put with a null value removes
            // the key, so a null pin is simply left out.
            val request = JSONObject().put("pin", pin).put("memberName", displayName).put("userId", userId)
            // The hash, meetingId and captchaText are added only when non-empty, so one request
            // can carry a link hash, a meeting id, or both.
            if (!meetingHash.isNullOrEmpty()) request.put("hash", meetingHash)
            if (!meetingId.isNullOrEmpty()) request.put("meetingId", meetingId)
            if (!captchaText.isNullOrEmpty()) request.put("captchaText", captchaText)
            // Signed in means a non-empty auth token. The flag goes to getRoomDetails with the
            // captcha id, which is passed as null when empty.
            val signedIn = UserPreferences(getApplication()).authToken.isNotEmpty()
            try {
                // blockingGet waits on the Rx call. The block runs on Dispatchers.IO, set on the
                // liveData builder, so the main thread is not held.
                val room = NetworkUtility.getInstance(getApplication())
                    .getRoomDetails(request, signedIn, captchaId?.takeIf { it.isNotEmpty() }).blockingGet()
                // Join is re-enabled on any successful answer, admitted or not. postValue is used
                // because this runs off the main thread.
                viewState.postValue(true)
                // Only an admitted room reaches the returned LiveData. A waiting room goes to
                // meetingState, and the returned LiveData then emits nothing.
                if (room.admitted) emit(room) else meetingState.postValue(room)
            } catch (e: Exception) {
                // Only an HttpException yields a body here. For other exceptions, body and answer
                // stay null and the generic message is used.
                val body = (e as? HttpException)?.response()?.errorBody()?.string()
                // A body that is not a JSON object gives null instead of throwing.
                val answer = body?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
                if (answer?.has("captcha") == true) {
                    // A captcha in the error body is posted before the error text, so the captcha
                    // panel and the message both show.
                    captchaState.postValue(answer.getAsJsonObject("captcha"))
                }
                // errors is used only when it is a plain JSON value. An array, an object or a
                // missing key falls back to NetworkUtility's message.
                joinError.postValue(answer?.get("errors")?.takeIf { it.isJsonPrimitive }?.asString ?: NetworkUtility.getErrorMessage(e))
            }
        }

    /** A new captcha in place of the one given ({"captchaId"}). */
    fun refreshCaptcha(request: JSONObject) {
        viewModelScope.launch {
            try {
                // The request body is the given JSON sent as application/json. The answer replaces
                // the current captcha, which CaptchaStateObserver then shows with its input
                // cleared.
                captchaState.value = NetworkUtility.getInstance(getApplication()).apiService
                    .refreshCaptcha(request.toString().toRequestBody("application/json".toMediaType()))
            } catch (e: Exception) {
                toastState.value = NetworkUtility.getErrorMessage(e)
            }
        }
    }

    override fun onCleared() {
        // clear disposes every held subscription. roomDetailsDisposable, which may be null, is
        // disposed on its own.
        disposables.clear()
        roomDetailsDisposable?.dispose()
    }
}

class CaptchaVerifySuccessConsumer<T>(private val viewModel: JoinMeetingViewModel) : Consumer<T> {
    override fun accept(result: T) {
        // Any successful result, whatever its value, marks the captcha solved. setValue means this
        // must run on the main thread.
        viewModel.joinState.value = true
    }
}

class CaptchaVerifyErrorConsumer<T : Throwable>(private val viewModel: JoinMeetingViewModel) : Consumer<T> {
    override fun accept(error: T) {
        viewModel.toastState.value = NetworkUtility.getErrorMessage(error)
    }
}

/** While waiting, the room's details are asked for again every two seconds. */
class RoomDetailsPollFunction<T>(private val viewModel: JoinMeetingViewModel) : Function<Flowable<T>, Publisher<T>> {
    /**
     * Returns the given Flowable with each item shifted two seconds later, so whatever reacts to
     * each item runs two seconds late.
     */
    override fun apply(completions: Flowable<T>): Publisher<T> = completions.delay(2, TimeUnit.SECONDS)
}

/** Only an answer that lets the joiner in goes on. */
object RoomDetailsPollPredicate : Predicate<RoomDetailsResponse> {
    /**
     * Waiting answers, those with admitted false, are filtered out.
     */
    override fun test(room: RoomDetailsResponse) = room.admitted
}

/** Polling ends once the joiner is let in. */
class RoomDetailsPollUntil<T : RoomDetailsResponse>(private val viewModel: JoinMeetingViewModel) : Predicate<T> {
    /**
     * The same admitted test as RoomDetailsPollPredicate, generic over subtypes of
     * RoomDetailsResponse.
     */
    override fun test(room: T) = room.admitted
}

class RoomDetailsResultConsumer<T>(private val data: MutableLiveData<T>) : Consumer<T> {
    override fun accept(room: T) {
        // setValue, so the result must be delivered on the main thread.
        data.value = room
    }
}

class RoomDetailsErrorConsumer<T : Throwable>(private val viewModel: JoinMeetingViewModel, private val data: MutableLiveData<*>) :
    Consumer<T> {
    override fun accept(error: T) {
        // The error becomes a readable message in roomState; setValue requires the main thread.
        viewModel.roomState.value = NetworkUtility.getErrorMessage(error)
    }
}
