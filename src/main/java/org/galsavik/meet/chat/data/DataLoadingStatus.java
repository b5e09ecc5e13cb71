/*
 * Holds one mutable LoadingStatus. A new instance has a null status until setStatus is called.
 */
package org.galsavik.meet.chat.data;

public class DataLoadingStatus {
    private LoadingStatus status;

    public enum LoadingStatus {
        LOADED_FROM_REMOTE,
        FAILURE,
        LOADED_FROM_CACHE,
        LOADING,
        COMPLETED
    }

    public LoadingStatus getStatus() {
        return status;
    }

    public void setStatus(LoadingStatus status) {
        this.status = status;
    }
}
