/*
 * Keeps one OkHttp WebSocket to the backend and turns its text messages into EventBus posts on the
 * main thread. setup opens the socket, and the listener marks it connected on open and clears it
 * on close or failure; disconnect closes it. Synchronized methods guard the shared socket
 * reference. publishState, setPresence and sendEvent write through that socket and drop a message
 * when there is none.
 */
package app.code.main.socket.client.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.code.main.socket.ForceLogoutEvent;
import app.code.main.socket.events.ContactRequestEvent;
import app.code.main.socket.events.ConversationCreatedEvent;
import app.code.main.socket.events.FileDeleteEvent;
import app.main.core.common.utils.UserPreferences;
import app.main.core.socket.events.RefreshMeetingsSocketEvent;
import app.main.core.socket.listeners.dashboard.DashboardTabCallbacks;
import meeting.client.core.events.host.HostAcceptedEvent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.galsavik.meet.chat.model.ChatMessage;
import org.galsavik.meet.contacts.model.UserStatusInfo;

/**
 * The app's one socket to its backend (a WebSocket at "socket" under the setting "base_url", with
 * the session token). Messages are {"event": name, "data": {...}}; the app sends its presence and
 * state, and the backend's events are handed to the event bus, and to the home screen when it
 * opened the socket, on the main thread. What is sent before the socket opens goes once it does.
 */
public class SocketManager {
    private static final SocketManager INSTANCE = new SocketManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Moves each incoming message to the main thread before it is dispatched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket socket;
    /**
     * Set in onOpen on OkHttp's thread and cleared by closed and disconnect; isConnected reads it
     * without locking.
     */
    private boolean connected;

    public static SocketManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the socket unless one is open or opening; events go to the given screen. */
    public synchronized void setup(UserPreferences preferences, DashboardTabCallbacks callbacks) {
        // Returns at once while a socket exists, whether opening or open, so a second caller's
        // callbacks are not used.
        if (socket != null) {
            return;
        }
        // "socket" is appended with no separator, so "…/api/" gives "…/api/socket"; the
        // Authorization header carries the session token from the preferences.
        Request request = new Request.Builder()
                .url(UserPreferences.sharedPreferences.getString("base_url", "") + "socket")
                .header("Authorization", preferences.getAuthToken()).build();
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mainHandler.post(() -> onEvent(text, callbacks));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with normal closure 1000, which completes the close
                // handshake so that onClosed follows.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed(webSocket);
            }
        });
    }

    private synchronized void closed(WebSocket webSocket) {
        // Only the current socket is cleared, so a late callback from a replaced socket leaves the
        // new one alone.
        if (socket == webSocket) {
            socket = null;
            connected = false;
        }
    }

    /** Posts what the server sent onto the app's event bus, as the app's own event classes. */
    private void onEvent(String text, DashboardTabCallbacks callbacks) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        // A message with no "data" object gets an empty one, so events built by Gson get their
        // fields' default values.
        JsonObject data = message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        switch (event) {
            case "refreshmeetings":
                bus.post(new RefreshMeetingsSocketEvent(event));
                break;
            case "contactRequest":
                bus.post(new ContactRequestEvent());
                break;
            case "conversationCreated":
                bus.post(gson.fromJson(data, ConversationCreatedEvent.class));
                break;
            case "chatMessage":
                bus.post(gson.fromJson(data, ChatMessage.class));
                break;
            case "fileDeleted":
                bus.post(new FileDeleteEvent(new FileDeleteEvent.Data(data.get("fileId").getAsString())));
                break;
            case "joiningInvitationAccepted":
                bus.post(new HostAcceptedEvent(event));
                break;
            case "forceLogout":
                bus.post(new ForceLogoutEvent(data.get("message").getAsString()));
                break;
            case "isonline":
                // The "users" array is turned into an ArrayList of UserStatusInfo and that list is
                // posted.
                bus.post(gson.fromJson(data.get("users"), new TypeToken<ArrayList<UserStatusInfo>>() {
                }.getType()));
                break;
            case "GroupAddOrEdit":
            case "GroupDelete":
                // Both group events are posted as the raw message string for subscribers to parse.
                bus.post(text);
                break;
            default:
                break;
        }
        // Every message, including those no case matches, reaches the callbacks after any bus
        // post.
        if (callbacks != null) {
            callbacks.onAppEvent(text);
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            // The reference is dropped at once, so setup can open a new socket before the old
            // one's onClosed arrives, which closed then ignores.
            socket.close(1000, null);
        }
        socket = null;
        connected = false;
    }

    /** Tells the backend the app's state changed; a state, when given, goes with it. */
    public void publishState(UserPreferences preferences, Object state) {
        JsonObject data = new JsonObject();
        // With a null state, the message carries an empty data object.
        if (state != null) {
            data.addProperty("state", state.toString());
        }
        send("state", data);
    }

    public void setPresence(UserPreferences preferences, String status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        send("presence", data);
    }

    /** Sends a message a screen made itself, {"event": name, "data": {...}}. */
    public synchronized void sendEvent(String message) {
        // With no socket the message is dropped, not kept; OkHttp only queues messages for a
        // socket that exists but has not opened yet.
        if (socket != null) {
            socket.send(message);
        }
    }

    private synchronized void send(String event, JsonObject data) {
        // Follows the same rule as sendEvent: no socket, no send.
        if (socket != null) {
            JsonObject message = new JsonObject();
            message.addProperty("event", event);
            message.add("data", data);
            socket.send(message.toString());
        }
    }
}
