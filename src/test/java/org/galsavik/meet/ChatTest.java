package org.galsavik.meet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.Request;
import com.google.gson.JsonObject;
import com.ril.jio.jiosdk.JioDriveAPI;
import com.ril.jio.jiosdk.service.JioBackgroundService;

import app.code.main.cloud.upload.UploadManager;
import app.code.main.socket.client.manager.SocketManager;
import app.core.common.upload.UploadListener;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.chat.view.activity.ChatActivity;
import org.galsavik.meet.chat.view.activity.ChatContactsSearchActivity;
import org.galsavik.meet.common.extensions.ImageView_ExtensionKt;
import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.profile.view.activity.ContactProfileDetailsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;
import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends BackendTest {
    private BackendServer.User asha, ravi, meera;

    /** The device's address book: Ravi, Meera and a plumber who does not use the app. */
    public static class DeviceContacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", "Ravi", "+91 90000 00001"});
            cursor.addRow(new Object[]{"2", "Meera", "9000000002"});
            cursor.addRow(new Object[]{"3", "Plumber", "9999999999"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** Asha is signed in with the dashboard open (so the app socket is up). */
    @Before
    public void openDashboard() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        ravi = server.addUser("Ravi", "ravi@other.org", "9000000001");
        meera = server.addUser("Meera", "meera@other.org", "9000000002");
        // Only ravi becomes a connection of asha; meera is still a user the contacts picker can
        // find.
        server.connect(asha, ravi);
        signIn(asha);
        Robolectric.buildActivity(NewDashboardActivity.class).setup();
        // Waiting for the connections list means the contacts tab can show ravi as soon as a
        // dashboard opens.
        waitUntil(() -> SocketManager.getInstance().isConnected() && server.isConnected(asha)
                && MainApplication.instance.contactManager.connections.getValue() != null);
    }

    /**
     * Searches depth first in child order, matching trimmed text exactly, and returns the first
     * match or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Measured and laid out at 480 by 4000 px, so holders exist for the rows a test reaches by
     * position.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static Intent next(Class<?> screen) {
        // Takes the next intent started on the application and fails unless it opens screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Ravi's profile (from the contacts tab) opens the chat with him. */
    private ChatActivity openChatWithRavi() {
        // Each call builds a new dashboard, so a second open in the same test walks the same path
        // as the first.
        Activity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        waitUntil(() -> withText(dashboard.getWindow().getDecorView(), "Ravi") != null);
        withText(dashboard.getWindow().getDecorView(), "Ravi").performClick();
        // The profile is built from the intent that the contact click started.
        Activity profile = Robolectric.buildActivity(ContactProfileDetailsActivity.class, next(ContactProfileDetailsActivity.class)).setup().get();
        profile.findViewById(R.id.layout_chat).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(ChatActivity.class)).setup().get();
        waitUntil(() -> server.chatOf(asha, ravi) != null && chat.viewModel.getConversationEntity() != null);
        return chat;
    }

    private static int found(Activity picker) {
        return list(picker, R.id.recyclerView_search).getAdapter().getItemCount();
    }

    /**
     * Clicks the parent of the matching text, which these tests treat as the row.
     */
    private static void pick(Activity picker, String name) {
        ((View) withText(list(picker, R.id.recyclerView_search), name).getParent()).performClick();
    }

    private int shown(ChatActivity chat) {
        return list(chat, R.id.chat_messages).getAdapter().getItemCount();
    }

    @Test
    public void aChatOpensFromAContactsProfileAndSendsAMessage() {
        ChatActivity chat = openChatWithRavi();
        assertEquals("Ravi", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hello Ravi");
        chat.findViewById(R.id.chat_send).performClick();
        BackendServer.Chat conversation = server.chatOf(asha, ravi);
        waitUntil(() -> conversation.messages.size() == 1 && shown(chat) == 1);
        assertEquals("Hello Ravi", conversation.messages.get(0).getAsJsonObject("messageComponent").get("text").getAsString());
        // An empty conversation is fetched once; 1 to 19 stored messages ask for no more.
        assertEquals(Set.of(0), new TreeSet<>(conversation.offsetsAsked));
        // The shown message is marked read.
        waitUntil(() -> conversation.messages.get(0).get("messageId").getAsString().equals(conversation.readUpTo.get(asha)));
    }

    @Test
    public void contactsPickerSearchesOpensAChatOrReturnsThePicked() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority, so the app's address-book queries reach
        // DeviceContacts.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Set before the picker opens, so ravi's row shows the status busy.
        ravi.presence = "busy";
        Activity picker = Robolectric.buildActivity(ChatContactsSearchActivity.class).setup().get();
        // There are two rows because ravi and meera are app users and the plumber is not.
        waitUntil(() -> found(picker) == 2 && withText(picker.findViewById(R.id.recyclerView_search), "busy") != null);
        EditText search = picker.findViewById(R.id.searchEdit);
        search.requestFocus();
        // mee matches only meera, and rav below matches only ravi.
        search.setText("mee");
        waitUntil(() -> found(picker) == 1);
        search.setText("rav");
        waitUntil(() -> found(picker) == 1 && withText(list(picker, R.id.recyclerView_search), "Ravi") != null);
        pick(picker, "Ravi");
        Intent chat = next(ChatActivity.class);
        // members lists the picked user and then the signed-in one; context names the picked user.
        assertEquals(List.of(ravi.userId, asha.userId), chat.getStringArrayListExtra("members"));
        assertEquals(ravi.userId, chat.getStringExtra("context"));
        assertTrue(picker.isFinishing());

        // Editing a chat: one more fits (limit 0 + 1), a second is refused, Add returns the pick.
        UserPreferences.editor.putInt("maxParticipants", 0).commit();
        // for_edit_chat with an empty existing list makes the picker return its picks instead of
        // opening a chat.
        Activity edit = Robolectric.buildActivity(ChatContactsSearchActivity.class, new Intent(app, ChatContactsSearchActivity.class)
                .putExtra("for_edit_chat", true).putParcelableArrayListExtra("existing_list", new ArrayList<LocalSyncContacts>())).setup().get();
        waitUntil(() -> found(edit) == 2);
        pick(edit, "Ravi");
        pick(edit, "Meera");
        // meera is a second pick past the limit of 0 plus 1, so a dialog refuses her and the count
        // stays at 1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", ((TextView) edit.findViewById(R.id.participantsCount)).getText().toString());
        edit.findViewById(R.id.add_participant).performClick();
        // 1 is Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(edit).getResultCode());
        ArrayList<LocalSyncContacts> picked = shadowOf(edit).getResultIntent().getParcelableArrayListExtra("selected_list");
        assertEquals(ravi.userId, picked.get(0).id);
    }

    @Test
    public void olderMessagesPageInAndOwnMessagesDelete() {
        openChatWithRavi().finish();
        BackendServer.Chat conversation = server.chatOf(asha, ravi);
        // This gives 45 messages: 1 to 44 from asha and 45 from ravi.
        for (int i = 1; i <= 45; i++) server.addMessage(conversation, i == 45 ? ravi : asha, "Message " + i, null);
        // Cleared so that only the reopened screen's requests are counted.
        conversation.offsetsAsked.clear();
        ChatActivity chat = openChatWithRavi();
        // The kept conversation is opened again, not asked for.
        assertEquals(1, conversation.creates.get());
        // Each end reached asks for the next 20 from the stored count, until a short page.
        waitUntil(() -> shown(chat) == 45);
        // Pages at 0, 20 and 40 return 20, 20 and 5 messages; the page of 5 is short, so nothing
        // more is asked.
        assertEquals(Set.of(0, 20, 40), new TreeSet<>(conversation.offsetsAsked));

        // Ravi's (newest) message cannot be deleted here; Asha's can, after confirming (a cancelled one stays).
        list(chat, R.id.chat_messages).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Position 2 holds Message 43.
        list(chat, R.id.chat_messages).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        // Position 1 holds Message 44, so 44 messages remain, with Message 45 last at index 43.
        list(chat, R.id.chat_messages).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitUntil(() -> conversation.messages.size() == 44 && shown(chat) == 44);
        assertEquals("Message 45", conversation.messages.get(43).getAsJsonObject("messageComponent").get("text").getAsString());
    }

    /** Runs what the app asked the cloud storage's background service to do. */
    private static void runCloudService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (JioBackgroundService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(JioBackgroundService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void anUploadedFileIsSharedListedAndDeletedFromTheCloud() throws Exception {
        // The upload listeners are static, so any earlier ones are removed first.
        JioBackgroundService.uploadListeners.clear();
        ChatActivity chat = openChatWithRavi();
        List<String> heard = new ArrayList<>();
        UploadManager.uploadSyncHelper.listeners.add(new UploadListener() {
            public void onUploadStarted() { heard.add("started"); }
            public void onUploadProgress(Long done, Long total, String retry) { heard.add(done + "/" + total); }
            public void onUploadComplete(java.util.HashMap<String, String> status) { heard.add(status.get("FILE_NAME")); }
            public void onUploadFailed() { heard.add("failed"); }
            public void onUploadStopped() { heard.add("stopped"); }
        });
        File notes = new File(chat.getCacheDir(), "notes.pdf");
        // The text minutes is 7 bytes, which is where the 7/7 progress and the 7 B size come from.
        Files.write(notes.toPath(), "minutes".getBytes());
        chat.viewModel.uploadFile(notes.getPath());
        // Each poll runs what the service has been asked to do, then checks for the started,
        // progress and complete events.
        waitUntil(() -> {
            runCloudService();
            return heard.size() == 3;
        });
        // There is a single progress event for all 7 bytes, then the file name from the completion
        // status.
        assertEquals(List.of("started", "7/7", "notes.pdf"), heard);
        BackendServer.Chat conversation = server.chatOf(asha, ravi);
        waitUntil(() -> conversation.messages.size() == 1);
        // The attachment sits in messageComponent.messageAttachments, and its fileID names the
        // stored copy.
        JsonObject file = conversation.messages.get(0).getAsJsonObject("messageComponent").getAsJsonArray("messageAttachments").get(0).getAsJsonObject();
        // The uploaded bytes are expected in the files directory under cloud-storage, named by
        // fileID.
        File stored = new File(chat.getFilesDir(), "cloud-storage/" + file.get("fileID").getAsString());
        assertTrue(stored.isFile());

        chat.findViewById(R.id.chat_files).performClick();
        waitUntil(() -> list(chat, R.id.chat_file_list).getAdapter().getItemCount() == 1);
        View row = list(chat, R.id.chat_file_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("notes.pdf", ((TextView) row.findViewById(R.id.textFileHeadingTitle)).getText().toString());
        assertEquals("7 B", ((TextView) row.findViewById(R.id.textSizeOfFile)).getText().toString());
        row.findViewById(R.id.textDeleteFile).performClick();
        waitUntil(() -> conversation.messages.isEmpty() && !stored.exists()
                && list(chat, R.id.chat_file_list).getAdapter().getItemCount() == 0);
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("No files shared yet", ((TextView) chat.findViewById(R.id.chat_empty)).getText().toString());
    }

    @Test
    public void imageLoadersReportAFailure() {
        ImageView avatar = new ImageView(RuntimeEnvironment.getApplication());
        List<String> failed = new ArrayList<>();
        // The assertion follows at once, so the failure callback runs before loadAvatar returns.
        // The lambda yields Unit, as the Kotlin callback needs, because add is true for an
        // ArrayList.
        ImageView_ExtensionKt.loadAvatar(avatar, "storage/avatar.png", () -> failed.add("avatar") ? Unit.INSTANCE : null);
        assertEquals(List.of("avatar"), failed);
        // A chat image that does not load falls back to its placeholder (300 is the height).
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        image.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        ImageView_ExtensionKt.loadChatImage(image, new GlideUrl(server.baseUrl() + "missing.png"), R.drawable.loading_animation, 300,
                () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        waitUntil(() -> !((Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isRunning());
    }

    @Test
    public void anAvatarsViewChangesOnTheMainThread() throws Exception {
        okhttp3.mockwebserver.MockWebServer host = new okhttp3.mockwebserver.MockWebServer();
        // Serves one response with an image content type and an empty body.
        host.enqueue(new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "image/png"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView avatar = new ImageView(screen);
        screen.setContentView(avatar);
        avatar.setScaleType(ImageView.ScaleType.CENTER);
        ImageView_ExtensionKt.loadAvatar(avatar, host.url("avatar.png").toString(), () -> Unit.INSTANCE);
        // Blocks until the app has requested the avatar.
        host.takeRequest();
        Thread.sleep(500);
        // Half a second after the request, the scale type is unchanged, because the change waits
        // for the main looper; idle then runs it.
        assertEquals(ImageView.ScaleType.CENTER, avatar.getScaleType());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ImageView.ScaleType.FIT_CENTER, avatar.getScaleType());
        host.shutdown();
    }

    @Test
    public void ownFileRowsOfferDeleteAndAnExpiredCloudTokenIsRefreshed() throws Exception {
        JioBackgroundService.uploadListeners.clear();
        ChatActivity chat = openChatWithRavi();
        BackendServer.Chat conversation = server.chatOf(asha, ravi);
        File notes = new File(chat.getCacheDir(), "notes.pdf");
        Files.write(notes.toPath(), "minutes".getBytes());
        chat.viewModel.uploadFile(notes.getPath());
        waitUntil(() -> {
            runCloudService();
            return conversation.messages.size() == 1 && shown(chat) == 1;
        });
        // Adds a 4-byte file attachment, plan.pdf, sent by ravi.
        JsonObject plan = new JsonObject();
        plan.addProperty("fileID", "plan");
        plan.addProperty("fileName", "plan.pdf");
        plan.addProperty("fileSize", 4);
        server.addMessage(conversation, ravi, "plan.pdf", plan);
        chat.findViewById(R.id.chat_files).performClick();
        waitUntil(() -> list(chat, R.id.chat_file_list).getAdapter().getItemCount() == 2);
        // Ravi's row has no delete; bound to Asha's file, it has.
        RecyclerView files = list(chat, R.id.chat_file_list);
        // Row order is not assumed: ravis is whichever position shows plan.pdf.
        int ravis = withText(files.findViewHolderForAdapterPosition(0).itemView, "plan.pdf") != null ? 0 : 1;
        RecyclerView.ViewHolder row = files.findViewHolderForAdapterPosition(ravis);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.textDeleteFile).getVisibility());
        // 1 - ravis swaps 0 and 1, rebinding the same holder to asha's row.
        files.getAdapter().bindViewHolder(row, 1 - ravis);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.textDeleteFile).getVisibility());

        // Deleting the file's message, the cloud store refuses the expired token: it is refreshed.
        chat.findViewById(R.id.chat_files).performClick();
        waitUntil(() -> shown(chat) == 2);
        JioDriveAPI.refusedCode = "TEJDL4010";
        UploadManager.getInstance().isTokenExpired = true;
        // Position 1 is asha's upload, which is older than ravi's message at position 0.
        list(chat, R.id.chat_messages).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Waits until the message is gone and the refresh has cleared the expired flag.
        waitUntil(() -> conversation.messages.size() == 1 && !UploadManager.getInstance().isTokenExpired);
        JioDriveAPI.refusedCode = null;
    }
}
