package com.ril.jio.jiosdk.system;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. A file in the
 * cloud, with the SDK's own field names: f name, p object key, v size, c0 share URL, d0 transcoded
 * image URL, e0 playback URL, f0 document URL.
 */
public class JioFile {
    public String f;
    public String p;
    public Long v;
    public String c0;
    public String d0;
    public String e0;
    public String f0;

    /** Told whether a file was deleted. */
    public interface IFileDeleteFileResponse {
        void onFileDeleted();

        void onFault(com.ril.jio.jiosdk.exception.JioTejException exception);
    }
}
