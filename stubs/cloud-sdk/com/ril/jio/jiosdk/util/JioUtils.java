package com.ril.jio.jiosdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ril.jio.jiosdk.system.JioUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. Helpers for
 * picked files (which provider a document comes from, its name, a copy in the cache) and the
 * storage's user (none is signed in to this stand-in) and picture links.
 */
public class JioUtils {
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /** The name the provider gives the file, else the Uri's last segment. */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider answers no name
        }
        return uri.getLastPathSegment();
    }

    public static File getDocumentCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "documents");
        dir.mkdirs();
        return dir;
    }

    /** A file of that name in the folder that does not exist yet ("a (1).pdf" if "a.pdf" does). */
    public static File generateFileName(String name, File directory) {
        if (name == null) {
            return null;
        }
        File file = new File(directory, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(directory, base + " (" + i + ")" + extension);
        }
        return file;
    }

    public static void saveFileFromUri(Context context, Uri uri, String destinationPath) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            new File(destinationPath).delete();
        }
    }

    /** The user signed in to the storage; this stand-in has none. */
    public static JioUser fetchUserDetails(Context context) {
        return null;
    }

    /** The link to a stored picture as the user may load it. */
    public static String getGlideURL(String url, String folderId, String userId, Context context) {
        return url;
    }
}
