/*
 * Creates a fresh fragment for each tab title and remembers the fragment actually placed for each
 * title, so callers can reach a live tab by its title. Titles decide both the page order and which
 * fragment class each page gets.
 */
package app.main.core.dashboard.ui.home.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.main.core.dashboard.ui.home.tabs.ContactsTabFragment
import app.main.core.dashboard.ui.home.tabs.HelpTabFragment
import app.main.core.dashboard.ui.home.tabs.MeetTabFragment
import app.main.core.dashboard.ui.home.tabs.SettingsTabFragment
import app.main.core.meetings.ui.list.MeetingsFragment

/** The home screen's tabs, one page per title. */
class SectionPagerAdapter(
    fragmentManager: FragmentManager,
    behavior: Int,
    private val titles: List<String>
) : FragmentPagerAdapter(fragmentManager, behavior) {
    private val pages = HashMap<String, Fragment>()

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int) = titles[position]

    /**
     * Titles are compared exactly, and any title not listed, including the meet tab's, gets
     * MeetTabFragment; "Contacts" in another case would also get it.
     */
    override fun getItem(position: Int): Fragment = when (titles[position]) {
        "CONTACTS" -> ContactsTabFragment()
        "MEETINGS" -> MeetingsFragment()
        "SETTINGS" -> SettingsTabFragment()
        "HELP" -> HelpTabFragment()
        else -> MeetTabFragment()
    }

    /**
     * After recreation FragmentPagerAdapter may reuse a fragment from the FragmentManager instead
     * of calling getItem, so the map is filled here to cover both paths. Duplicate titles
     * overwrite each other.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { pages[titles[position]] = it as Fragment }

    /**
     * Returns null until that title's page has been instantiated.
     */
    fun getFragmentByTitle(title: String): Fragment? = pages[title]
}
