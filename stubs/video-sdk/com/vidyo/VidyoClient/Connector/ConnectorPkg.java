package com.vidyo.VidyoClient.Connector;

/**
 * Stand-in for the video SDK's native package loader (the SDK is not available): there is no
 * native part to load, so initialising only records that it happened.
 */
public class ConnectorPkg {
    private static boolean initialized;

    /**
     * This always returns true, whereas the SDK's version reports whether its native setup
     * succeeded.
     */
    public static boolean initialize() {
        initialized = true;
        return initialized;
    }
}
