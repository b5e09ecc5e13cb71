package app.code.main.contacts.data.manager;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The user's contacts and the other users of their organisation, as last loaded; tells the contact
 * screens when the contacts have changed on the server and must be loaded again.
 */
public class ContactManager {
    public final MutableLiveData<Long> refreshRequests = new MutableLiveData<>();
    public final MutableLiveData<List<JsonObject>> connections = new MutableLiveData<>();
    public final MutableLiveData<List<JsonObject>> organisation = new MutableLiveData<>();
    private final Context context;

    public ContactManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void refresh() {
        refreshRequests.postValue(System.currentTimeMillis());
    }
}
