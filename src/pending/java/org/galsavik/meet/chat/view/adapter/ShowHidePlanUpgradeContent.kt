package org.galsavik.meet.chat.view.adapter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import org.galsavik.meet.chat.model.ChatMeetingRecording
import org.galsavik.meet.meeting.ui.UpgradePlanDialog
import org.galsavik.meet.planmeeting.ui.ShowChatRecordingExpire

/**
 * `ShowHidePlanUpgradeContent` is a composable function that shows the recording expiry bar
 * and, once requested from the bar, the upgrade plan dialog.
 *
 * @param chatMeetingRecording The chat meeting recording whose expiry time is shown.
 * @param chatMessagesAdapter The adapter providing the context and shared preferences for the dialog.
 * @param onActionClick Action handed on to the expiry bar.
 * @param onCloseClick Close action handed on to the expiry bar.
 */
@Composable
internal fun ShowHidePlanUpgradeContent(
    chatMeetingRecording: ChatMeetingRecording,
    chatMessagesAdapter: ChatMessagesAdapter,
    onActionClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    // remember keeps the flag across recompositions only, not across configuration changes.
    val showUpgradeDialog = remember { mutableStateOf(false) }

    // The expiry bar's first action opens the upgrade dialog. The other two callbacks are passed
    // through unchanged.
    ShowChatRecordingExpire(
        chatMeetingRecording.recordingExpiryTime,
        { showUpgradeDialog.value = true },
        onActionClick,
        onCloseClick,
    )

    // Dismissing the dialog clears the flag, so the bar can open it again.
    if (showUpgradeDialog.value) {
        UpgradePlanDialog(
            chatMessagesAdapter.context,
            chatMessagesAdapter.sharedPreferencesManager,
            { showUpgradeDialog.value = false },
        )
    }
}
