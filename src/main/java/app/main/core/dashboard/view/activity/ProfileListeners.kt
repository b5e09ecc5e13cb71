/*
 * Dialog button handlers for the profile editing screen. They cover the sign-out question and the
 * question about removing the photo, and act through the activity's own members. Removing the
 * photo updates local state only after the backend call succeeds. It then tells the dashboard tabs
 * through DashboardTabsRefreshHolder.
 */
package app.main.core.dashboard.view.activity

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import kotlinx.coroutines.launch
import meet.app.core.dashboard.view.model.tabs.DashboardTabsRefreshHolder
import org.galsavik.meet.dashboard.view.activity.NewEditProfileActivity

/** Yes on the sign-out question: signs out. */
class LogoutPositiveClickListener(private val activity: NewEditProfileActivity, private val signOut: Boolean) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The dialog closes either way; the sign-out happens only when the listener was built with
        // signOut true.
        if (signOut) activity.signOut()
    }
}

/** No on the sign-out question. */
class LogoutNegativeClickListener(private val activity: NewEditProfileActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/** Yes on removing the profile photo: the backend drops it, and the rows and tabs show none. */
class RemovePhotoClickListener(private val activity: NewEditProfileActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The call runs in the activity's lifecycle scope, on the main thread, so the LiveData
        // assignment below is allowed.
        activity.lifecycleScope.launch {
            try {
                NetworkUtility.getInstance(activity).apiService.removeProfilePic()
                // The local flag, the rows and the tabs change only after the backend call
                // returns; a failure leaves them as they were and shows the error.
                activity.pre.setProfilePicUpdated(false)
                activity.profileAdapter?.notifyDataSetChanged()
                // Any value wakes observers such as MeetTabFragment's greeting.
                DashboardTabsRefreshHolder.getInstance().thumbnailMutableLiveData.value = true
            } catch (e: Exception) {
                MessageUtils.showToast(activity, NetworkUtility.getErrorMessage(e))
            }
        }
    }
}
