/*
 * Holds the contact lists as LiveData that screens observe and fills them from the API service
 * reached through NetworkUtility. refreshContactRequests loads the connections and the four
 * request lists in one pass. An observer installed in the constructor turns each posted
 * connections list into LocalSyncContacts. answerRequest and cancelRequest run on RxJava's io
 * scheduler and report through LiveData, while the paged lookups return a Resource, Success or
 * Error, straight away.
 */
package app.code.main.contacts.data.manager;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.main.core.common.utils.ErrorLogger;
import app.main.core.network.NetworkUtility;
import core.app.base.model.contacts.ContactGroups;
import core.app.base.model.contacts.DirectoryContacts;
import core.app.base.model.contacts.VcRooms;
import core.app.base.resource.Resource;
import io.reactivex.schedulers.Schedulers;
import org.galsavik.meet.contacts.model.LocalSyncContacts;

/**
 * The user's contacts and the other users of their organisation, as last loaded; tells the contact
 * screens when the contacts have changed on the server and must be loaded again. Also the contact
 * requests (received, sent, to people not yet registered, still unanswered), the user's groups and
 * room systems, each from the backend. The methods that return a result block: callers run them
 * off the main thread.
 */
public class ContactManager {
    /**
     * Holds the time of the last refresh() call; each new value tells observers to load again.
     */
    public final MutableLiveData<Long> refreshRequests = new MutableLiveData<>();
    public final MutableLiveData<List<JsonObject>> connections = new MutableLiveData<>();
    public final MutableLiveData<List<JsonObject>> organisation = new MutableLiveData<>();
    private final MutableLiveData<List<JsonObject>> receivedRequests = new MutableLiveData<>();
    private final MutableLiveData<List<JsonObject>> sentRequests = new MutableLiveData<>();
    private final MutableLiveData<List<JsonObject>> userCandidates = new MutableLiveData<>();
    private final MutableLiveData<List<JsonObject>> pendingRequests = new MutableLiveData<>();
    private final MutableLiveData<Resource<JsonObject>> cancelResponse = new MutableLiveData<>();
    private final MutableLiveData<List<LocalSyncContacts>> localSyncContacts = new MutableLiveData<>();
    private final Gson gson = new Gson();
    private final Context context;

    public ContactManager(Context context) {
        this.context = context.getApplicationContext();
        // observeForever has no lifecycle, so this observer lives as long as the manager. LiveData
        // requires it to be added on the main thread, which is also where the values posted by
        // refreshContactRequests arrive.
        connections.observeForever(users -> {
            List<LocalSyncContacts> contacts = new ArrayList<>();
            for (JsonObject user : users) {
                contacts.add(gson.fromJson(user, LocalSyncContacts.class));
            }
            // setValue is allowed because the observer runs on the main thread; n connections give
            // n contacts in the same order.
            localSyncContacts.setValue(contacts);
        });
    }

    public void refresh() {
        // postValue lets any thread ask for a refresh; two calls before the main thread runs
        // arrive as one value, the later timestamp.
        refreshRequests.postValue(System.currentTimeMillis());
    }

    public MutableLiveData<List<JsonObject>> getReceivedRequests() {
        return receivedRequests;
    }

    public MutableLiveData<List<JsonObject>> getSentRequests() {
        return sentRequests;
    }

    public MutableLiveData<List<JsonObject>> getUserCandidates() {
        return userCandidates;
    }

    public MutableLiveData<List<JsonObject>> getPendingRequests() {
        return pendingRequests;
    }

    /** The answer to the last cancelled request. */
    public MutableLiveData<Resource<JsonObject>> getCancelResponse() {
        return cancelResponse;
    }

    /** The user's contacts (the connections) as the contact screens' model. */
    public MutableLiveData<List<LocalSyncContacts>> getLocalSyncContacts() {
        return localSyncContacts;
    }

    /** Loads the contact requests and the contacts again (an accepted request adds a contact). */
    public void refreshContactRequests() {
        // The network calls block the calling thread, so this must not run on the main thread;
        // answerRequest calls it from the io scheduler.
        try {
            // The contacts go first: the sent requests are shown against them.
            connections.postValue(list(NetworkUtility.getInstance(context).getApiService().getConnections(), "connections"));
            JsonObject answer = NetworkUtility.getInstance(context).getApiService().getContactRequests();
            // If the answer lacks one of the arrays, list throws and the lists after it keep their
            // old values. For example, with no "sent" array, received is posted but sent,
            // candidates and pending are not.
            receivedRequests.postValue(list(answer, "received"));
            sentRequests.postValue(list(answer, "sent"));
            userCandidates.postValue(list(answer, "candidates"));
            pendingRequests.postValue(list(answer, "pending"));
        } catch (Exception e) {
            // Any network or parsing failure is only logged: no list is cleared and observers are
            // not told.
            ErrorLogger.log(e);
        }
    }

    /** Asks a user (by email or phone) to become a contact; the backend's answer, or the failure. */
    public JsonObject sendRequest(String identity) {
        // Blocks the caller, and a failed call reaches the caller as the exception the API call
        // throws.
        return NetworkUtility.getInstance(context).getApiService().sendContactRequest(Collections.singletonMap("identity", identity));
    }

    /** Accepts or declines a received request, then loads the requests and contacts again. */
    public void answerRequest(String requestId, boolean accept) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                NetworkUtility.getInstance(context).getApiService().answerContactRequest(requestId, Collections.singletonMap("accept", accept));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Runs whether or not the answer succeeded, so the lists are reloaded from the backend
            // either way.
            refreshContactRequests();
        });
    }

    /** Withdraws a sent request; the answer goes to getCancelResponse(). */
    public void cancelRequest(String requestId) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                // Observers get exactly one value per call: Success wrapping the backend's JSON,
                // or an Error with NetworkUtility's message for the exception.
                cancelResponse.postValue(new Resource.Success<>(NetworkUtility.getInstance(context).getApiService().cancelContactRequest(requestId)));
            } catch (Exception e) {
                cancelResponse.postValue(error(e));
            }
        });
    }

    /**
     * Blocks and returns a page of groups from offset that match query, with null as the third
     * argument; failures come back as Resource.Error, not thrown. The two lookups below follow the
     * same pattern and pass limit on as given.
     */
    public Resource<ContactGroups> getContactGroups(int offset, String query) {
        try {
            return new Resource.Success<>(NetworkUtility.getInstance(context).getApiService().getGroups(offset, query, null));
        } catch (Exception e) {
            return error(e);
        }
    }

    public Resource<DirectoryContacts> getDirectoryContacts(int offset, String query, Integer limit) {
        try {
            return new Resource.Success<>(NetworkUtility.getInstance(context).getApiService().getDirectoryContacts(offset, query, limit));
        } catch (Exception e) {
            return error(e);
        }
    }

    public Resource<VcRooms> getVCRooms(int offset, String query, Integer limit) {
        try {
            return new Resource.Success<>(NetworkUtility.getInstance(context).getApiService().getVcRooms(offset, query, limit));
        } catch (Exception e) {
            return error(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Resource<T> error(Exception e) {
        // The double cast gives the raw Resource.Error any Resource<T> type; it cannot fail at run
        // time because an Error holds no T.
        return (Resource<T>) (Resource<?>) new Resource.Error(NetworkUtility.getErrorMessage(e), e);
    }

    private static List<JsonObject> list(JsonObject answer, String name) {
        // Copies each element of the named array; an empty array gives an empty list, while a
        // missing name or a non-object element makes this throw.
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : answer.getAsJsonArray(name)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }
}
