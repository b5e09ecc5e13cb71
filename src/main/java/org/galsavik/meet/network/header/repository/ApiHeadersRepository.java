/*
 * Supplies one value per request header, each read through its own getter.
 */
package org.galsavik.meet.network.header.repository;

/** The header values every request to the backend carries. */
public interface ApiHeadersRepository {
    String getDeviceId();

    String getIdentity();

    String getLanguage();

    String getContentType();

    String getUserAgent();

    String getVersion();
}
