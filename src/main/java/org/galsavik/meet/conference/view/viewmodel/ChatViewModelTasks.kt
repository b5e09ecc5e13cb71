/*
 * Carries work of the chat view model that runs outside it: uploading a file, sending a message,
 * storing conversations and reporting file deletion. Each helper takes the ChatViewModel and
 * writes its outcome to that model's LiveData, or emits into the caller's LiveData scope. Storage
 * goes through the application's conversations DAO.
 */
package org.galsavik.meet.conference.view.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveDataScope
import app.code.main.cloud.upload.UploadManager
import app.core.common.upload.UploadListener
import com.cloud.storage.sdk.ServiceHelper
import com.ril.jio.jiosdk.exception.JioTejException
import com.ril.jio.jiosdk.service.JioBackgroundService
import com.ril.jio.jiosdk.system.JioFile
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.chat.model.ChatMemberEntity
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.chat.model.ConversationEntity
import org.galsavik.meet.chat.model.FileUploadEntity
import org.galsavik.meet.network.data.NetworkError
import org.galsavik.meet.network.data.Result
import org.json.JSONObject

/**
 * Hands a file of the chat to the cloud storage's background service to upload. The app's upload
 * helper passes the service's callbacks to its UploadListeners; the one added here posts the
 * outcome on the view model's uploadResult and then leaves.
 */
internal fun uploadChatFile(vm: ChatViewModel, filePath: String) {
    // Without a context the function returns before touching the listener list, so uploadResult
    // gets no value at all.
    val context = vm.context ?: return
    val helper = UploadManager.uploadSyncHelper
    // Adding and removing the listener are both posted to the main looper, so the helper's list is
    // changed from one thread only.
    val main = Handler(Looper.getMainLooper())
    val listener = object : UploadListener {
        // postValue works from any thread, so the service callbacks need not run on the main one.
        override fun onUploadStarted() = vm._uploadResult.postValue(Result.Loading)

        override fun onUploadProgress(transferred: Long?, total: Long?, retry: String?) {}

        override fun onUploadComplete(status: HashMap<String, String>) {
            vm._uploadResult.postValue(Result.Success(FileUploadEntity(status["objectKey"], status["FILE_NAME"],
                status["file_size"], status["jiomeet_share_url"])))
            // Removal is posted rather than done inline. Without it the listener would stay
            // registered and report later uploads to this view model too.
            main.post { helper.listeners.remove(this) }
        }

        override fun onUploadFailed() {
            // The failure carries status 0 and the file path as its message, so observers can tell
            // which file failed.
            vm._uploadResult.postValue(Result.Failure(NetworkError(0, filePath)))
            main.post { helper.listeners.remove(this) }
        }

        override fun onUploadStopped() {}
    }
    // Adding the listener and starting the service share one main-thread task, so the listener is
    // in place before the upload is requested.
    main.post {
        helper.listeners.add(listener)
        val intent = Intent().setClass(context, JioBackgroundService::class.java)
            .putExtra("JIOSERVICE_ACTION", "JIOSERVICE_UPLOAD_FILE")
            .putExtra("JIOSERVICE_UPLOAD_FILE", filePath)
            .putExtra("JIOSERVICE_UPLOAD_FOLDER", vm.conversationEntity?.conversationId)
        ServiceHelper.startService(context, intent)
    }
}

/** Sends a message in a call's chat, or to the open conversation outside a call. */
internal suspend fun LiveDataScope<Result<ChatMessage>>.sendMessageInCallBlock(
    isInCallChat: Boolean, vm: ChatViewModel, message: JSONObject
) {
    val repository = vm.conferenceChatRepository ?: return
    emit(Result.Loading)
    // Outside a call with no open conversation, the id sent is an empty string.
    emit(if (isInCallChat) repository.sendMessageInCall(message)
    else repository.sendChatMessage(vm.conversationEntity?.conversationId ?: "", message))
}

/** Keeps conversations and their members in the app's database. */
internal fun saveConversationAndMembers(
    vm: ChatViewModel, conversations: List<ConversationEntity>, members: List<ChatMemberEntity>
) {
    val dao = MainApplication.instance.getDatabase()!!.conversationsDao()
    dao.insertConversations(conversations)
    dao.insertMembers(members)
}

/** Tells the view model whether the cloud storage deleted a file. */
internal fun deleteFileCallback(context: Context?, vm: ChatViewModel) = object : JioFile.IFileDeleteFileResponse {
    override fun onFileDeleted() = vm.get_deleteSuccessEvent().postValue(true)

    override fun onFault(jioTejException: JioTejException?) = vm.get_deleteSuccessEvent().postValue(false)
}

/** The conversations the app keeps. */
internal class ChatDBCachingHelper {
    /** The kept conversation of this context (a contact's or group's id), if any. */
    fun getConversation(context: String, vm: ChatViewModel, owners: List<String>, chatContext: String): ConversationEntity? =
        MainApplication.instance.getDatabase()!!.conversationsDao().findConversationByContext(chatContext)
}
