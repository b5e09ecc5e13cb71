package com.ril.jio.jiosdk;

import android.content.Context;

import com.ril.jio.jiosdk.exception.JioTejException;
import com.ril.jio.jiosdk.system.JioFile;

import java.io.File;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. The files
 * its background service uploaded are kept in the app's files directory, under "cloud-storage",
 * by their object key; deleting one removes it there.
 */
public class JioDriveAPI {
    /** When set, the storage refuses each delete with 401 and this code (the app's token expired). */
    public static String refusedCode;

    /** Deletes a file a meeting's chat shared; a file the storage does not hold is a fault (404). */
    public static void deleteFileForMeeting(Context context, String fileId, String meetingId, JioFile.IFileDeleteFileResponse response) {
        File file = new File(new File(context.getFilesDir(), "cloud-storage"), String.valueOf(fileId));
        if (refusedCode != null) {
            response.onFault(new JioTejException(401, refusedCode));
        } else if (fileId != null && !fileId.isEmpty() && file.isFile() && file.delete()) {
            response.onFileDeleted();
        } else {
            response.onFault(new JioTejException(404, "FILE_NOT_FOUND"));
        }
    }
}
