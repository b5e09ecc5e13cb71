/*
 * Starts a chat file upload when the file is below the tenant's maximum size, and otherwise shows
 * a size-limit toast. Uploads go through the view model, unless the cloud flag is on. In that case
 * the drive SDK gets a share link for the local path and reports to ShareLinkCallback.
 */
package org.galsavik.meet.chat.fragments

import com.galsavik.rilconferences.R
import com.ril.jio.jiosdk.JioDriveAPI
import org.galsavik.meet.appconfig.TenantConfig
import org.galsavik.meet.common.customview.CustomView

private fun ChatMainFragment.uploadSupportedFile(
    sizeInBytes: Long,
    filePath: String,
    randomFileName: String
) {
    // The check is strict, so a file exactly at the limit is rejected.
    if (sizeInBytes < TenantConfig.tenantConfig.setting.maxUploadFileSize) {
        updateViewWhileUploadingFile(filePath, randomFileName)
        uploadFileClicked = false
        if (!TenantConfig.tenantConfig.onBoarding.isJioCloudEnable) {
            chatMainViewModel.getChatFileUpload(filePath)
        } else {
            JioDriveAPI.getShareLinkForLocalFilePath(
                mContext,
                filePath,
                conversationId,
                ShareLinkCallback(this)
            )
        }
    } else {
        CustomView.showToastAtBottom(
            requireContext(),
            getString(R.string.file_more_then_thirty_mb),
            R.color.negative_toast_color
        )
    }
}
