/*
 * Wraps one backend call as a Callable so a scheduler or Rx fromCallable can run it. Each call()
 * sends the stored body on the calling thread and returns the parsed answer.
 */
package meet.app.core.network;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import app.main.core.network.NetworkUtility;
import okhttp3.RequestBody;

/** Sends the user's new first and last name. */
public class UpdateDisplayNameRequest implements Callable<JsonObject> {
    private final NetworkUtility networkUtility;
    private final RequestBody body;

    public UpdateDisplayNameRequest(NetworkUtility networkUtility, RequestBody body) {
        this.networkUtility = networkUtility;
        this.body = body;
    }

    @Override
    public JsonObject call() {
        return networkUtility.getApiService().updateDisplayName(body);
    }
}
