/*
 * A single app-wide LiveData carries the last action taken on a group, paired with the group it
 * touched.
 */
package app.main.core.contacts.events

import androidx.lifecycle.MutableLiveData
import org.galsavik.meet.contacts.model.GroupListModel

enum class GroupAction { MODIFY_GROUP_NAME, MODIFY_MEMBERS, DELETE }

/** What was last done to a group from its details, for the screens that show it. */
object GroupActionBus {
    /**
     * Exposed as a static field for Java callers.
     */
    @JvmField
    val groupEvent = MutableLiveData<GroupActionEvent>()

    class GroupActionEvent(val action: GroupAction, val group: GroupListModel)
}
