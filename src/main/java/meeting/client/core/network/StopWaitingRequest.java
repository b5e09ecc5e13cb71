/*
 * Wraps one blocking stopWaiting call in a Callable so the caller chooses the thread it runs on.
 * The body is built by the caller and fixed at construction. call catches nothing, so whatever
 * stopWaiting throws reaches the caller unchanged.
 */
package meeting.client.core.network;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import app.main.core.network.NetworkUtility;
import okhttp3.RequestBody;

/** Tells the backend that members stopped waiting to be let in ({"memberIds", "jiomeetId"}). */
public class StopWaitingRequest implements Callable<JsonObject> {
    private final NetworkUtility networkUtility;
    private final RequestBody body;

    public StopWaitingRequest(NetworkUtility networkUtility, RequestBody body) {
        this.networkUtility = networkUtility;
        this.body = body;
    }

    @Override
    public JsonObject call() {
        return networkUtility.getApiService().stopWaiting(body);
    }
}
