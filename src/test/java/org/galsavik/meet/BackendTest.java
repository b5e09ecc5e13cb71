package org.galsavik.meet;

import android.os.Looper;

import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test of a job that reaches the backend: the stand-in runs on this machine and the app's
 * base-URL setting points at it.
 */
public abstract class BackendTest extends NewProcessTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer().start();
        // commit writes synchronously, so the URL is in place before any activity reads it.
        UserPreferences.editor.putString("base_url", server.baseUrl()).commit();
    }

    @After
    public void stopBackend() throws Exception {
        SocketManager.getInstance().disconnect();
        server.stop();
    }

    /** Signs the user in as the sign-in screen does, with a session the stand-in opened. */
    protected void signIn(BackendServer.User user) {
        UserPreferences preferences = new UserPreferences(RuntimeEnvironment.getApplication());
        preferences.saveSession(server.startSession(user), user.userId, user.name, user.email);
        preferences.setLoggedIn(true);
    }

    /** Runs the main looper until the condition holds (requests finish on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 10 s wall-clock deadline with 20 ms pauses allows about 500 rounds. The looper is
        // drained before each check, so results posted from other threads run before the condition
        // is read.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
