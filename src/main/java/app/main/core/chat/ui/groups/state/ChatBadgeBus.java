package app.main.core.chat.ui.groups.state;

import androidx.lifecycle.MutableLiveData;

/** Tells the lists of groups that the user's groups changed (true: load them again). */
public class ChatBadgeBus {
    private static final ChatBadgeBus INSTANCE = new ChatBadgeBus();
    public final MutableLiveData<Boolean> groupListChange = new MutableLiveData<>();
    public final MutableLiveData<Boolean> groupsChange = new MutableLiveData<>();

    public static ChatBadgeBus getInstance() {
        return INSTANCE;
    }
}
