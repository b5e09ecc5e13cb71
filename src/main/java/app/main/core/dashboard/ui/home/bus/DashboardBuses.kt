/*
 * Process-wide singletons that let unrelated screens talk through shared LiveData: one side sets a
 * value, and the observers of that LiveData react. ExternalInviteManager holds a Context that
 * ExternalInviteCallback uses to show its error. That context must be assigned before an invite
 * error can arrive, because reading an unassigned lateinit throws.
 */
package app.main.core.dashboard.ui.home.bus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/** Asks the chat list to refresh its unread badge; tells that the personal room's settings changed, and that a host let the user in. */
class ChatBadgeBus {
    val badgeLiveData = MutableLiveData<Boolean>()
    val meetingSettingsUpdated = MutableLiveData<Boolean>()
    @JvmField
    val adminApproved = MutableLiveData<Boolean>()

    companion object {
        // The single instance is created eagerly with the companion, so every getInstance caller
        // shares the same LiveData.
        private val instance = ChatBadgeBus()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Asks the meetings list to load again. */
class MeetingRefreshBus {
    val refreshLiveData = MutableLiveData<Boolean>()

    companion object {
        private val instance = MeetingRefreshBus()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Holds the screen that asked for the user's invite link. */
class ExternalInviteManager {
    lateinit var context: Context

    companion object {
        private val instance = ExternalInviteManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Keeps the invite link the backend gave (setting "invite_link"), for sharing. */
class ExternalInviteCallback(private val manager: ExternalInviteManager) : SingleObserver<JsonObject> {
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(answer: JsonObject) {
        // The answer must contain "link"; the stored value replaces any earlier link.
        UserPreferences.editor.putString("invite_link", answer.get("link").asString).apply()
    }

    override fun onError(e: Throwable) {
        // Uses whatever context was last assigned to the manager.
        MessageUtils.showMessage(manager.context, NetworkUtility.getErrorMessage(e))
    }
}
