/*
 * Shows a bottom toast in the negative color saying the chosen file type is not supported.
 */
package org.galsavik.meet.chat.fragments

import com.galsavik.rilconferences.R
import org.galsavik.meet.common.customview.CustomView

private fun ChatMainFragment.showFileTypeNotSupported() {
    CustomView.showToastAtBottom(
        requireContext(),
        getString(R.string.file_type_not_supported),
        R.color.negative_toast_color
    )
}
