/*
 * Static from Java; hide uses GONE, so the view stops taking layout space.
 */
package ext.ui.view.common

import android.view.View

object ViewHelper {
    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }
}
