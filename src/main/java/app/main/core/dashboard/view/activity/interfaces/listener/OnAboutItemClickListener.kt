/*
 * Callback through which a list adapter reports the position of a tapped row.
 */
package app.main.core.dashboard.view.activity.interfaces.listener

/** A tapped row of a settings list, by its position. */
interface OnAboutItemClickListener {
    fun onRowClicked(index: Int)
}
