/*
 * Holds, for the whole process, the index of the contacts tab's selected sub-tab, starting at the
 * first (0).
 */
package app.main.core.dashboard.ui.home.contacts

/** The sub-tab the contacts tab shows. */
object ContactTabState {
    @JvmStatic
    var selectedIndex = 0
}
