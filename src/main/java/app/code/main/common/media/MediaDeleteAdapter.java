/*
 * Deletes a file's row from the local database when the server reports that the file was deleted,
 * using the file id carried in the socket event.
 */
package app.code.main.common.media;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.code.main.socket.events.FileDeleteEvent;
import app.main.core.network.NetworkUtility;

import org.galsavik.meet.db.FileDao;

/**
 * Removes a shared file that was deleted elsewhere from the local database.
 */
public class MediaDeleteAdapter {
    public final Executor executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final NetworkUtility networkUtility;
    private final FileDao fileDao;

    public MediaDeleteAdapter(Context context, NetworkUtility networkUtility, FileDao fileDao) {
        this.context = context;
        this.networkUtility = networkUtility;
        this.fileDao = fileDao;
    }

    /**
     * The row is matched by event.data.fileId, which SocketManager reads from the message's data;
     * the DAO call runs on the calling thread.
     */
    public void delete(FileDeleteEvent event) {
        fileDao.deleteById(event.data.fileId);
    }
}
