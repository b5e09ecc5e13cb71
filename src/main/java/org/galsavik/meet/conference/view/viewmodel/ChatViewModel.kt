/*
 * Holds the state of one chat screen: it finds or creates a conversation, pages its messages out
 * of the local database, tracks its members and display names, and wraps the repository's network
 * calls as LiveData. A conversation id posted to conversationIdLD drives the message list:
 * setupPaginationLiveData switchMaps each id into a paged list with a boundary callback, and
 * paginationObserver forwards non-empty lists to chatMessagesLiveData. The id can later change
 * through an event bus event, setConversation or updateConversation, and each of these posts the
 * new id unless the chat is private. Paging starts from setChatData or from a conversation
 * reaching conversationEntityLiveData. The internal observers are attached with observeForever, so
 * onCleared detaches them.
 */
package org.galsavik.meet.conference.view.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.ril.jio.jiosdk.JioDriveAPI
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.appconfig.TenantConfig
import org.galsavik.meet.chat.dao.ConversationsDao
import org.galsavik.meet.chat.data.ChatBoundaryCallBack
import org.galsavik.meet.chat.data.ChatRepository
import org.galsavik.meet.chat.data.ChatRepositoryImpl
import org.galsavik.meet.chat.data.DataLoadingStatus.LoadingStatus
import org.galsavik.meet.chat.model.ChatMemberEntity
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.chat.model.Conversation
import org.galsavik.meet.chat.model.ConversationEntity
import org.galsavik.meet.chat.model.ConversationIDChangeEvent
import org.galsavik.meet.chat.model.FileUploadEntity
import org.galsavik.meet.chat.model.GetChatMessagesResponse
import org.galsavik.meet.chat.model.GetConversationsResponse
import org.galsavik.meet.chat.model.GuestDetailsModel
import org.galsavik.meet.chat.model.PrivateChatParticipantsModel
import org.galsavik.meet.chat.util.ChatDialogUtil
import org.galsavik.meet.common.utilities.DateTimeUtility
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.conference.model.ChatDetailsRequest
import org.galsavik.meet.conference.repository.ConferenceChatRepository
import org.galsavik.meet.contacts.model.ChannelDetailsData
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.libraries.events.EventBus
import org.galsavik.meet.network.data.Result
import org.galsavik.meet.webinar.model.SuccessResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChatViewModel @Inject constructor(
    internal var conferenceChatRepository: ConferenceChatRepository?,
    private val sharedPreferencesManager: UserPreferences,
    internal var context: Context?
) : ViewModel() {
    /**
     * Backing value for deleteSuccessEvent; get_deleteSuccessEvent also hands out this mutable
     * instance so code outside the class can post to it.
     */
    private val _deleteSuccessEvent = MutableLiveData<Boolean>()
    val deleteSuccessEvent: LiveData<Boolean> get() = _deleteSuccessEvent
    var messageDeleteStatus: MutableLiveData<Boolean>
    /**
     * Internal rather than private so that helper functions in the same module, such as the one
     * started by uploadFile, can post the upload result here.
     */
    internal val _uploadResult = MutableLiveData<Result<FileUploadEntity>>()
    val uploadResult: LiveData<Result<FileUploadEntity>> get() = _uploadResult

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block runs before
     * the fields declared below it are set up.
     */
    init {
        messageDeleteStatus = MutableLiveData()
    }

    var conversationEntityLiveData: MutableLiveData<ConversationEntity>
    private var chatMembersLiveData: MutableLiveData<List<ChatMemberEntity>>
    var chatParticipantLiveData: MutableLiveData<ChatMemberEntity>
    var chatMessagesLiveData: MutableLiveData<PagedList<ChatMessage>>
    var chatMessageLoadingStatusMutableLive: MutableLiveData<LoadingStatus>
    /**
     * Replaced on each setupPaginationLiveData call; kept so the previous source can be detached
     * from paginationObserver first.
     */
    private var paginationLiveData: LiveData<PagedList<ChatMessage>>? = null
    private var chatMessageLoadingStatusLiveData: LiveData<LoadingStatus>? = null
    /**
     * Built in init around the DAO and the network repository, and set to null in onCleared; calls
     * that use it with !! fail after that.
     */
    private var chatLocalRepository: ChatRepository? = null
    var conversationEntity: ConversationEntity? = null
    var meetingId: String = ""
    var isGuest: Boolean = false
    var groupId: String = ""
    var usernameList: HashMap<String, String>? = null
    var isInCallChat: Boolean = false
    var isPrivateChat: Boolean = false
    /**
     * Source of the switchMap in setupPaginationLiveData: each id posted here rebuilds the paged
     * message list for that id.
     */
    private var conversationIdLD: MutableLiveData<String>
    var updatedUserNameHashmapMutableLiveData: MutableLiveData<HashMap<String, String>>

    private var conversationEntityObserver: Observer<ConversationEntity>
    private var chatMembersObserver: Observer<List<ChatMemberEntity>>
    private var getLoadingStatusForParticipantObserver: Observer<LoadingStatus>
    private var chatMessageLoadingStatusObserver: Observer<LoadingStatus>
    private var paginationObserver: Observer<PagedList<ChatMessage>>
    private var updatedUserNameHashmapObserver: Observer<HashMap<String, String>>

    private var conversationsDao: ConversationsDao
    /**
     * Set to true only when the paged list is empty and the repository has already reported
     * COMPLETED; a non-empty list resets it to false.
     */
    val noDataStatus = MutableLiveData(false)
    private var getLoadingStatusForParticipantMutableLivedata: MutableLiveData<LoadingStatus>

    /**
     * Kept so that getChatMembers can detach chatMembersObserver from the previous conversation's
     * member source before it attaches to a new one.
     */
    private var chatMembersSource: LiveData<List<ChatMemberEntity>>? = null

    /**
     * Rebinding rather than adding prevents members of an earlier conversation from still reaching
     * chatMembersLiveData after the id changes.
     */
    private fun getChatMembers(chatId: String) {
        chatMembersSource?.removeObserver(chatMembersObserver)
        chatMembersSource = chatLocalRepository?.getChatMembers(chatId)
        chatMembersSource?.observeForever(chatMembersObserver)
    }

    /**
     * Its null initializer runs before the init block at 108, so the job that subscribeEvent
     * stores there is not overwritten afterwards.
     */
    private var eventBusJob: Job? = null
    private var uploadImageJob: Job? = null

    init {
        conversationEntityLiveData = MutableLiveData()
        chatMembersLiveData = MutableLiveData()
        chatParticipantLiveData = MutableLiveData()
        chatMessagesLiveData = MutableLiveData()
        chatMessageLoadingStatusMutableLive = MutableLiveData()
        conversationIdLD = MutableLiveData<String>()
        updatedUserNameHashmapMutableLiveData = MutableLiveData()
        // Throws if the application has no database, so the view model can't be built before the
        // database exists.
        conversationsDao = MainApplication.instance.getDatabase()!!.conversationsDao()
        getLoadingStatusForParticipantMutableLivedata = MutableLiveData()
        // Subscribes before the repository and observers below are assigned; setConversationID
        // touches only the entity, conversationIdLD and the application, not those fields.
        subscribeEvent()
        chatLocalRepository = ChatRepositoryImpl(
            conversationsDao, conferenceChatRepository
        )
        // Starts paging only when no messages are shown yet (value null or size 0), so a second
        // post of the same conversation keeps the list already on screen.
        conversationEntityObserver = Observer { value ->
            if (value != null) {
                conversationEntity = value
                getChatMembers(conversationEntity?.conversationId ?: "")
                if (chatMessagesLiveData.value == null || chatMessagesLiveData.value?.size == 0) {
                    conversationEntity?.let {
                        setupPaginationLiveData(it.conversationId, isInCallChat, meetingId)
                    }
                }
            }
        }
        // Posts the full list, then each member other than the current user. postValue keeps only
        // the latest pending value, so with members [me, A, B] posted together the observer may
        // see only B.
        chatMembersObserver = Observer {
            chatMembersLiveData.postValue(it)
            it.forEach { chatMemberEntity ->
                if (chatMemberEntity.userId != sharedPreferencesManager.userId) {
                    chatParticipantLiveData.postValue(chatMemberEntity)
                }
            }
        }
        getLoadingStatusForParticipantObserver = Observer {
            getLoadingStatusForParticipantMutableLivedata.postValue(it)
        }

        chatMessageLoadingStatusObserver = Observer {
            chatMessageLoadingStatusMutableLive.postValue(it)
        }
        // An empty list is ignored until loading has completed, which keeps the no-data state from
        // showing while the first network page is still loading.
        paginationObserver = Observer<PagedList<ChatMessage>> {
            if (!it.isEmpty()) {
                // Assigned with .value rather than postValue; observers added with observeForever
                // are called on the main thread, which this setter requires.
                noDataStatus.value = false
                chatMessagesLiveData.postValue(it)
                chatMessageLoadingStatusMutableLive.postValue(LoadingStatus.COMPLETED)
            } else if (chatLocalRepository?.chatMessageLoadingStatus?.value == LoadingStatus.COMPLETED) {
                noDataStatus.value = true
            }
        }

        updatedUserNameHashmapObserver = Observer {
            updatedUserNameHashmapMutableLiveData.postValue(it)
        }
        resetChannelObservers()
    }

    /**
     * No placeholders, a first load of 40 items, then pages of 20. The next page is requested when
     * the user is within 15 items of the loaded end, for example at item 25 of the first 40.
     */
    private fun getPageConfig(): PagedList.Config {
        return PagedList.Config.Builder()
            .setEnablePlaceholders(false).setInitialLoadSizeHint(40).setPageSize(20)
            .setPrefetchDistance(15).build()
    }

    /**
     * Clears the shared channel payload when the view model is created, so a payload left by an
     * earlier screen isn't delivered to this one.
     */
    private fun resetChannelObservers() {
        ChannelDetailsData.channelPayloadLiveData.value = null
    }

    /**
     * A changed id from the event bus updates the current entity, rebuilds the paged list through
     * conversationIdLD and records the id on the application. Private chats keep their id. With a
     * null entity the comparison is null != event.id, so the id is still posted.
     */
    private fun setConversationID(event: ConversationIDChangeEvent) {
        if (conversationEntity?.conversationId != event.id && !isPrivateChat) {
            conversationEntity?.conversationId = event.id
            conversationIdLD.postValue(event.id)
            MainApplication.instance.conversationId = event.id
        }
    }

    /**
     * isInCallChat and meetingID are captured when the switchMap is built, so later changes to
     * those fields affect only the paged lists built by a later call.
     */
    private fun setupPaginationLiveData(
        conversationId: String?, isInCallChat: Boolean, meetingID: String
    ) {
        conversationId?.let {
            // Each call replaces paginationLiveData with a new switchMap over conversationIdLD;
            // the earlier one is no longer observed.
            paginationLiveData?.removeObserver(paginationObserver)
            // For each id, a new data source factory from the repository is wrapped in a
            // LivePagedListBuilder. The boundary callback is invoked by the Paging library when
            // the local data runs out. A null posted id falls back to the id passed to this
            // method.
            paginationLiveData =
                Transformations.switchMap(conversationIdLD) { chatConversationId: String? ->
                    chatLocalRepository?.let { localRepository ->
                        val pagedListBuilder: LivePagedListBuilder<Int, ChatMessage> =
                            LivePagedListBuilder(localRepository.getChatMessages(chatConversationId ?: it), getPageConfig())
                        pagedListBuilder.setBoundaryCallback(
                            ChatBoundaryCallBack(
                                localRepository, chatConversationId ?: it, isInCallChat, isGuest,
                                meetingID, groupId, false, viewModelScope
                            )
                        )
                        return@switchMap pagedListBuilder.build()
                    }
                    // Without a repository (after onCleared) no paged list is produced, so
                    // paginationObserver receives nothing.
                    return@switchMap null
                }
            // postValue is delivered later on the main thread; the switchMap reads the latest id
            // once it becomes active through observeForever on the next line.
            conversationIdLD.postValue(it)
            paginationLiveData?.observeForever(paginationObserver)
        }
    }

    private fun subscribeEvent() {
        // Only ConversationIDChangeEvent is handled; other event types are ignored. The returned
        // job is cancelled in onCleared.
        eventBusJob = EventBus.subscribe(viewModelScope) { event ->
            when (event) {
                is ConversationIDChangeEvent -> setConversationID(event)
            }
        }
    }

    /**
     * Cancels only the job stored by the latest uploadFile call. Cancellation is cooperative, so
     * the upload stops at its next suspension point.
     */
    fun cancelFileUpload() {
        uploadImageJob?.cancel()
    }

    /**
     * The context parameter is a String and shadows the Context property, so the Failure branch
     * reaches the Context through this@ChatViewModel. A null context skips the cache lookup and
     * goes straight to creation.
     */
    fun createConversation(
        members: List<String>, owner: String, name: String?, context: String?
    ) {
        // The observer is attached before any value is posted, so the created or cached
        // conversation reaches conversationEntityObserver. Adding the same observer again with
        // observeForever has no effect. The kept conversation is looked up before one is created.
        conversationEntityLiveData.observeForever(conversationEntityObserver)
        // The caller's owner is sent as a one-element owners list to both the cache lookup and the
        // create request.
        val owners = arrayListOf(owner)
        var conversation: ConversationEntity? = null
        viewModelScope.launch {
            context?.let {
                conversation = withContext(Dispatchers.IO) {
                    ChatDBCachingHelper().getConversation(context, this@ChatViewModel, owners, it)
                }
            }
            // A cached conversation is posted as is and nothing is sent to the server. Posting it
            // triggers conversationEntityObserver, which loads members and starts paging.
            if (conversation != null) {
                conversationEntityLiveData.postValue(conversation)

            } else {
                viewModelScope.launch {
                    val result = conferenceChatRepository?.createConversation(
                        members, owners, name, context
                    )
                    when (result) {
                        is Result.Success -> {
                            // The response is mapped by hand into a ConversationEntity and one
                            // ChatMemberEntity per member. A missing response gives an empty id,
                            // unread count 0 and no owners, and a missing member email becomes an
                            // empty string.
                            val response = result.data
                            val conversationEntityArrayList = ArrayList<ConversationEntity>()

                            val chatMemberEntityList = ArrayList<ChatMemberEntity>()
                            val newConversation = ConversationEntity()
                            newConversation.let {
                                it.conversationId = response?.id ?: ""
                                it.name = response?.name
                                it.context = response?.context
                                it.createdBy = response?.createdBy
                                it.tenantId = response?.tenantId
                                it.createdOn = response?.createdOn
                                it.modifiedOn = response?.modifiedOn
                                it.unreadCount = response?.unreadCount ?: 0
                                it.owners = response?.owners ?: emptyList()
                                response?.members?.forEach { conversationMember ->
                                    val chatMemberEntity = ChatMemberEntity()
                                    chatMemberEntity.userId = conversationMember.id
                                    chatMemberEntity.name = conversationMember.name
                                    chatMemberEntity.email = conversationMember.email ?: ""
                                    chatMemberEntity.phoneNo = conversationMember.phone
                                    chatMemberEntity.conversationId = response?.id
                                    chatMemberEntityList.add(chatMemberEntity)
                                }
                            }
                            conversationEntityArrayList.add(newConversation)
                            // The entity is posted before it is stored, so the screen is updated
                            // without waiting for the database write on the IO dispatcher.
                            conversationEntityLiveData.postValue(newConversation)
                            viewModelScope.launch(Dispatchers.IO) {
                                saveConversationAndMembers(
                                    this@ChatViewModel, conversationEntityArrayList, chatMemberEntityList
                                )
                            }
                        }

                        is Result.Loading -> {}
                        is Result.Failure -> {
                            // A failure only shows the network error as a toast;
                            // conversationEntityLiveData gets no value, so paging does not start.
                            this@ChatViewModel.context?.let { MessageUtils.showToast(it, result.networkError.errorMessage) }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Observers added with observeForever are not tied to any lifecycle and would keep this view
     * model reachable. The repository and Context references are then dropped, so later
     * repository-backed calls do nothing or, where !! is used, throw.
     */
    override fun onCleared() {
        eventBusJob?.cancel()
        conversationEntityLiveData.removeObserver(conversationEntityObserver)
        paginationLiveData?.removeObserver(paginationObserver)
        chatMembersSource?.removeObserver(chatMembersObserver)
        chatMessageLoadingStatusLiveData?.removeObserver(chatMessageLoadingStatusObserver)

        chatLocalRepository = null
        conferenceChatRepository = null
        context = null
        super.onCleared()
    }


    fun getConversation(conversationId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            conferenceChatRepository?.getConversation(conversationId)
        }
    }

    /**
     * Clears the application's chat data, then switches to the conversation's id in the same way
     * as setConversationID but without updating the application's id. Only names whose ids are
     * already keys in usernameList are replaced. With {u1 old} and members u1 and u2, u1 gets its
     * full name and u2 is not added. The map is posted even when it is null.
     */
    fun setConversation(chat: Conversation?) {
        MainApplication.instance.clearChatLiveData()
        chat?.let {
            if (conversationEntity?.conversationId != it.id && !isPrivateChat) {
                conversationEntity?.conversationId = it.id
                conversationIdLD.postValue(it.id)
            }
            it.members?.forEach { conversationMember ->
                if (usernameList != null && usernameList!!.containsKey(conversationMember.id)) {
                    val fullName = HelperUtility.getFullName(
                        conversationMember.name, conversationMember.lastName, context
                    )
                    usernameList?.put(conversationMember.id, fullName)
                }
            }
            updatedUserNameHashmapMutableLiveData.postValue(usernameList)
        }
    }

    /**
     * Like the other liveData builders here, it emits Loading first and then the repository
     * result. Once the repository is null, Loading is the only value emitted.
     */
    fun getConversationsDetails(conversationId: String): LiveData<Result<Conversation>> {
        return liveData {
            emit(Result.Loading)
            conferenceChatRepository?.getConversation(conversationId)?.let { emit(it) }
        }
    }


    fun getConversationsList(): LiveData<Result<GetConversationsResponse>> {
        return liveData {
            emit(Result.Loading)
            conferenceChatRepository?.getConversations()?.let { emit(it) }
        }
    }

    /**
     * Unlike getConversationsDetails, it emits no Loading value, so observers see only the final
     * result.
     */
    fun getGroupDetails(groupId: String): LiveData<Result<GroupListModel>> {
        return liveData {
            conferenceChatRepository?.getGroupDetails(groupId)?.let { emit(it) }
        }
    }


    fun getChatDetailsForGuest(chatDetailsRequest: ChatDetailsRequest): LiveData<Result<GuestDetailsModel>> {
        return liveData {
            conferenceChatRepository?.getChatDetailsForGuest(
                chatDetailsRequest
            )?.let { emit(it) }
        }
    }

    /**
     * Same id switch and name refresh as setConversation, driven by the guest details response
     * instead of a Conversation.
     */
    fun updateConversation(guestDetailsModel: GuestDetailsModel) {
        MainApplication.instance.clearChatLiveData()

        guestDetailsModel.conversationId?.let {
            if (conversationEntity?.conversationId != it && !isPrivateChat) {
                it.let {
                    conversationEntity?.conversationId = it
                }
                conversationIdLD.postValue(guestDetailsModel.conversationId)
            }
        }

        guestDetailsModel.members?.forEach { conversationMember ->  //member details
            if (usernameList?.containsKey(conversationMember.id) == true) {
                val fullName = HelperUtility.getFullName(
                    conversationMember.name, conversationMember.lastName, context
                )
                usernameList?.put(conversationMember.id, fullName)
            }
        }
        updatedUserNameHashmapMutableLiveData.postValue(usernameList)
    }


    fun getChatDetails(chatDetailsRequest: ChatDetailsRequest): LiveData<Result<GuestDetailsModel>> {
        return liveData {
            conferenceChatRepository?.getChatDetails(
                chatDetailsRequest
            )?.let { emit(it) }
        }
    }


    /**
     * Only the latest job is kept, so starting a second upload leaves the first one out of reach
     * of cancelFileUpload.
     */
    fun uploadFile(filePath: String) {
        uploadImageJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                uploadChatFile(this@ChatViewModel, filePath)
            }
        }
    }

    fun getChatFiles(conversationId: String): LiveData<Result<GetChatMessagesResponse>> {
        return liveData {
            emit(Result.Loading)
            conferenceChatRepository?.getChatFiles(conversationId)?.let { emit(it) }
        }
    }

    fun sendChatMessages(
        conversationId: String,
        sendChatMessageRequestObject: JSONObject
    ): LiveData<Result<ChatMessage>> {
        return liveData {
            conferenceChatRepository?.sendChatMessage(
                conversationId, sendChatMessageRequestObject
            )?.let {
                emit(it)
            }
        }
    }

    /**
     * Emission is left to the shared block, which receives the in-call flag, this view model and
     * the request body.
     */
    fun sendMessageInCall(
        sendChatMessageRequestObject: JSONObject, isInCallChat: Boolean
    ): LiveData<Result<ChatMessage>> {
        return liveData {
            sendMessageInCallBlock(isInCallChat, this@ChatViewModel, sendChatMessageRequestObject)
        }
    }

    fun getParticipantList(
        conversationId: String, jioMeetId: String
    ): LiveData<Result<ArrayList<PrivateChatParticipantsModel>>> {
        return liveData {
            emit(Result.Loading)
            conferenceChatRepository?.getInsideCallParticipant(conversationId, jioMeetId)?.let {
                emit(it)
            }
        }
    }

    fun deleteChatMessages(
        threadID: String, deleteChatMessageRequestObject: JSONObject
    ): LiveData<Result<SuccessResponse>> {
        return liveData {
            conferenceChatRepository?.deleteChatMessage(
                threadID, deleteChatMessageRequestObject
            )?.let {
                emit(it)
            }
        }
    }

    fun deleteChatMessagesForGuest(
        threadID: String, deleteChatMessageRequestObject: JSONObject
    ): LiveData<Result<SuccessResponse>> {
        return liveData {
            conferenceChatRepository?.deleteChatMessageForGuest(
                threadID, deleteChatMessageRequestObject
            )?.let {
                emit(it)
            }
        }
    }

    /**
     * Reads an id from the DAO through getFirst and sends it as {"messageIds": [id]}. The result
     * is posted from the IO thread. If building the JSON throws, the error is only printed and the
     * returned LiveData keeps no value.
     */
    fun sendMarkReadStatus(
        conversationId: String, isGuest: Boolean
    ): LiveData<Result<SuccessResponse>> {
        val liveData = MutableLiveData<Result<SuccessResponse>>()
        viewModelScope.launch(Dispatchers.IO) {
            val lastMessageId = conversationsDao.getFirst(conversationId)
            val jsonObject = JSONObject()
            try {
                jsonObject.put("messageIds", JSONArray(listOf(lastMessageId)))
                liveData.postValue(
                    conferenceChatRepository?.sendMarkReadStatus(
                        conversationId, jsonObject, isGuest
                    )
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return liveData
    }

    /**
     * The DAO takes the message id first and the status second, the reverse of this method's
     * parameter order.
     */
    fun updateMessageReadStatus(readStatus: Int, messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            conversationsDao.updateUnreadCount(messageId, readStatus)
        }
    }

    fun updateMessageDeleteStatus(messageStatus: String, messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            conversationsDao.updateMessageStatus(messageId, messageStatus)
        }

    }

    fun markMessageAsSeen(messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            conversationsDao.updateMessageReadStatus(messageId, true)
        }
    }

    /**
     * Forwards the repository's loading status into chatMessageLoadingStatusMutableLive; the
     * forwarding observer stays attached until onCleared.
     */
    fun getChatMessagesLoadingStatus() {
        chatMessageLoadingStatusLiveData = chatLocalRepository?.chatMessageLoadingStatus
        chatMessageLoadingStatusLiveData?.observeForever(chatMessageLoadingStatusObserver)
    }

    /**
     * If the current user created the conversation, its context is passed as the second argument;
     * otherwise its creator is passed. A null entity yields a LiveData already holding an empty
     * string. With a null repository or title the !! throws.
     */
    fun getConversationTitle(conversationEntity: ConversationEntity?): LiveData<String> {
        return conversationEntity?.let {
            if (it.createdBy == sharedPreferencesManager.userId) {
                return chatLocalRepository!!.getConversationTitleForOneToOneChat(
                    conversationEntity.conversationId, conversationEntity.context
                )!!
            } else {
                return chatLocalRepository!!.getConversationTitleForOneToOneChat(
                    conversationEntity.conversationId, conversationEntity.createdBy
                )!!
            }
        } ?: MutableLiveData<String>().apply { value = "" }
    }

    /**
     * Stores the chat settings that paging, event handling and name updates read later, then
     * starts paging and member loading at once if an entity is given. isPrivateChat must be set
     * here before any id change arrives, or that change is applied.
     */
    fun setChatData(
        conversationEntity: ConversationEntity?,
        isInCallChat: Boolean,
        meetingId: String,
        isGuest: Boolean,
        groupId: String,
        usernameList: HashMap<String, String>?,
        isPrivateChat: Boolean
    ) {
        this.conversationEntity = conversationEntity
        this.isInCallChat = isInCallChat
        this.meetingId = meetingId
        this.isGuest = isGuest
        this.groupId = groupId
        this.usernameList = usernameList
        this.isPrivateChat = isPrivateChat
        conversationEntity?.let {
            setupPaginationLiveData(it.conversationId, this.isInCallChat, meetingId)
            getChatMembers(conversationEntity.conversationId)
        }
    }

    /**
     * Delegates with false for the last flag and a callback that does nothing.
     */
    fun showAttachmentResponsePopUp(
        responseText: String, shareMiniApp: Boolean, message: ChatMessage?, context: Context
    ) {
        ChatDialogUtil.showAttachmentResponsePopUp(
            context, responseText, shareMiniApp, message, false
        ) {}
    }

    fun get_deleteSuccessEvent(): MutableLiveData<Boolean> {
        return _deleteSuccessEvent
    }

    /**
     * Does nothing unless the tenant config enables the delete; the result goes to a callback
     * built from the given Context and this view model.
     */
    fun deleteFileFromCloud(
        context: Context?, jioMeetId: String?, dcpId: String?
    ) {
        if (TenantConfig.enableDCPDelete) {
            JioDriveAPI.deleteFileForMeeting(
                context, jioMeetId, dcpId, deleteFileCallback(context, this@ChatViewModel)
            )
        }
    }


    fun deleteChatMessagesInDB(messagesIDs: ArrayList<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            conversationsDao.deleteChatMessages(messagesIDs)
        }
    }

    /**
     * The timestamp is formatted as UTC with milliseconds and a literal Z, then stored as the
     * message's modified time on the IO dispatcher.
     */
    fun updateModifiedTime(messageId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val currentTimeInUTC = DateTimeUtility.getCurrentTimeInUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            conversationsDao.updateModifiedTime(messageId, currentTimeInUTC)
        }
    }

}
