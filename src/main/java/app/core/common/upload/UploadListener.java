/*
 * Callbacks an upload reports to: its start, transferred and total counts, a completion status
 * map, failure, or stop.
 */
package app.core.common.upload;

import java.util.HashMap;

/**
 * Told of the progress of a file upload to the cloud storage.
 */
public interface UploadListener {
    void onUploadStarted();

    void onUploadProgress(Long transferred, Long total, String retry);

    void onUploadComplete(HashMap<String, String> status);

    void onUploadFailed();

    void onUploadStopped();
}
