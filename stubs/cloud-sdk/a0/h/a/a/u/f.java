package a0.h.a.a.u;

/**
 * Stand-in for the cloud-storage SDK's download item (its obfuscated name kept; the SDK is not
 * available): the file a download callback is about.
 */
public class f {
}
