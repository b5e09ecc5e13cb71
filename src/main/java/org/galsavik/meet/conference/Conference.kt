package org.galsavik.meet.conference

import android.app.Activity

/** The app's call. */
object Conference {
    /** Brings the ongoing call back to the front; none runs until the meeting screens start calls. */
    @JvmStatic
    fun resumeCall(activity: Activity) {
    }
}
