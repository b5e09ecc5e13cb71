/*
 * Hosts a Compose meeting-info screen in a dialog fragment, feeding it MeetingInfoArgs and
 * injected helpers. getInstance stores the args in the arguments bundle, and the setArguments
 * override reads them back into a cached field. ComposeContentView draws the screen only once both
 * the args and the injected listener are present.
 */
package org.galsavik.meet.planmeeting.ui

import android.os.Bundle
import androidx.compose.runtime.Composable
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.galsavik.meet.chat.util.MeetingRecordingDownloadManager
import org.galsavik.meet.common.extensions.Extensions
import org.galsavik.meet.meeting.compose.model.MeetingInfoArgs
import org.galsavik.meet.planmeeting.ui.screens.LaunchMeetingInfoScreen
import org.galsavik.meet.planmeeting.util.EditMeetingListener
import org.galsavik.meet.sharemeeting.InvitationTemplateBuilder
import org.galsavik.meet.sharemeeting.JioInvitationTemplateBuilder

@AndroidEntryPoint
class MeetingInfoFragment : Hilt_MeetingInfoFragment() {
    companion object {

        fun getInstance(
            meetingInfoArgs: MeetingInfoArgs
        ) = MeetingInfoFragment().apply {
            val arguments = Bundle()
            // This key must match the one read in setArguments.
            arguments.putParcelable("MEETING_INFO_ARGS", meetingInfoArgs)
            this.arguments = arguments
        }
    }

    @Inject
    lateinit var invitationTemplateBuilder: InvitationTemplateBuilder

    @Inject
    lateinit var jioInvitationTemplateBuilder: JioInvitationTemplateBuilder

    @Inject
    lateinit var editMeetingListener: EditMeetingListener

    @Inject
    lateinit var recordingDownloadManager: MeetingRecordingDownloadManager

    private var meetingInfoArgs: MeetingInfoArgs? = null

    @Composable
    override fun ComposeContentView() {
        Extensions.disableScreenShot(dialog?.window)
        // Until injection sets this lateinit field, nothing is rendered, which avoids an
        // UninitializedPropertyAccessException.
        if (::editMeetingListener.isInitialized) {
            meetingInfoArgs?.let { args ->
                LaunchMeetingInfoScreen(
                    requireActivity(),
                    args,
                    recordingDownloadManager,
                    invitationTemplateBuilder,
                    jioInvitationTemplateBuilder,
                    editMeetingListener
                ) {
                    // On close, a PlanMeetingActivity host is finished as well; any other host
                    // keeps running. The state-loss variant of dismiss avoids an exception if
                    // state was already saved.
                    if (activity is PlanMeetingActivity) {
                        (activity as PlanMeetingActivity).finish()
                    }
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        // With a null bundle or a missing key, the field stays null and no screen is drawn.
        meetingInfoArgs = bundle?.getParcelable("MEETING_INFO_ARGS")
    }
}
