/*
 * Activity extensions and helpers that edit a chat group through dialogs. changeGroup is the
 * common path: it runs a backend call off the main thread and hands the returned group back on it.
 * api() reaches the service, and rowsDialog builds a tappable list. GroupMemberActions removes a
 * member and GroupInviteHelper adds contacts. Both send the complete new member list rather than
 * the change, and both report the result with the caller's changedStatus.
 */
package app.main.core.contacts.ui.dialogs

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.main.core.chat.ui.groups.adapter.listeners.ChannelActionListener
import app.main.core.chat.ui.groups.adapter.listeners.GroupChangeListener
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import com.google.gson.Gson
import extra.errors.handling.http.KeyboardUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.LocalSyncContacts
import retrofit2.HttpException

/**
 * Runs a change of a group on the backend; its answer (the group as it is now) goes to the
 * listener with the kind of change. A refusal: an ended session signs out, else it is said.
 */
internal fun <T : Any> Activity.changeGroup(request: () -> T, done: (T) -> Unit) {
    // request runs on the io scheduler and done runs on the main thread. T must be non-null
    // because a Single cannot carry null, and a null from request arrives as an error. HTTP 403
    // goes to handleForbidden with fresh preferences; every other failure, network errors
    // included, becomes a short toast.
    Single.fromCallable(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({ done(it) }, { e ->
            if (e is HttpException && e.code() == 403) KeyboardUtils.handleForbidden(this, UserPreferences(this), e)
            else MessageUtils.showToast(this, NetworkUtility.getErrorMessage(e))
        })
}

/**
 * A shorthand for the shared API service, looked up on every call.
 */
internal fun Activity.api() = NetworkUtility.getInstance(this).apiService

/** A dialog of rows; tapping one closes it and does what the row says. */
internal fun Activity.rowsDialog(title: String, rows: List<Pair<String, () -> Unit>>) {
    // The padding values are pixels, not dp.
    val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 16) }
    val dialog = AlertDialog.Builder(this).setTitle(title).setView(ScrollView(this).apply { addView(column) })
        .setNegativeButton(R.string.cancel, null).create()
    rows.forEach { (text, action) ->
        column.addView(TextView(this).apply {
            this.text = text
            textSize = 16f
            setPadding(0, 24, 0, 24)
            // The dialog closes before the action runs, so an action that opens another dialog
            // does not stack it on this one.
            setOnClickListener { dialog.dismiss(); action() }
        })
    }
    dialog.show()
}

/**
 * A missing part counts as empty and outer spaces are trimmed, so name "Ann" with no last name
 * gives "Ann".
 */
internal fun LocalSyncContacts.fullName() = ((name ?: "") + " " + (lastName ?: "")).trim()

/** The group's members: tapping one removes them from the group (the owner may). */
class GroupMemberActions {
    fun showMemberActions(activity: Activity, changedStatus: Int, group: GroupListModel, members: ArrayList<LocalSyncContacts>,
                          listener: GroupChangeListener) {
        activity.rowsDialog(activity.getString(R.string.remove_member), members.map { member ->
            member.fullName() to {
                // The ids of everyone except the tapped member. Sending this list replaces the
                // group's members, so the tapped one drops out. Every member equal to the tapped
                // one under equals is left out.
                val rest = members.filter { it != member }.map { it.id }
                activity.changeGroup({ activity.api().updateGroupMembers(group.id, mapOf("members" to rest)) }) {
                    listener.onChannelUpdated(it, changedStatus)
                }
            }
        })
    }
}

/** Invites the user's contacts who are not in the group yet: checked ones join it. */
object GroupInviteHelper {
    @JvmStatic
    fun startInvite(activity: Activity, name: String, changedStatus: Int, listener: GroupChangeListener, group: GroupListModel,
                    members: ArrayList<LocalSyncContacts>) {
        val gson = Gson()
        // Each stored connection is parsed with Gson. Contacts equal to a current member are left
        // out, so this check relies on LocalSyncContacts equality. With no connections, the dialog
        // opens empty.
        val contacts = MainApplication.instance.contactManager.connections.value.orEmpty()
            .map { gson.fromJson(it, LocalSyncContacts::class.java) }.filter { it !in members }
        val column = LinearLayout(activity).apply { id = R.id.invite_list; orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 16) }
        // The tag keeps the contact's id, read back when Invite is pressed.
        contacts.forEach { contact -> column.addView(CheckBox(activity).apply { text = contact.fullName(); tag = contact.id }) }
        AlertDialog.Builder(activity).setTitle(activity.getString(R.string.invite_to_group, name))
            .setView(ScrollView(activity).apply { addView(column) })
            .setPositiveButton(R.string.invite) { _, _ ->
                val chosen = (0 until column.childCount).map { column.getChildAt(it) as CheckBox }.filter { it.isChecked }.map { it.tag as String }
                // The column holds only these checkboxes, so each child casts to CheckBox and each
                // tag to a String id. With nothing checked, no request is made.
                if (chosen.isNotEmpty()) {
                    // The current ids plus the chosen ones form the new list: with members a and b
                    // and c checked, a, b, c is sent.
                    activity.changeGroup({ activity.api().updateGroupMembers(group.id, mapOf("members" to members.map { it.id } + chosen)) }) {
                        listener.onChannelUpdated(it, changedStatus)
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null).show()
    }
}
