/*
 * Callback interfaces a group screen implements, to hear about changes to a group and to start its
 * call.
 */
package app.main.core.chat.ui.groups.adapter.listeners

import org.galsavik.meet.contacts.model.GroupListModel

/**
 * A group changed on the backend: 0 renamed, 1 a member removed, 3 members invited, 4 deleted; the
 * group as it is now.
 */
interface GroupChangeListener {
    /**
     * changedStatus is whatever code the caller passed when starting the change.
     */
    fun onChannelUpdated(channel: GroupListModel, changedStatus: Int)
}

/** Starts the group's video call. */
interface ChannelActionListener {
    fun initChannelCall()
}
