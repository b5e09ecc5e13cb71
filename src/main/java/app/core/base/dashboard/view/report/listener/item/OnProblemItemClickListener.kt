/*
 * Lets the problem-type list tell its screen which row was tapped.
 */
package app.core.base.dashboard.view.report.listener.item

/** A tapped problem type, by its position. */
interface OnProblemItemClickListener {
    fun onProblemTypeSelected(position: Int)
}
