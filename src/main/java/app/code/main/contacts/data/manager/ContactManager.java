package app.code.main.contacts.data.manager;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

/**
 * Tells the contact screens when the user's contacts have changed on the server and must be loaded
 * again.
 */
public class ContactManager {
    public final MutableLiveData<Long> refreshRequests = new MutableLiveData<>();
    private final Context context;

    public ContactManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void refresh() {
        refreshRequests.postValue(System.currentTimeMillis());
    }
}
