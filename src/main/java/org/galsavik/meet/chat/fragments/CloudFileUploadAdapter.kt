/*
 * Resolves picked file uris into readable local paths, sends chat messages and records their
 * outcome, and deletes uploaded meeting files from cloud storage. getDetailPath is the entry for a
 * picked uri. It branches on the document provider and either reads a filesystem path from the
 * media DATA column through getDataColumn, or copies the bytes into app storage, with
 * openInputStream as one copy source. getChatConversation sends a message through the view model
 * and observes the returned LiveData on the view lifecycle. It stores successful messages through
 * the conversations DAO on the IO dispatcher and reports or logs failures.
 */
package org.galsavik.meet.chat.fragments

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.ril.jio.jiosdk.JioDriveAPI
import com.ril.jio.jiosdk.exception.JioTejException
import com.ril.jio.jiosdk.system.JioFile
import com.ril.jio.jiosdk.util.JioUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.code.main.cloud.upload.UploadManager
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.ErrorLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.network.AnalyticsTracker
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.appconfig.TenantConfig
import org.galsavik.meet.chat.model.ConversationIDChangeEvent
import org.galsavik.meet.chat.util.ChatUtil
import org.galsavik.meet.chat.util.FileUtil
import org.galsavik.meet.conference.view.viewmodel.ChatViewModel
import org.galsavik.meet.libraries.events.EventBus
import org.galsavik.meet.network.data.Result
import org.json.JSONObject

/**
 * Stateless singleton: every member works only on its arguments, so calls need no set-up or
 * ordering.
 */
object CloudFileUploadAdapter {
    private const val TAG = "CloudFileUploadAdapter"

