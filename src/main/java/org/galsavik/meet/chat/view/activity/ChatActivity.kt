/*
 * onCreate attaches every observer to ChatViewModel's live data first and only then calls
 * createConversation. The conversation it yields sets conversationId and builds the shared-files
 * adapter. Typed text and uploaded files both go out through send, which wraps a message component
 * for CloudFileUploadAdapter. A delete keeps its target in activity state (deleting for messages,
 * deletingFile for files) until the view model reports the outcome, and only then are rows removed
 * from the database. The chat_empty view serves both as the empty-conversation notice and as the
 * error line for the files list.
 */
package org.galsavik.meet.chat.view.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.code.main.cloud.upload.UploadManager
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.main.core.network.AnalyticsTracker
import com.galsavik.rilconferences.R
import org.galsavik.meet.chat.data.DataLoadingStatus
import org.galsavik.meet.chat.fragments.ChatDialogNavigator
import org.galsavik.meet.chat.fragments.CloudFileUploadAdapter
import org.galsavik.meet.chat.fragments.DeleteChatMessageAndFile
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.chat.view.adapter.ChatFileListAdapter
import org.galsavik.meet.chat.view.adapter.FilesUIHelper
import org.galsavik.meet.chat.view.adapter.OnItemClickListener
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.conference.view.viewmodel.ChatViewModel
import org.galsavik.meet.network.data.Result
import org.json.JSONArray
import org.json.JSONObject

/**
 * One conversation, with a contact or a group: the extras give its name, its context (the
 * contact's or group's id), its members' user ids and its owner. The backend creates it or gives
 * the one it has; its messages page in from the app's database, older pages from the backend.
 * The newest message shown is marked read. A long tap deletes one's own message; Files lists what was shared, where one's own file can be
 * deleted. A file the view model uploads is shared as a message.
 */
class ChatActivity : BaseDashboardActivity(), OnItemClickListener, FilesUIHelper {
    lateinit var viewModel: ChatViewModel
    private val messages = MessagesAdapter()
    private lateinit var files: ChatFileListAdapter
    /**
     * Stays "" until the conversation arrives; sending and loading files both check that it is
     * non-empty.
     */
    private var conversationId = ""
    /**
     * Ids whose delete waits for messageDeleteStatus; the long tap puts exactly one id here.
     */
    private val deleting = ArrayList<String>()
    /**
     * The file message whose delete waits for deleteSuccessEvent; null when none is pending.
     */
    private var deletingFile: ChatMessage? = null

