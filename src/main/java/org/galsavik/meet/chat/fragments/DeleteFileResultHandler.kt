/*
 * Observes a chat-message deletion request and reports the outcome through
 * ChatViewModel.messageDeleteStatus. On success it also removes each collected attachment from
 * cloud storage via CloudFileUploadAdapter.
 */
package org.galsavik.meet.chat.fragments

import android.content.Context
import org.galsavik.meet.conference.view.viewmodel.ChatViewModel
import org.galsavik.meet.network.data.Result
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.webinar.model.SuccessResponse

internal class  DeleteFileResultHandler(
    private val chatMainViewModel: ChatViewModel,
    private val fileIDList: ArrayList<String>,
    private val context: Context,
    private val threadID: String,
    private val sharedPreferencesManager: UserPreferences
) : (Result<SuccessResponse>) -> Unit {
    override fun invoke(it: Result<SuccessResponse>) {

        // Loading is ignored; a Success whose data is null posts nothing and deletes no files.
        when (it) {
            is Result.Loading -> Unit
            is Result.Success -> {
                if (it.data != null) {
                    // postValue is used so the status can be set from any thread.
                    chatMainViewModel.messageDeleteStatus.postValue(true)
                    fileIDList.forEach { fileID ->
                        CloudFileUploadAdapter.deleteFileFromCloud(
                            context,
                            fileID,
                            threadID,
                            sharedPreferencesManager
                        )
                    }
                }
            }
            is Result.Failure -> {
                chatMainViewModel.messageDeleteStatus.postValue(false)
            }
        }
    }
}