    /**
     * Opens the uri for reading, first through an asset file descriptor for content uris, then
     * through the resolver's plain stream if that gave nothing. Returns null when both attempts
     * fail with FileNotFoundException, and the caller must close the stream it gets.
     */
    private fun openInputStream(context: Context, uri: Uri): FileInputStream? {
        val contentResolver = context.contentResolver
        var fis: FileInputStream? = null
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            try {
                // A null descriptor throws NullPointerException here, which escapes this method;
                // the Case 2 caller catches it in its outer Exception handler.
                val assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r")!!
                try {
                    fis = assetFileDescriptor.createInputStream()
                } catch (ioException: IOException) {
                    // If the stream cannot be created, the descriptor is closed here so it is not
                    // left open, and fis stays null for the fallback below.
                    try {
                        assetFileDescriptor.close()
                    } catch (ignored: IOException) {
                    }
                }
            } catch (e: FileNotFoundException) {
            }
        }
        // Reached for non-content schemes and whenever the descriptor route produced no stream.
        if (fis == null) {
            try {
                fis = contentResolver.openInputStream(uri) as FileInputStream
            } catch (e: FileNotFoundException) {
            }
        }
        return fis
    }

    /**
     * Returns the MediaStore DATA column of the first row the query matches, which is a filesystem
     * path. Returns null when the uri or context is null, no row matches or the value is null.
     * Query exceptions propagate to the caller; the downloads loop catches them per prefix.
     */
    private fun getDataColumn(
        uri: Uri?, selection: String?, selectionArgs: Array<String>?, context: Context?
    ): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        // Returns before the try block, so a null uri never reaches the resolver.
        if (uri == null) return null
        try {
            cursor = context?.contentResolver?.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            // Runs on the early return from inside the try as well as on exceptions, so the cursor
            // is always closed.
            cursor?.close()
        }
        return null
    }

    /**
     * Fire-and-forget delete that does nothing when cloud storage is disabled for the tenant;
     * success is ignored and only faults get a reaction.
     */
    internal fun deleteFileFromCloud(
        context: Context,
        fileId: String,
        threadID: String,
        sharedPreferencesManager: UserPreferences,
    ) {
        if (TenantConfig.isCloudStorageEnabled()) {
            // The drive SDK reports the outcome asynchronously through the callback object below,
            // so this method returns before the delete finishes.
            JioDriveAPI.deleteFileForMeeting(
                context,
                fileId,
                threadID,
                object : JioFile.IFileDeleteFileResponse {
                    override fun onFileDeleted() {
                    }

                    override fun onFault(jioTejException: JioTejException?) {
                        // Only a 401 fault whose code is one of the three listed codes triggers a
                        // token refresh. The delete itself is not retried here, and every other
                        // fault is dropped.
                        if (jioTejException != null && jioTejException.statusCode == 401) {
                            if (jioTejException.code in "TEJDL4011,TEJDL4010,TEJGA0401".split(",")) {
                                UploadManager.refreshToken(context, sharedPreferencesManager)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Sends the message JSON and wires up result handling. In call mode it uses sendMessageInCall
     * and takes the conversation id from the response; otherwise it posts to conversationId
     * directly. Both observers are bound to viewLifecycleOwner, so no result is handled once that
     * lifecycle is destroyed.
     */
    fun getChatConversation(
        chatMainViewModel: ChatViewModel,
        context: Context?,
        preferences: UserPreferences,
        sendChatMessageRequestObject: JSONObject,
        lifecycleScope: LifecycleCoroutineScope,
        viewLifecycleOwner: LifecycleOwner,
        diagnosticsRepository: AnalyticsTracker,
        conversationId: String,
        isInCall: Boolean,
    ) {
        // Fetched once, before either branch. The !! throws if there is no database, while a null
        // DAO is tolerated through the ?. calls in the inserts.
        val conversationsDao = MainApplication.instance.getDatabase()!!.conversationsDao()

        if (!isInCall) {
            val createThreadMessageLiveData =
                chatMainViewModel.sendChatMessages(conversationId, sendChatMessageRequestObject)

            // Loading is ignored; only Success and Failure cause side effects.
            createThreadMessageLiveData.observe(viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Loading -> {}

                    is Result.Success -> {

                        result.data?.let { message ->
                            // Store message in DB
                            lifecycleScope.launch(Dispatchers.IO) {
                                // The insert runs on the IO dispatcher inside lifecycleScope, so
                                // it is cancelled if the lifecycle ends first, and the analytics
                                // call below does not wait for it.
                                conversationsDao?.insertSentChatMessage(conversationId, message)
                            }

                            // A message with more than two recipients counts as a group chat. For
                            // example, three recipients give the group_chat event and two give the
                            // one-to-one chat event.
                            if (message.recipients.size > 2) {
                                diagnosticsRepository.trackEvent(
                                    "Groups Profile",
                                    "group_chat",
                                    "succeeded",
                                    "app_event",
                                    "/api/chat/thread/$conversationId/messages",
                                    "")
                            } else {
                                diagnosticsRepository.trackEvent(
                                    "Contact Profile",
                                    "chat",
                                    "succeeded",
                                    "app_event",
                                    "/api/chat/thread/$conversationId/messages",
                                    "")
                            }
                        }
                    }
                    is Result.Failure -> {
                        // Failure uses a different group test than success: the conversation id
                        // prefix instead of the recipient count. A failed send to an id starting
                        // with g is reported as group_chat, and the request JSON is attached to
                        // the event.
                        val errorCode: String =
                            result.networkError.errorCode.toString()
                        if (conversationId.startsWith("g")) {
                            diagnosticsRepository.trackEvent(
                                "Groups Profile",
                                "group_chat",
                                "failure",
                                "api_failure",
                                "/api/chat/thread/$conversationId/messages",
                                errorCode,
                                sendChatMessageRequestObject.toString())
                        } else {
                            diagnosticsRepository.trackEvent(
                                "Contact Profile",
                                "chat",
                                "failure",
                                "api_failure",
                                "/api/chat/thread/$conversationId/messages",
                                errorCode,
                                sendChatMessageRequestObject.toString())
                        }
                    }
                }
            }

        } else {
            val createThreadMessageLiveData =
                chatMainViewModel.sendMessageInCall(sendChatMessageRequestObject,
                    isInCallChat = isInCall
                )

            createThreadMessageLiveData.observe(viewLifecycleOwner) { result ->

                when (result) {
                    is Result.Loading -> {}

                    is Result.Success -> {

                        // The response carries the conversation id. It is broadcast first so
                        // listeners can switch to it, then used as the DB key; this branch never
                        // reads the conversationId argument.
                        result.data?.let { message ->

                            EventBus.postEvent(ConversationIDChangeEvent(message.conversationId))

                            // Store message in DB
                            lifecycleScope.launch(Dispatchers.IO) {
                                conversationsDao?.insertSentChatMessage(message.conversationId, message)
                            }
                        }
                    }
                    is Result.Failure -> {
                        val errorCode: Int = result.networkError.errorCode
                        val errorMessage: String? = result.networkError.errorMessage
                        // Only a 400 error shows its message to the user as a toast, and any
                        // exception from showToast is logged instead of escaping the observer.
                        if (errorCode == 400) {
                            try {
                                MessageUtils.showToast(context, errorMessage)
                            } catch (exception: Exception) {
                                ErrorLogger.log(exception)
                            }
                        } else {
                            // Other failures in call mode are only written to the log, with no
                            // analytics event.
                            AppLogger.e(TAG, "Error Code =  $errorCode")
                            AppLogger.e(TAG, "Error= $errorMessage")
                        }
                    }
                }
            }
        }
    }


    /**
     * Resolves a readable file path for the given uri, copying the content locally where needed.
     * Returns the path, whether the file was copied into the cache under a generated name, and that name.
     */
    internal fun getDetailPath(uri: Uri, context: Context): Triple<String?, Boolean, String?> {

        /*
        * Case 1 : Selected file is a document uri
        * Case 2 : Document from external storage
        * Case 3 : Document from Downloads
        * Case 4 : Media document
        * Case 5 : Any other content document
        * Case 6 : Path could not be resolved
        *
        * */

        // Case 1
        if (DocumentsContract.isDocumentUri(context, uri)) {
            AppLogger.e(TAG, "+++ Document URI")
            // Case 2
            if (JioUtils.isExternalStorageDocument(uri)) {
                AppLogger.e(TAG, "+++ External Document URI")
                // External storage document ids have the form volume:relative path, so split[0] is
                // the volume and split[1] the path. For example, primary:Download/a.pdf resolves
                // to the external storage root plus /Download/a.pdf.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId!!.split(":").toTypedArray()
                val type = split[0]
                return if ("primary".equals(type, ignoreCase = true)) {
                    AppLogger.e(TAG, "+++ Primary External Document URI")
                    Triple(Environment.getExternalStorageDirectory().toString() + "/" + split[1],
                        false,
                        "")
                } else if (docId.startsWith("raw:")) {
                    // A raw: id already holds an absolute path after the prefix, so raw:/storage/x
                    // returns /storage/x.
                    Triple(docId.replaceFirst("raw:", ""), false, "")
                } else if (docId.startsWith("home:")) {
                    // A home: id is relative to the public Documents directory, so home:notes.txt
                    // becomes the external root plus /Documents/notes.txt.
                    Triple(Environment.getExternalStorageDirectory()
                        .toString() + "/" + Environment.DIRECTORY_DOCUMENTS + "/" + docId.replaceFirst("home:",
                        ""),
                        false,
                        "")
                } else {
                    // Any other volume has no derivable path, so the content is copied into the
                    // app's private files directory under its display name.
                    try {
                        val projection =
                            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
                        var cursor: Cursor? = null

                        try {
                            cursor = context.contentResolver.query(uri,
                                projection,
                                null,
                                null,
                                null)
                        } catch (ignored: SQLiteException) {

                        }

                        // use closes the cursor, and column 0 is DISPLAY_NAME because it comes
                        // first in the projection. A null cursor, from a query that threw or
                        // returned null, leaves name null, and the uri's last path segment is used
                        // instead.
                        var name: String? = cursor?.use {
                            if (it.moveToFirst()) it.getString(0) else null
                        }
                        if (name == null) {
                            name = uri.lastPathSegment
                        }
                        // Copy the content into the app's files directory
                        val outputFile = File(context.filesDir, name ?: "")
                        val fis = openInputStream(context, uri)
                        // openFileOutput writes into filesDir under the same name, so outputFile's
                        // absolute path points at the copied bytes.
                        val output = context.openFileOutput(name, Context.MODE_PRIVATE)
                        try {
                            val buffer = ByteArray(4096)

                            // A null stream throws here; finally still closes the output, and the
                            // outer handler turns the error into the null-path result.
                            var read = fis!!.read(buffer)
                            while (read != -1) {
                                output.write(buffer, 0, read)
                                read = fis.read(buffer)
                            }
                            output.flush()
                            // Returning inside try still runs finally, which closes both streams.
                            // The flag is false because the file keeps its display name.
                            return Triple(outputFile.absolutePath, false, "")
                        } catch (ioException: IOException) {
                            ioException.printStackTrace()
                        } finally {
                            output.close()
                            fis?.close()
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                    // Reached after any read, write or open failure in the copy above.
                    Triple(null, false, "")
                }
            }
            // Case 3
            else if (JioUtils.isDownloadsDocument(uri)) {
                AppLogger.e(TAG, "+++ Downloads External Document URI")
                val id = DocumentsContract.getDocumentId(uri)
                val isRawDownload = id!!.startsWith("raw:")
                // A numeric download id is tried against each downloads provider table in turn
                // until one yields a DATA path.
                val contentUriPrefixesToTry = arrayOf("content://downloads/public_downloads",
                    "content://downloads/my_downloads",
                    "content://downloads/all_downloads")
                // msf: and raw: ids are not numeric row ids, so they skip the table lookups and go
                // to the copy branch below.
                if (!id.startsWith("msf:") && !isRawDownload) {
                    var i = 0
                    while (i < 3) {
                        val contentUriPrefix = Uri.parse(contentUriPrefixesToTry[i])
                        val contentUri =
                            ContentUris.withAppendedId(contentUriPrefix, java.lang.Long.valueOf(id))
                        // A failing prefix is logged and the next one is tried. i advances on both
                        // paths, so the loop ends after at most three attempts.
                        try {
                            val path = getDataColumn(contentUri, null, null, context)
                            if (path != null) {
                                return Triple(path, false, "")
                            }
                            ++i
                        } catch (e: Exception) {
                            ErrorLogger.log(e)
                            ++i
                        }
                    }
                    // When no table gives a path, the content is saved into the document cache
                    // directory under a name generated from its display name. A null cacheFile
                    // yields a null path.
                    val cacheFile: File? = JioUtils.generateFileName(JioUtils.getFileName(context,
                        uri), JioUtils.getDocumentCacheDir(context))
                    var res: String? = null
                    if (cacheFile != null) {
                        res = cacheFile.absolutePath
                        JioUtils.saveFileFromUri(context, uri, res)
                    }
                    return Triple(res, false, "")
                } else {
                    // The file gets a random base name and an extension taken from the MIME
                    // subtype after its last dot. For example, application/vnd.ms-excel has
                    // subtype vnd.ms-excel and gives extension ms-excel.
                    var baseName: String = ChatUtil.getRandomName()
                    var extension: String? = null
                    val type = context.contentResolver.getType(uri)
                    val mimeSubtype: String? = type?.split("/".toRegex())?.toTypedArray()?.get(1)
                    if (mimeSubtype != null) {
                        extension = mimeSubtype.substring(mimeSubtype.lastIndexOf(".") + 1, mimeSubtype.length)
                    }
                    if (isRawDownload) {
                        // A raw: id carries a path, so the name comes from it instead:
                        // raw:/storage/Download/report.pdf gives base name report and extension
                        // pdf.
                        baseName = id.split("/").last().split(".").first()
                        extension = id.split(".").last()
                    }
                    var rawStream: InputStream? = null
                    // Map office mime subtypes to file extensions
                    when {
                        // The first matching suffix wins and other extensions are kept unchanged.
                        // For example, vnd.openxmlformats-officedocument.wordprocessingml.document
                        // leaves document after its last dot and becomes docx, and
                        // spreadsheetml.sheet becomes xlsx.
                        extension?.endsWith("msword", ignoreCase = true) == true -> {
                            extension = "doc"
                        }
                        extension?.endsWith("document", ignoreCase = true) == true -> {
                            extension = "docx"
                        }
                        extension?.endsWith("ms-powerpoint", ignoreCase = true) == true -> {
                            extension = "ppt"
                        }
                        extension?.endsWith("presentation", ignoreCase = true) == true -> {
                            extension = "pptx"
                        }
                        extension?.endsWith("ms-excel", ignoreCase = true) == true -> {
                            extension = "xls"
                        }
                        extension?.endsWith("sheet", ignoreCase = true) == true -> {
                            extension = "xlsx"
                        }
                    }
                    // The copy goes into cacheDir. This is the only branch that returns true as
                    // the flag, along with baseName as the third value.
                    val file = File(context.cacheDir, "$baseName.$extension")
                    try {
                        rawStream = context.contentResolver.openInputStream(uri)
                        rawStream.use {
                            FileOutputStream(file).use { fos ->
                                val buffer = ByteArray(4096)
                                var read = 0

                                // also stores each read count in read before the comparison with
                                // -1, so every pass writes exactly the bytes just read.
                                while (rawStream?.read(buffer)?.also { read = it } != -1) {
                                    fos.write(buffer, 0, read)
                                }
                                fos.flush()
                                // Returning from inside both use blocks closes the output stream
                                // and then the input stream.
                                return Triple(file.path, true, baseName)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Failure still returns baseName, together with a null path and a false flag.
                    return Triple(null, false, baseName)
                }
            }
            // Case 4
            else if (JioUtils.isMediaDocument(uri)) {
                AppLogger.e(TAG, "+++ Media Document URI")
                // Media document ids have the form type:rowId, so image:42 selects the images
                // collection and queries _id=42 in it.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId!!.split(":").toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                when (type) {
                    "image" -> {
                        AppLogger.e(TAG, "+++ Image Media Document URI")
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        AppLogger.e(TAG, "+++ Video Media Document URI")
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        AppLogger.e(TAG, "+++ Audio Media Document URI")
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    "document" -> {
                        // The Downloads collection exists only from Android Q. Below that, and for
                        // unknown types, contentUri stays null and getDataColumn returns null,
                        // which falls through to the cache copy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                        }
                    }
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                val path = getDataColumn(contentUri, selection, selectionArgs, context)
                if (path != null) {
                    return Triple(path, false, "")
                }
                // When the media table has no path, the content is saved into the document cache
                // directory under a name generated from its display name, or the path is null if
                // no file could be generated.
                var res: String? = null
                val displayName: String = JioUtils.getFileName(context, uri)
                val cacheFile: File? = JioUtils.generateFileName(displayName,
                    JioUtils.getDocumentCacheDir(context))
                if (cacheFile != null) {
                    res = cacheFile.absolutePath
                    JioUtils.saveFileFromUri(context, uri, res)
                }
                return Triple(res, false, "")
            }
            // Case 5
            else if ("content".equals(uri.scheme, ignoreCase = true)) {
                AppLogger.e(TAG, "+++ No DOCUMENT URI :: CONTENT ")
                // Other content document uris get a random name. isGooglePhotosUri uris resolve
                // through FileUtil.getDriveFilePath with that name, and the rest through the DATA
                // column, which can give a null path while the name is still returned.
                val randomName = ChatUtil.getRandomName()
                return if (FileUtil.isGooglePhotosUri(uri)) {
                    Triple(FileUtil.getDriveFilePath(uri, context, randomName), false, randomName)
                } else Triple(getDataColumn(uri, null, null, context), false, randomName)
            }
        } else {
            // For non-document uris, content uris go through FileUtil, except isGooglePhotosUri
            // uris, which return only their last path segment. File uris already hold their path.
            // Any other scheme falls through to the null result.
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                AppLogger.e(TAG, "+++ No DOCUMENT URI :: CONTENT ")
                return if (FileUtil.isGooglePhotosUri(uri)) Triple(uri.lastPathSegment,
                    false,
                    "") else Triple(FileUtil.getFilePath(uri, context), false, "")
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                AppLogger.e(TAG, "+++ No DOCUMENT URI :: FILE ")
                return Triple(uri.path, false, "")
            }
        }
        // Case 6
        return Triple(null, false, "")
    }


}
