/*
 * Adds shorthand on View for showing and hiding it, and a click listener guarded against double
 * taps.
 */
package org.galsavik.meet.common.extensions

import android.view.View
import org.galsavik.meet.common.utilities.HelperUtility

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** A tap acts once: the view ignores taps for a second after one. */
fun View.setOnSingleClickListener(listener: (View) -> Unit) {
    setOnClickListener {
        // The view is disabled before the listener runs, so a second tap during the action is
        // ignored.
        HelperUtility.preventDoubleClick(it)
        listener(it)
    }
}
