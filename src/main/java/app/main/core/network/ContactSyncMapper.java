/*
 * Maps the contact sync answer to its user objects, reusing ConnectionMapper's reader on the
 * contacts array instead of connections.
 */
package app.main.core.network;

import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.functions.Function;

/** The users of the user's organisation out of the backend's contact sync answer. */
public class ContactSyncMapper implements Function<JsonObject, List<JsonObject>> {
    public static final ContactSyncMapper INSTANCE = new ContactSyncMapper();

    @Override
    public List<JsonObject> apply(JsonObject answer) {
        return ConnectionMapper.users(answer, "contacts");
    }
}
