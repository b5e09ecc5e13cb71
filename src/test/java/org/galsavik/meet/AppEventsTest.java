package org.galsavik.meet;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import app.code.main.files.shared.view.model.DeletedFilesStore;
import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.db.SharedFile;
import org.galsavik.meet.introduction.views.SplashActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest extends BackendTest {
    private BackendServer.User asha;
    private ActivityController<NewDashboardActivity> dashboard;

    /** Asha is signed in with the dashboard open, so the app socket is connected. */
    @Before
    public void openDashboard() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        signIn(asha);
        dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup();
        waitUntil(() -> SocketManager.getInstance().isConnected() && server.isConnected(asha));
    }

    /**
     * A null key sends an empty object; otherwise the object has one string property.
     */
    private void emit(String event, String key, String value) {
        JsonObject data = new JsonObject();
        if (key != null) {
            data.addProperty(key, value);
        }
        server.emit(asha, event, data);
    }

    /** Room answers off the main thread only. */
    private static <T> T query(java.util.function.Supplier<T> query) {
        try {
            // get blocks the caller, and a failed query is rethrown unchecked, which ends the
            // test.
            return java.util.concurrent.CompletableFuture.supplyAsync(query).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void socketEventsReachTheirHandlers() {
        MainApplication app = MainApplication.instance;
        emit("contactRequest", null, null);
        // contactRequest carries no data, so the only check is that refreshRequests gets a value.
        waitUntil(() -> app.contactManager.refreshRequests.getValue() != null);

        emit("conversationCreated", "conversationId", "c-1");
        waitUntil(() -> query(() -> app.getDatabase().conversationsDao().findConversation("c-1")) != null);

        // The text is nested in messageComponent, which is the shape the stored row is read back
        // through below.
        JsonObject message = new JsonObject();
        message.addProperty("messageId", "m-1");
        message.addProperty("conversationId", "c-1");
        JsonObject component = new JsonObject();
        component.addProperty("text", "Hello");
        message.add("messageComponent", component);
        server.emit(asha, "chatMessage", message);
        waitUntil(() -> app.getChatLiveData().getValue() != null
                && !query(() -> app.getDatabase().conversationsDao().messages("c-1")).isEmpty());
        assertEquals("Hello", query(() -> app.getDatabase().conversationsDao().messages("c-1")).get(0).messageComponent.text);

        SharedFile file = new SharedFile();
        file.fileId = "f-1";
        // The file row must exist before fileDeleted arrives. The insert runs off the main thread
        // through query and returns file only to fit Supplier.
        query(() -> {
            app.getDatabase().fileDao().insert(file);
            return file;
        });
        emit("fileDeleted", "fileId", "f-1");
        // Waits for both effects: the published id and the removed row.
        waitUntil(() -> DeletedFilesStore.getInstance().deletedFileIds.getValue() != null
                && query(() -> app.getDatabase().fileDao().find("f-1")) == null);
        assertEquals("f-1", DeletedFilesStore.getInstance().deletedFileIds.getValue().get(0));
    }

    /** Stands for a waiting-room screen: hears the host's admission. */
    public static class HostAcceptedListener {
        String type;

        @org.greenrobot.eventbus.Subscribe
        public void onHostAccepted(meeting.client.core.events.host.HostAcceptedEvent event) {
            // Records the event's type, which the test compares with the socket event's name.
            type = event.getType();
        }
    }

    @Test
    public void hostAdmissionReachesItsSubscriber() {
        HostAcceptedListener listener = new HostAcceptedListener();
        org.greenrobot.eventbus.EventBus.getDefault().register(listener);
        try {
            emit("joiningInvitationAccepted", null, null);
            waitUntil(() -> "joiningInvitationAccepted".equals(listener.type));
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void forceLogoutSignsOutAndShowsTheMessageOnTheSplash() {
        emit("forceLogout", "message", "Signed in on another device");
        waitUntil(() -> !new UserPreferences(RuntimeEnvironment.getApplication()).isLoggedIn());
        // The splash is started on the application, so its intent is read from the application's
        // shadow.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("Signed in on another device", splash.getStringExtra("force_logout_message"));
        assertFalse(SocketManager.getInstance().isConnected());
    }

    @Test
    public void presenceIsAwayOnceTheAppIsStoppedAndBusyInACall() {
        // Presence is online once connected; waiting for that first makes the change to away
        // observable.
        waitUntil(() -> "online".equals(asha.presence));
        dashboard.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> "away".equals(asha.presence));
        dashboard.restart().resume();
        // A conference started before the stop makes the same stop report busy instead of away.
        Conference.start(dashboard.get(), new Conference.Params());
        dashboard.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> "busy".equals(asha.presence));
        Conference.leave();
    }
}
