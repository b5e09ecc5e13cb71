/*
 * Converts points or dp to pixels through the display metrics, truncating: 1.3 dp at density 1.5
 * gives 1.95, returned as 1.
 */
package org.galsavik.meet.util

import android.content.Context
import android.util.TypedValue

object DimensionUtil {
    fun pt2Px(context: Context, pt: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt.toFloat(), context.resources.displayMetrics).toInt()

    fun dp2Px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
