/*
 * Turns the backend's connections answer into a list of its user objects, as an RxJava mapping
 * function; ContactSyncMapper reuses users for another array name.
 */
package app.main.core.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/** The user's contacts out of the backend's connections answer. */
public class ConnectionMapper implements Function<JsonObject, List<JsonObject>> {
    public static final ConnectionMapper INSTANCE = new ConnectionMapper();

    @Override
    public List<JsonObject> apply(JsonObject answer) {
        return users(answer, "connections");
    }

    static List<JsonObject> users(JsonObject answer, String name) {
        List<JsonObject> users = new ArrayList<>();
        // A missing member makes getAsJsonArray return null and the loop throw; an element that is
        // not an object throws from getAsJsonObject.
        for (JsonElement user : answer.getAsJsonArray(name)) {
            users.add(user.getAsJsonObject());
        }
        return users;
    }
}
