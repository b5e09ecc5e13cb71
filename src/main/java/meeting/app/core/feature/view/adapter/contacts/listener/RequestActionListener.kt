package meeting.app.core.feature.view.adapter.contacts.listener

/** The screen that lists received requests; their rows accept or decline through ContactManager. */
interface RequestActionListener