    override fun getLayoutResId() = R.layout.activity_chat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.chat_title).text = intent.getStringExtra("name")
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        findViewById<RecyclerView>(R.id.chat_messages).apply {
            // With reverseLayout, item 0 is drawn at the bottom and the list grows upward.
            layoutManager = LinearLayoutManager(this@ChatActivity, RecyclerView.VERTICAL, true)
            adapter = messages
        }
        viewModel.getChatMessagesLoadingStatus()
        viewModel.conversationEntityLiveData.observe(this) {
            conversationId = it.conversationId
            // The files adapter is built only here, bound to the conversation's id, and rebuilt
            // each time the conversation is delivered.
            files = ChatFileListAdapter(this, conversationId, this, this, pre)
            findViewById<RecyclerView>(R.id.chat_file_list).apply {
                layoutManager = LinearLayoutManager(this@ChatActivity)
                adapter = files
            }
        }
        viewModel.chatMessagesLiveData.observe(this) {
            messages.submitList(it)
            // Every list the paging delivers sends a mark-read, using the id known at that moment.
            viewModel.sendMarkReadStatus(conversationId, false)
        }
        viewModel.noDataStatus.observe(this) { findViewById<View>(R.id.chat_empty).visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.chatMessageLoadingStatusMutableLive.observe(this) {
            // A finished load that left no items sets noDataStatus, which the observer above turns
            // into a visible chat_empty.
            if (it == DataLoadingStatus.LoadingStatus.COMPLETED && messages.itemCount == 0) viewModel.noDataStatus.value = true
        }
        viewModel.messageDeleteStatus.observe(this) { deleted ->
            if (deleted) viewModel.deleteChatMessagesInDB(ArrayList(deleting))
            deleting.clear()
        }
        viewModel.deleteSuccessEvent.observe(this) {
            deletingFile?.let { message ->
                files.removeItem(message.messageId)
                viewModel.deleteChatMessagesInDB(arrayListOf(message.messageId))
            }
            deletingFile = null
        }
        viewModel.uploadResult.observe(this) { result ->
            if (result is Result.Success) result.data?.let { file ->
                val attachment = JSONObject().put("fileID", file.fileID).put("fileName", file.fileName)
                    .put("fileSize", file.fileSize).put("downloadURL", file.downloadURL)
                send(JSONObject().put("text", file.fileName).put("messageAttachments", JSONArray().put(attachment)))
            }
        }
        findViewById<View>(R.id.chat_send).setOnClickListener {
            val input = findViewById<EditText>(R.id.chat_input)
            // Blank input, or a conversation that is not yet known, sends nothing and keeps the
            // text; a sent message is trimmed and the field is cleared.
            if (input.text.isNotBlank() && conversationId.isNotEmpty()) {
                send(JSONObject().put("text", input.text.toString().trim()))
                input.setText("")
            }
        }
        findViewById<View>(R.id.chat_files).setOnClickListener { showFiles() }
        // Missing members become an empty list and a missing owner becomes pre.userId; the
        // observers above receive what this produces.
        viewModel.createConversation(
            intent.getStringArrayListExtra("members") ?: arrayListOf(), intent.getStringExtra("owner") ?: pre.userId,
            intent.getStringExtra("name"), intent.getStringExtra("context")
        )
    }

    private fun send(messageComponent: JSONObject) {
        // Every message, text or file, is wrapped as {"messageComponent": …} and sent for the
        // current conversationId.
        CloudFileUploadAdapter.getChatConversation(
            viewModel, this, pre, JSONObject().put("messageComponent", messageComponent), lifecycleScope, this,
            AnalyticsTracker.getInstance(), conversationId, false
        )
    }

    /** Switches between the messages and the files shared in the conversation. */
    private fun showFiles() {
        val list = findViewById<View>(R.id.chat_file_list)
        // The files list counts as hidden unless it is VISIBLE, so the first tap shows it and the
        // next one returns to the messages.
        val showing = list.visibility != View.VISIBLE
        list.visibility = if (showing) View.VISIBLE else View.GONE
        findViewById<View>(R.id.chat_messages).visibility = if (showing) View.GONE else View.VISIBLE
        // The notice is hidden on every switch; setError shows it again when the conversation has
        // no shared files.
        findViewById<View>(R.id.chat_empty).visibility = View.GONE
        if (showing && conversationId.isNotEmpty()) {
            // Files are fetched each time the list is opened, so files shared since the last
            // opening appear.
            viewModel.getChatFiles(conversationId).observe(this) { result ->
                if (result is Result.Success) {
                    val shared = result.data?.messages.orEmpty()
                    files.submitList(shared)
                    if (shared.isEmpty()) setError(getString(R.string.no_shared_files))
                }
            }
        }
    }

    private fun onMessageLongClicked(message: ChatMessage) {
        // Only the sender's own messages can be deleted; a long tap on anyone else's does nothing.
        if (message.senderId == pre.userId) {
            deleting.clear()
            deleting.add(message.messageId)
            ChatDialogNavigator.dialogDeleteFile(this, conversationId, listOf(message), viewModel, true, this, this, pre)
        }
    }

    override fun onConversationImageViewClicked(message: ChatMessage, actionId: Int) {
        // Uses the first attachment only; a message without one opens nothing.
        val url = message.messageComponent?.messageAttachments?.firstOrNull()?.downloadURL ?: return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // When no installed app can open the link, the link itself is shown in chat_empty.
            setError(url)
        }
    }

    override fun onDelete(conversationId: String?, message: ChatMessage) {
        // Remembered before the request, so deleteSuccessEvent knows which row to drop; the first
        // attachment's fileID is sent, or null when the message has none.
        deletingFile = message
        DeleteChatMessageAndFile.deleteChatFile(
            this, viewModel, message.messageId, conversationId,
            message.messageComponent?.messageAttachments?.firstOrNull()?.fileID, this, pre
        )
    }

    override fun setRefreshTokenExpired(expired: Boolean) {
        // Passes the flag on to the shared UploadManager.
        UploadManager.getInstance().isTokenExpired = expired
    }

    override fun setError(message: String) {
        findViewById<TextView>(R.id.chat_empty).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /** The conversation's messages, newest at the bottom: the time they were sent and their text. */
    inner class MessagesAdapter : PagedListAdapter<ChatMessage, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<ChatMessage>() {
        /**
         * Rows are matched by messageId; only a change in text counts as changed content, so other
         * field changes do not rebind a row.
         */
        override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage) = oldItem.messageId == newItem.messageId

        override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage) =
            oldItem.messageComponent?.text == newItem.messageComponent?.text
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A row whose page is not loaded yet has no item and is left unbound.
            val message = getItem(position) ?: return
            // The message_sender view shows createdOn converted to device time, e.g. "03:00 PM".
            holder.itemView.findViewById<TextView>(R.id.message_sender).text = HelperUtility.getCurrentTime(message.createdOn, "hh:mm a")
            holder.itemView.findViewById<TextView>(R.id.message_text).text = message.messageComponent?.text
            holder.itemView.setOnLongClickListener {
                onMessageLongClicked(message)
                true
            }
        }
    }
}
