/*
 * Builds the chat screen's dialogs and the bundle used to join a meeting from a decoded short
 * link. dialogDeleteFile shows a full-screen confirmation whose OK button runs deleteOnClick. That
 * method checks connectivity, sends the selected message IDs to ChatViewModel.deleteChatMessages
 * and hands the result to DeleteFileResultHandler along with the collected attachment file IDs.
 * showMessageOKCancel is a generic two-button alert, and addDataToBundle maps a
 * DecodeShortUrlResponse plus the stored user name into an AddOrTransferCallModel.
 */
package org.galsavik.meet.chat.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.galsavik.rilconferences.R
import org.galsavik.meet.chat.model.ChatMessage
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.common.extensions.setOnSingleClickListener
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.conference.view.viewmodel.ChatViewModel
import org.galsavik.meet.schedule.model.AddOrTransferCallModel
import org.galsavik.meet.schedule.model.DecodeShortUrlResponse
import org.json.JSONArray
import org.json.JSONObject
import com.galsavik.rilconferences.databinding.DeleteFileDialogBinding

internal object ChatDialogNavigator {

    private fun deleteOnClick(
        activity: FragmentActivity?,
        shouldDismiss: Boolean,
        alertDialog: Dialog,
        context: Context,
        messageIDs: List<ChatMessage>,
        chatMainViewModel: ChatViewModel,
        threadID: String,
        viewLifecycleOwner: LifecycleOwner,
        sharedPreferencesManager: UserPreferences,
        view: View
    ) {
        // Dismisses first only when the caller asks for it and the activity is still alive, so a
        // finishing activity is left alone.
        if (activity != null && !activity.isFinishing && shouldDismiss)
            alertDialog.dismiss()
        // Offline, nothing is sent: the user gets a toast and the dialog is cancelled.
        if (!HelperUtility.isInternetConnected(context)) {
            MessageUtils.showToast(context, context.getString(R.string.no_internet))
            alertDialog.cancel()
        } else {
            val messageIDsForDeletion = ArrayList<String>()
            val fileIDs = ArrayList<String>()
            val listArray = JSONArray()
            // Every message ID goes into the request, but each message adds only its first
            // attachment's file ID for cloud deletion, and messages without attachments add none.
            messageIDs.forEach { chatMessage ->

                listArray.put(chatMessage.messageId)
                messageIDsForDeletion.add(chatMessage.messageId)
                if (chatMessage.messageComponent?.messageAttachments != null && chatMessage.messageComponent!!.messageAttachments.isNotEmpty()) {
                    fileIDs.add(chatMessage.messageComponent!!.messageAttachments[0].fileID)
                }
            }
            // Request body has the form {"messageIds": ["a", "b"]}.
            val jsonObject = JSONObject().apply {
                put("messageIds", listArray)
            }
            // Observation is tied to viewLifecycleOwner, so the handler stops receiving results
            // once that lifecycle is destroyed.
            chatMainViewModel.deleteChatMessages(threadID, jsonObject).observe(
                viewLifecycleOwner,
                DeleteFileResultHandler(
                    chatMainViewModel,
                    fileIDs,
                    context,
                    threadID,
                    sharedPreferencesManager
                )
            )
            // Cancelled right after the request starts; the outcome is handled by the observer,
            // not by the dialog.
            alertDialog.cancel()
        }
    }

    private fun cancelOnClick(alertDialog: Dialog, view: View) {
        alertDialog.cancel()
    }

    fun showMessageOKCancel(
        context: Context,
        message: String,
        okListener: DialogInterface.OnClickListener,
        @StringRes butonText: Int = R.string.dialog_button_ok
    ) {
        // The negative button has no listener, so pressing it only closes the dialog; the positive
        // text defaults to the OK string.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(
                butonText,
                okListener
            )
            .setNegativeButton(context.getString(R.string.cancel), null)
            .create()
            .show()
    }

    /**
     * Returns a bundle holding only the call model, under the key "addOrTransferCallModel".
     */
    internal fun addDataToBundle(
        decodeShortUrlResponse: DecodeShortUrlResponse,
        preferences: UserPreferences,
        context: Context
    ): Bundle {

        val bundle = Bundle()
        val userName = HelperUtility.getFullName(preferences.name, preferences.lastName, context)
        val userId = decodeShortUrlResponse.userId
        // The room key comes from parsing the short room URL; when decodeShortRoomDetails is null,
        // the room key, PIN and meeting ID all stay null.
        val shortRoomId =
            decodeShortUrlResponse.decodeShortRoomDetails?.let { HelperUtility.parseMeetingUrl(it.roomUrl).meetingId }
        val roomPin = decodeShortUrlResponse.decodeShortRoomDetails?.roomPin
        val jiomeetId = decodeShortUrlResponse.decodeShortRoomDetails?.meetingId

        val meetingID = shortRoomId

        // A missing waiting-room flag is treated as false.
        val isWaitingRoom = decodeShortUrlResponse.isWaitingRoom ?: false
        val meetingName = decodeShortUrlResponse.topic
        val wsUrl = decodeShortUrlResponse.legacyConnect

        // The same full name fills name, displayName and token.
        bundle.putParcelable(
            "addOrTransferCallModel",
            AddOrTransferCallModel(
                convertVidyoNow = false,
                myID = userId,
                name = userName,
                roomKey = meetingID,
                meetingId = jiomeetId,
                displayName = userName,
                pinCode = roomPin,
                token = userName,
                getModeratorInvite = false,
                wsURL = wsUrl,
                isWebLink = true,
                roomName = meetingName,
                isWaitingRoom = isWaitingRoom

            )
        )
        return bundle
    }


    internal fun dialogDeleteFile(
        context: Context,
        threadID: String,
        messageIDs: List<ChatMessage>,
        chatMainViewModel: ChatViewModel,
        shouldDismiss: Boolean,
        activity: FragmentActivity?,
        viewLifecycleOwner: LifecycleOwner,
        sharedPreferencesManager: UserPreferences
    ): Dialog {

        // Full-screen styled dialog; the title, message and both button labels are set from string
        // resources.
        val dialog = Dialog(context, R.style.full_screen_dialog)
        val binding = DeleteFileDialogBinding.inflate(LayoutInflater.from(context))
        with(dialog) {
            setContentView(binding.root)

            binding.title.text = context.getString(R.string.delete_file)
            binding.message.text = context.getString(R.string.delete_file_confirmation_msg)
            binding.buttonOk.text = context.getString(R.string.delete)
            binding.buttonCancel.text = context.getString(R.string.cancel)

            binding.buttonCancel.setOnSingleClickListener { cancelOnClick(dialog, it) }
            binding.buttonOk.setOnSingleClickListener {
                deleteOnClick(
                    activity,
                    shouldDismiss,
                    dialog,
                    context,
                    messageIDs,
                    chatMainViewModel,
                    threadID,
                    viewLifecycleOwner,
                    sharedPreferencesManager,
                    it
                )
            }
            // A back press cancels it without deleting anything; the dialog is returned already
            // shown.
            setCancelable(true)
            show()
        }
        return dialog
    }
}
