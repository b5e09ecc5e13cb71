package org.galsavik.meet.chat.view.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.rilconferences.R
import com.ril.jio.jiosdk.system.JioUser
import com.ril.jio.jiosdk.util.JioUtils
import com.galsavik.rilconferences.databinding.ItemInAllFilesBinding
import app.main.core.common.utils.UserPreferences
import java.util.Locale
import org.galsavik.meet.appconfig.TenantConfig
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.chat.model.MessageAttachment
import org.galsavik.meet.chat.util.FileUtil
import org.galsavik.meet.common.extensions.gone
import org.galsavik.meet.common.extensions.visible
import org.galsavik.meet.common.util.loadCoilRequest
import org.galsavik.meet.common.utilities.HelperUtility

/**
 * Adapter for managing and displaying file shared in chat messages within a conversation.
 *
 * Displays a list of chat messages containing files (e.g., images, documents) in a RecyclerView.
 * Handles user interactions like deleting files, viewing files, and downloading files.
 *
 * @param context The application context used for accessing resources and other operations.
 * @param conversationId The unique identifier for the conversation to which the files belong.
 * @param onItemClickListener Callback for handling item clicks like delete, view, and download actions.
 * @param filesHelper Utility for helping display file-related information in the UI.
 * @param sharedPreferencesManager Manager for accessing user-specific shared preferences data.
 */
