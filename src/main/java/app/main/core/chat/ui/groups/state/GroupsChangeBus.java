/*
 * Holds two app-wide LiveData flags that lists of groups observe to learn when to reload.
 */
package app.main.core.chat.ui.groups.state;

import androidx.lifecycle.MutableLiveData;

/** Tells the lists of groups that the user's groups changed (true: load them again). */
public class GroupsChangeBus {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same two
     * LiveData objects.
     */
    private static final GroupsChangeBus INSTANCE = new GroupsChangeBus();
    public final MutableLiveData<Boolean> groupListChange = new MutableLiveData<>();
    /**
     * Kept apart from groupListChange: a value set on one is not seen by observers of the other.
     */
    public final MutableLiveData<Boolean> groupsChange = new MutableLiveData<>();

    public static GroupsChangeBus getInstance() {
        return INSTANCE;
    }
}
