/*
 * Deletes a chat message and, for file messages, the stored file behind it. deleteChatFile and
 * deleteChatTextMessage both send a one-ID delete request through the view model, choosing the
 * guest or member endpoint. Only deleteChatFile passes a follow-up callback, which after a
 * successful delete removes the cloud file and shows a toast. Results reach the UI through the
 * view model's messageDeleteStatus and delete-success LiveData, not through return values.
 */
package org.galsavik.meet.chat.fragments

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.galsavik.rilconferences.R
import com.ril.jio.jiosdk.JioDriveAPI
import com.ril.jio.jiosdk.exception.JioTejException
import com.ril.jio.jiosdk.system.JioFile
import org.galsavik.meet.appconfig.TenantConfig
import app.code.main.cloud.upload.UploadManager
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.conference.view.viewmodel.ChatViewModel
import org.galsavik.meet.network.data.Result
import org.json.JSONArray
import org.json.JSONObject

object DeleteChatMessageAndFile {

    private const val TAG = "DeleteChatMessageAndFile"

    /*
   * This deleteChatMessages method delete the messages from the group
   * */
    private fun deleteChatMessages(
            owner: LifecycleOwner,
            messageId: String?,
            roomId: String?,
            model: ChatViewModel,
            isGuest: Boolean,
            callback: (messagesIDList : java.util.ArrayList<String>) -> Unit
    ) {
        val messagesIDList: ArrayList<String> = ArrayList<String>()
        // A null messageId becomes an empty string, so the request always carries exactly one ID;
        // for "m1" the body is {"messageIds":["m1"]}.
        messagesIDList.add(messageId ?: "")

        val idsArray = JSONArray()
        for (uuid in messagesIDList) {
            idsArray.put(uuid);
        }
        val param: JSONObject = JSONObject()
        param.put("messageIds", idsArray);
        // Guests and signed-in users go to different view-model calls, but both treat a null
        // roomId as an empty string and handle results the same way.
        if(isGuest){
            // Each call observes a fresh LiveData for this one request, bound to owner's
            // lifecycle, so results arriving after the owner is destroyed are not delivered.
            model.deleteChatMessagesForGuest(roomId ?: "", param).observe(owner) {
                when (it) {
                    is Result.Success -> {
                        // The callback runs only on success with non-null data. A failure is logged
                        // and posted as a failed delete, so no follow-up step runs.
                        if (it.data != null) {
                          callback(messagesIDList)
                        }
                    }
                    is Result.Failure -> {
                        // This method writes messageDeleteStatus only on failure.
                        model.messageDeleteStatus.postValue(false)
                        AppLogger.e(
                            TAG,
                            "Failed to delete file= " + it.networkError.errorMessage
                        )
                    }
                    else -> {}
                }
            }
        }else{
            model.deleteChatMessages(roomId ?: "", param).observe(owner) {
                when (it) {
                    is Result.Success -> {
                        if (it.data != null) {
                            callback(messagesIDList)
                        }
                    }
                    is Result.Failure -> {
                        model.messageDeleteStatus.postValue(false)
                        AppLogger.e(
                            TAG,
                            "Failed to delete file= " + it.networkError.errorMessage
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    /*
    *This deleteFileFromCloud method delete the file from JioCloud
    * */
    internal fun deleteFileFromCloud(
        model: ChatViewModel,
        context: Context,
        conversationId: String?,
        fileId: String?,
        manager: UserPreferences
    ) {
        // With cloud storage turned off, the SDK is skipped and success is posted at once.
        if (!TenantConfig.tenantConfig.onBoarding.isCloudStorageEnable) {

            model.get_deleteSuccessEvent().postValue(true)
            return
        }
        JioDriveAPI.deleteFileForMeeting(context, fileId, conversationId, object : JioFile.IFileDeleteFileResponse {
            override fun onFileDeleted() {
                model.get_deleteSuccessEvent().postValue(true)
            }

            // Both the deleted and the fault outcome post true to the delete-success event, so
            // observers of that event do not see the cloud result.
            override fun onFault(exception: JioTejException?) {
                model.get_deleteSuccessEvent().postValue(true)
                // A token refresh happens only for status 401 with one of these codes.
                if (exception?.statusCode == 401 && exception?.code in "TEJDL4011,TEJDL4010,TEJGA0401".split(",")) {
                    UploadManager.refreshToken(context, manager);
                }
            }
        })
    }

    fun deleteChatFile(
        viewLifecycleOwner: LifecycleOwner,
        chatMainViewModel: ChatViewModel,
        messageId: String?,
        conversationId: String?,
        fileId: String?,
        context: Context,
        pref: UserPreferences
    ) {
        // Guest mode comes from login state, so a user who is not logged in uses the guest delete
        // endpoint.
        deleteChatMessages(viewLifecycleOwner, messageId, conversationId, chatMainViewModel, !pref.isLoggedIn) { messagesIDList ->
            Handler(Looper.getMainLooper()).post {
                // This block runs through a Handler on the main looper, after the observer that
                // fired has returned. Null IDs are passed on as empty strings.
                deleteFileFromCloud(
                    chatMainViewModel,
                    context,
                    conversationId ?: "",
                    fileId ?: "",
                    pref
                )
                // The toast is shown as soon as the cloud delete is started, without waiting for
                // the SDK's callbacks.
                val msg = context.getString(R.string.file_deleted_msg)
                MessageUtils.showToast(context, msg)
            }

        }
    }

    fun deleteChatTextMessage(
        viewLifecycleOwner: LifecycleOwner,
        messageId: String?,
        roomId: String?,
        chatMainViewModel: ChatViewModel,
        isGuest: Boolean
    ) {
        // With an empty callback, a successful text delete triggers no cloud delete and no toast.
        deleteChatMessages(viewLifecycleOwner, messageId, roomId, chatMainViewModel, isGuest) {
             // do nothing
        }
    }
}