class ChatFileListAdapter(
    val context: Context,
    val conversationId: String,
    val onItemClickListener: OnItemClickListener,
    private val filesHelper: FilesUIHelper,
    private val sharedPreferencesManager: UserPreferences,
) : ListAdapter<ChatMessage, RecyclerView.ViewHolder>(ChatFileAttachmentDiffCallback()) {

    companion object {
        /**
         * The date format used to display the month in the shared files section.
         * Example: "MMMM yyyy" renders as "January 2023".
         */
        private const val SHARED_MONTH_FORMAT = "MMMM yyyy"

        /**
         * The date format used to display the full date in the shared files section.
         * Example: "dd MMM yyyy" renders as "15 Jan 2023".
         */
        private const val SHARED_DATE_FORMAT = "dd MMM yyyy"
    }

    /**
     * An optional callback invoked when an item in the adapter is clicked.
     * Provides the clicked ChatMessage as the argument.
     */
    var onItemClick: ((ChatMessage) -> Unit)? = null

    /**
     * ViewHolder class for handling the UI representation of an item in the adapter.
     * Holds and manages a reference to the binding of the item's view.
     *
     * @param binding The view binding associated with the item layout, used to access and manipulate
     * the UI components for this item.
     */
    inner class ItemViewHolder(val binding: ItemInAllFilesBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each bind sets a new listener on constraintFile, which replaces this one.
         */
        init {
            binding.constraintFile.setOnClickListener { handleItemClick() }
        }

        /**
         * Handles a click event for an item in the RecyclerView by identifying the
         * clicked item and delegating the click to the `onItemClick` listener, if provided.
         */
        private fun handleItemClick() {
            // layoutPosition can lag currentList while a submitted diff is still being applied.
            onItemClick?.let { callback ->
                val clickedItem = currentList[layoutPosition]
                callback(clickedItem)
            }
        }
    }

    /**
     * Each position has its own view type (see getItemViewType), so this runs once per position
     * rather than once per layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemInAllFilesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun getItemId(position: Int): Long {
        // messageId must parse as a Long, or this throws NumberFormatException.
        return currentList[position].messageId.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes every row its own view type, so a holder is only reused at
        // the same position.
        return position
    }

    /**
     * Returns the total count of items available in the `currentList` collection.
     */
    override fun getItemCount(): Int {
        return currentList.size
    }

    /**
     * Removes an item from the current list based on its message ID and updates the UI accordingly.
     * If the removed item was the last one in the list, it sets an appropriate error message in the UI.
     *
     * @param messageId The unique identifier of the message to be removed.
     */
    fun removeItem(messageId: String) {
        // The local copy shadows currentList. The empty check reads it because submitList diffs in
        // the background and currentList may not be updated yet.
        val currentList = currentList.toMutableList()
        val itemToRemove = currentList.find { it.messageId == messageId }

        // If no message has this id, nothing is submitted and no empty-state text is set.
        itemToRemove?.let {
            currentList.remove(it)
            submitList(currentList)

            if (currentList.size <= 0) {
                filesHelper.setError(context.getString(R.string.no_shared_files))
            }
        }
    }

    /**
     * Removes a specified item from the current list and updates the list.
     */
    fun removeItem(message: ChatMessage) {
        val currentList = currentList.toMutableList()
        // This matches with equals rather than by messageId. If nothing matches, the unchanged
        // list is still resubmitted.
        currentList.remove(message)
        submitList(currentList)

        if (currentList.size <= 0) {
            filesHelper.setError(context.getString(R.string.no_shared_files))
        }
    }

    /**
     * Binds data from the item in the list to the ViewHolder's UI components.
     *
     * @param viewHolder The ViewHolder instance to which the data will be bound.
     * @param position The position of the item in the adapter to bind.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        (viewHolder as? ItemViewHolder)?.binding?.apply {
            item?.messageComponent?.let { messageComponent ->
                if (messageComponent.messageAttachments.isNotEmpty()) {
                    // Only the first attachment of a message is shown.
                    val attachment = messageComponent.messageAttachments[0]
                    val attachmentMonth = HelperUtility.getCurrentTime(
                        item.createdOn,
                        SHARED_MONTH_FORMAT,
                    )

                    this.textMonthOfAttachment.apply {
                        text = attachmentMonth

                        // This assumes the list is ordered by createdOn. The header shows on the
                        // first row and wherever the month changes. For Jan 15, Jan 20 and Feb 2,
                        // the first and third rows get headers. Same month in another year formats
                        // differently, so it also gets a header.
                        when (position) {
                            0 -> textMonthOfAttachment.visible()
                            else -> {
                                val currentMonth = HelperUtility.getCurrentTime(
                                    getItem(position - 1).createdOn,
                                    SHARED_MONTH_FORMAT,
                                )

                                if (attachmentMonth != currentMonth) {
                                    textMonthOfAttachment.visible()
                                } else {
                                    textMonthOfAttachment.gone()
                                }
                            }
                        }
                    }

                    this.textFileHeadingTitle.text = attachment.fileName

                    this.textSizeOfFile.text = HelperUtility.getHumanReadableByteSize(
                        attachment.fileSize.toLong(),
                    )

                    this.textSharedDate.text = HelperUtility.getCurrentTime(
                        item.createdOn,
                        SHARED_DATE_FORMAT,
                    )

                    // The transcoded URL is preferred, then the download URL. Any name containing
                    // "zip", in any case, and any file with both URLs empty, get the zip icon.
                    if (attachment.imageTrancodedURL.isNotEmpty() && !attachment.fileName.lowercase(Locale.getDefault()).contains("zip")) {
                        downloadTranscodeImage(
                            this.imageThumbnail,
                            attachment,
                        )
                    } else if (attachment.downloadURL.isNotEmpty() && !attachment.fileName.lowercase(Locale.getDefault()).contains("zip")) {
                        downloadTranscodeImage(
                            this.imageThumbnail,
                            attachment,
                        )
                    } else {
                        this.imageThumbnail.setImageResource(
                            R.drawable.ic_zip_file,
                        )
                    }
                }

                this.constraintFile.setOnClickListener {
                    viewImage(item)
                }

                // The download action id tells the listener which action was chosen; viewImage
                // sends 0 instead.
                this.imageOptions.setOnClickListener {
                    onItemClickListener.onConversationImageViewClicked(
                        item,
                        R.id.download_file,
                    )
                }

                // Only the sender of a file may delete it
                if (sharedPreferencesManager.userId != item.senderId) {
                    this.textDeleteFile.gone()
                } else {
                    this.textDeleteFile.visible()
                }

                this.textDeleteFile.setOnClickListener {
                    onItemClickListener.onDelete(item.conversationId, item)
                }
            }
        }
    }

    /**
     * Loads an image into the specified ImageView.
     *
     * @param imageView The ImageView where the image will be displayed.
     * @param chatMessageMediaAttachment The attachment containing metadata and URLs for the image.
     */
    private fun downloadTranscodeImage(
        imageView: ImageView?,
        chatMessageMediaAttachment: MessageAttachment?,
    ) {
        // This falls back to the mime-type thumbnail when the tenant flag is off, no user details
        // are stored, or the attachment is null.
        val shouldDownloadOrTranscode = TenantConfig.isChatImageEnabled()
        if (shouldDownloadOrTranscode && JioUtils.fetchUserDetails(context) != null && chatMessageMediaAttachment != null) {
            val user: JioUser = JioUtils.fetchUserDetails(context)
            // The transcoded URL, else the download URL. A URL that already has a size parameter
            // is used as is. Otherwise "?size=m" is appended, so ".../img" becomes ".../img?size=m".
            val imageUrl = chatMessageMediaAttachment.imageTrancodedURL.ifEmpty { chatMessageMediaAttachment.downloadURL }
            if (imageUrl.contains("size=")) {
                imageView?.let {
                    val glideUrl = JioUtils.getGlideURL(
                        imageUrl,
                        conversationId,
                        user.userId,
                        context,
                    )
                    // A failed load is reported as an expired refresh token.
                    loadCoilRequest(
                        it,
                        glideUrl,
                        R.drawable.loading_animation,
                        FileUtil.getFileThumbnailByMimeType(chatMessageMediaAttachment.fileName),
                        { onItemClickListener.setRefreshTokenExpired(true) },
                    )
                }
            } else {
                imageView?.let {
                    val glideUrl = JioUtils.getGlideURL(
                        "$imageUrl?size=m",
                        conversationId,
                        user.userId,
                        context,
                    )
                    loadCoilRequest(
                        it,
                        glideUrl,
                        R.drawable.loading_animation,
                        FileUtil.getFileThumbnailByMimeType(chatMessageMediaAttachment.fileName),
                        { onItemClickListener.setRefreshTokenExpired(true) },
                    )
                }
            }
        } else {
            imageView?.setImageResource(FileUtil.getFileThumbnailByMimeType(chatMessageMediaAttachment?.fileName))
        }
    }

    /**
     * Handles the click event for viewing an image associated with a chat message.
     *
     * @param item The ChatMessage associated with the clicked image.
     */
    private fun viewImage(item: ChatMessage) {
        onItemClickListener.onConversationImageViewClicked(
            item,
            0,
        )
    }

    /**
     * A custom DiffUtil callback class for detecting changes to chat messages.
     */
    class ChatFileAttachmentDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {

        /**
         * Rows are identified by messageId. Content changes are then detected with equals.
         */
        override fun areItemsTheSame(
            oldItem: ChatMessage,
            newItem: ChatMessage,
        ): Boolean {
            return oldItem.messageId == newItem.messageId
        }

        override fun areContentsTheSame(
            oldItem: ChatMessage,
            newItem: ChatMessage,
        ): Boolean {
            return oldItem == newItem
        }
    }
}
