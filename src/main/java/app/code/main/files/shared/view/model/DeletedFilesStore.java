/*
 * One shared LiveData list of deleted shared-file ids, reached through the eagerly made instance.
 */
package app.code.main.files.shared.view.model;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * The ids of shared files deleted in this session, so that open screens can drop them.
 */
public class DeletedFilesStore {
    private static final DeletedFilesStore INSTANCE = new DeletedFilesStore();
    /**
     * Holds null until a first value is set.
     */
    public final MutableLiveData<ArrayList<String>> deletedFileIds = new MutableLiveData<>();

    public static DeletedFilesStore getInstance() {
        return INSTANCE;
    }
}
