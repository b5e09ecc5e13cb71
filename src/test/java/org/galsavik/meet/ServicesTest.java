/*
 * Checks the app's background services under Robolectric: the active-call check that decides
 * whether an incoming call rings, the foreground ringer and its 42 second timeout, answering from
 * the incoming-call screen, the screen-share service, and saving a refreshed push token. A call is
 * simulated by handing a fixed JSON payload to the check. The check then starts the incoming-call
 * screen and the ringer service, and the tests build both from the intents it recorded. State
 * passes between steps through the application's incoming-call flag, the call payload stored in
 * UserPreferences, and Conference's ongoing call.
 */
package org.galsavik.meet;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galsavik.rilconferences.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.common.utilities.CallNotificationService;
import org.galsavik.meet.common.utilities.CheckForUserInAnActiveCallIntentService;
import org.galsavik.meet.common.utilities.IncomingCallActivity;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.conference.ConferenceActivity;
import org.galsavik.meet.conference.share.ShareService;
import org.galsavik.meet.fcm.persenter.implementor.MyFirebaseInstanceIDService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends BackendTest {
    /**
     * Caller "Ravi" and meeting "1234567890". The same string is expected back as the stored call
     * payload, and its meeting id is the one that answering joins.
     */
    private static final String PAYLOAD = "{\"callerName\":\"Ravi\",\"meetingId\":\"1234567890\"}";

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next service of that class that the app started (the app starts others at start). */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** The active-call check of a call to the signed-in user. */
    private CheckForUserInAnActiveCallIntentService check() {
        // A userLength of 3 makes the ringer's title read as the caller plus 2 others.
        // isFromBaseActivity is passed as the check receives it from the app.
        Intent check = new Intent(app(), CheckForUserInAnActiveCallIntentService.class)
                .putExtra("dataResponse", PAYLOAD).putExtra("userLength", 3).putExtra("isFromBaseActivity", true);
        CheckForUserInAnActiveCallIntentService checker = Robolectric.buildIntentService(CheckForUserInAnActiveCallIntentService.class, check).create().get();
        // Building an intent service does not deliver its intent, so the protected onHandleIntent
        // is called through reflection and the check runs synchronously here.
        ReflectionHelpers.callInstanceMethod(checker, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, check));
        return checker;
    }

    /** The ringer for a call, as the active-call check starts it. */
    private CallNotificationService ring() {
        signIn(server.addUser("Asha Rao", "asha@example.com", "9876543210"));
        CheckForUserInAnActiveCallIntentService checker = check();
        // After a check that rings, the flag is set and the check has started the incoming-call
        // screen. The ringer's intent is then picked out of the started services and delivered
        // with start id 1.
        assertTrue(MainApplication.instance.isIncomingCallActive());
        assertEquals(IncomingCallActivity.class.getName(), shadowOf(checker).getNextStartedActivity().getComponent().getClassName());
        Intent ringer = nextStarted(CallNotificationService.class);
        return Robolectric.buildService(CallNotificationService.class, ringer).create().startCommand(0, 1).get();
    }

    @Test
    public void incomingCallNotifiesAndStopsAfter42Seconds() {
        CallNotificationService service = ring();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The ringer runs in the foreground with notification id 101 and a full-screen intent to
        // the incoming-call screen, and it stores the payload under call_payload.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Ravi and 2 others", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(IncomingCallActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(PAYLOAD, UserPreferences.sharedPreferences.getString("call_payload", null));

        // A second call 30 s in rings its own 42 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        service.onStartCommand(new Intent().putExtra("call_payload", PAYLOAD), 0, 2);
        // 12 more seconds reach 42 s after the first start, and the service is still running
        // because the second start reset the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // By 72 s, which is 42 s after the second start, the service has stopped itself and left
        // an empty string as the stored payload.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("", UserPreferences.sharedPreferences.getString("call_payload", null));
    }

    @Test
    public void aUserInACallIsNotRungAndAFailedCheckStillRings() {
        BackendServer.User asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        signIn(asha);
        // A meeting in the user's started list counts as an active call, so the check does not
        // ring and the flag stays unset.
        asha.startedMeetings.add("1234567890");
        check();
        assertFalse(MainApplication.instance.isIncomingCallActive());
        // With the user's sessions ended the check fails, and the call rings anyway, setting the
        // flag.
        server.endSessions(asha);
        check();
        assertTrue(MainApplication.instance.isIncomingCallActive());
    }

    @Test
    public void answeringJoinsTheCallersMeeting() {
        ring();
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class,
                new Intent().putExtra("call_payload", PAYLOAD)).setup().get();
        // Answering starts a conference in the payload's meeting and stops the ringer service.
        incoming.findViewById(R.id.answer_call).performClick();
        assertEquals("1234567890", Conference.getOngoingCall().meetingId);
        assertEquals(CallNotificationService.class.getName(), shadowOf(incoming).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenShareShowsItsNotificationUntilStopped() {
        Conference.Params call = new Conference.Params();
        call.meetingId = "1234567890";
        // The call is started from a bare Activity so that the conference screen built next has a
        // call to show.
        Conference.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), call);
        ConferenceActivity screen = Robolectric.buildActivity(ConferenceActivity.class).setup().get();
        // The first tap on share starts ShareService, which goes to the foreground with id 125123
        // and the share-in-progress text.
        screen.findViewById(R.id.share_screen).performClick();
        Intent show = nextStarted(ShareService.class);
        ShareService share = Robolectric.buildService(ShareService.class, show).create().startCommand(0, 1).get();
        assertEquals(125123, shadowOf(share).getLastForegroundNotificationId());
        assertEquals(app().getString(R.string.share_in_progress),
                shadowOf(share).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        // A second tap sends the service another start, which makes it stop itself.
        screen.findViewById(R.id.share_screen).performClick();
        share.onStartCommand(nextStarted(ShareService.class), 0, 2);
        assertTrue(shadowOf(share).isStoppedBySelf());
    }

    @Test
    public void refreshedPushTokenIsSaved() {
        // Any stored token is overwritten first, so equality afterwards shows that the service
        // wrote the current instance id token.
        UserPreferences.editor.putString("fcm_token", "").commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), new UserPreferences(app()).getFcmToken());
    }
}
