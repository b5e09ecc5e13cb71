package a0.h.a.a.x;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. The SDK's
 * upload error, under the SDK's own name.
 */
public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
