/*
 * Signs a fresh server user in before each test, opens the profile editor from the dashboard's
 * Settings tab and exercises its rows by index. Row 0 is the photo, 1 the display name, 2 the
 * password and 3 the department. Each test checks the outcome in two places: the server's User
 * fields show what reached the backend, and UserPreferences shows what was cached locally. Further
 * tests cover blocked and corporate accounts, denied permissions and sign-out, which must also
 * close the socket.
 */
package org.galsavik.meet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;
import com.yalantis.ucrop.UCropActivity;

import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.dashboard.view.activity.ChangePasswordActivity;
import org.galsavik.meet.dashboard.view.activity.EditDisplayNameActivity;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.dashboard.view.activity.NewEditProfileActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Collections;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTest {
    /**
     * The server-side record for the signed-in user; assertions read its fields to see what the
     * app actually sent.
     */
    private BackendServer.User asha;

    @Before
    public void signInAsha() {
        // This phone number is also what openProfile waits for and what blockedNumbers is matched
        // against.
        asha = server.addUser("Asha", "asha@example.com", "9876543210");
        signIn(asha);
    }

    /** The profile as the dashboard's Settings tab opens it, once the dashboard has loaded the profile. */
    private NewEditProfileActivity openProfile() {
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // A non-empty stored phone marks the dashboard's profile load as finished; tests that need
        // a fresh load clear "phone" before calling this again.
        waitUntil(() -> !UserPreferences.sharedPreferences.getString("phone", "").isEmpty());
        dashboard.findViewById(R.id.settings_profile).performClick();
        NewEditProfileActivity profile = Robolectric.buildActivity(NewEditProfileActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((RecyclerView) profile.findViewById(R.id.aboutRecyclerView)).measure(0, 0);
        return profile;
    }

    private static void tapRow(NewEditProfileActivity profile, int index) {
        // Calls the row handler directly rather than clicking a child view; idling then runs
        // whatever the handler posted to the main looper.
        profile.onRowClicked(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the actual class name when the row launched some other screen, before any
        // attempt to build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void saveName(EditDisplayNameActivity activity, String first, String last) {
        ((EditText) activity.findViewById(R.id.edit_firstname)).setText(first);
        ((EditText) activity.findViewById(R.id.edit_lastname)).setText(last);
        activity.findViewById(R.id.save_button).performClick();
    }

    @Test
    public void displayNameIsSavedThroughTheBackend() {
        NewEditProfileActivity profile = openProfile();
        tapRow(profile, 1);
        EditDisplayNameActivity edit = next(profile, EditDisplayNameActivity.class);
        // The editor is prefilled with the first name the server holds.
        assertEquals("Asha", ((EditText) edit.findViewById(R.id.edit_firstname)).getText().toString());
        saveName(edit, "Asha", "Rao Kumar");
        // The server and the local preferences are checked only after the editor finishes, once
        // the save has gone through.
        waitUntil(edit::isFinishing);
        assertEquals("Rao Kumar", asha.lname);
        assertEquals("Rao Kumar", new UserPreferences(edit).getLastName());
    }

    @Test
    public void displayNameRules() {
        EditDisplayNameActivity edit = next(openProfileAt(1), EditDisplayNameActivity.class);
        EditText first = edit.findViewById(R.id.edit_firstname);
        EditText last = edit.findViewById(R.id.edit_lastname);
        saveName(edit, "A", "Rao");
        // One letter breaks the length rule, the space in "Asha Devi" and the hyphen in
        // "Rao-Kumar" break the character rules, and each error is set on the field at fault.
        assertEquals(edit.getString(R.string.name_length_error), first.getError().toString());
        saveName(edit, "Asha Devi", "Rao");
        assertEquals(edit.getString(R.string.error_first_name_characters), first.getError().toString());
        saveName(edit, "Asha", "R");
        assertEquals(edit.getString(R.string.name_length_error), last.getError().toString());
        saveName(edit, "Asha", "Rao-Kumar");
        assertEquals(edit.getString(R.string.error_last_name_characters), last.getError().toString());
        // Typing 51 characters leaves 50 in the field plus a toast, so first-name input is capped
        // at 50.
        first.setText("A".repeat(51));
        assertEquals(50, first.getText().length());
        assertEquals(edit.getString(R.string.exceeded_50_limit_first_name), ShadowToast.getTextOfLatestToast());
        // None of the rejected saves reached the server, so the last name is still the empty one
        // the user was created with.
        assertEquals("", asha.lname);

        // Offline, even a valid name is refused: the editor stays open and the server is never
        // contacted.
        shadowOf((android.net.ConnectivityManager) edit.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        saveName(edit, "Asha", "Rao");
        assertFalse(edit.isFinishing());
        assertEquals("", asha.lname);
    }

    private NewEditProfileActivity openProfileAt(int row) {
        NewEditProfileActivity profile = openProfile();
        tapRow(profile, row);
        return profile;
    }

    @Test
    public void blockedNumberAndCorporateAccountCannotChangeTheName() {
        // Blocking the number before the editor opens makes it open with both name fields
        // disabled.
        server.blockedNumbers.add("9876543210");
        EditDisplayNameActivity edit = next(openProfileAt(1), EditDisplayNameActivity.class);
        assertFalse(edit.findViewById(R.id.edit_firstname).isEnabled());
        assertFalse(edit.findViewById(R.id.edit_lastname).isEnabled());

        asha.corporate = true;
        // Clearing "phone" makes openProfile wait for a fresh profile load, so the corporate flag
        // just set on the server is picked up.
        UserPreferences.editor.putString("phone", "").commit();
        NewEditProfileActivity profile = openProfileAt(1);
        // For a corporate account the name row starts nothing and explains why in a dialog
        // instead.
        assertNull(shadowOf(profile).getNextStartedActivity());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.display_name_cannot_be_edited_in_corporate_ID),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void passwordIsChangedOnceTheFieldsAgree() {
        asha.password = "OldSecret1";
        ChangePasswordActivity change = next(openProfileAt(2), ChangePasswordActivity.class);
        EditText old = change.findViewById(R.id.oldPwdEditText);
        EditText fresh = change.findViewById(R.id.newPwdEditText);
        EditText confirm = change.findViewById(R.id.confirmPwdEditText);
        View save = change.findViewById(R.id.submit);
        old.setText("wrong");
        fresh.setText("short1");
        // "short1" breaks the password rule; then "NewSecret3" differs from "NewSecret2", and save
        // stays disabled until the new and confirm fields agree.
        assertEquals(change.getString(R.string.password_rule), fresh.getError().toString());
        fresh.setText("NewSecret2");
        confirm.setText("NewSecret3");
        assertEquals(change.getString(R.string.passwords_do_not_match), confirm.getError().toString());
        assertFalse(save.isEnabled());
        confirm.setText("NewSecret2");
        assertTrue(save.isEnabled());

        save.performClick();
        // A wrong current password is rejected only by the server, so the first save ends in an
        // error toast and the screen stays open.
        waitUntil(() -> "The current password is not correct".equals(ShadowToast.getTextOfLatestToast()));
        old.setText("OldSecret1");
        save.performClick();
        waitUntil(change::isFinishing);
        assertEquals("NewSecret2", asha.password);

        // The toggle is called directly with its button view; it switches the new-password field
        // from masked to plain text.
        change.showHideChangPass(change.findViewById(R.id.showChangePassBtn));
        assertEquals(HideReturnsTransformationMethod.getInstance(), fresh.getTransformationMethod());
    }

    @Test
    public void departmentIsSavedAndShownInItsRow() {
        NewEditProfileActivity profile = openProfileAt(3);
        // Tapping row 3 adds an editing fragment; running pending transactions makes its input
        // field exist.
        profile.getSupportFragmentManager().executePendingTransactions();
        ((EditText) profile.findViewById(R.id.profile_value)).setText("Finance");
        profile.findViewById(R.id.profile_save).performClick();
        // Hiding the fragment container marks the save as complete.
        waitUntil(() -> profile.findViewById(R.id.frag_container).getVisibility() == View.GONE);
        assertEquals("Finance", asha.details.get("Department").getAsString());
        assertEquals("Finance", UserPreferences.sharedPreferences.getString("profile_Department", ""));
        // A new sign-in shows what the backend's profile holds.
        asha.profilePic = new byte[]{1};
        // Setting a photo on the server and dropping the cached department and phone forces the
        // next openProfile to reload from the server; row 0 should then show photo_set and row 3
        // the department.
        UserPreferences.editor.remove("profile_Department").remove("phone").commit();
        RecyclerView rows = openProfile().findViewById(R.id.aboutRecyclerView);
        // A layout pass with a fixed size attaches the first rows, so getChildAt can read them by
        // position.
        rows.layout(0, 0, 1000, 3000);
        assertEquals(profile.getString(R.string.photo_set), ((TextView) rows.getChildAt(0).findViewById(R.id.row_value)).getText().toString());
        assertEquals("Finance", ((TextView) rows.getChildAt(3).findViewById(R.id.row_value)).getText().toString());
    }

    @Test
    public void photoFromTheCameraIsCroppedUploadedAndRemoved() throws Exception {
        // With these permissions already granted, the photo options go straight to the camera
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewEditProfileActivity profile = openProfileAt(0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no photo set yet, the remove option is hidden.
        assertEquals(View.GONE, options.findViewById(R.id.option_remove_photo).getVisibility());
        options.findViewById(R.id.option_take_photo).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 40 by 20 PNG to the URI the app passed as EXTRA_OUTPUT, doing the camera's
        // part.
        try (OutputStream out = profile.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A RESULT_OK capture makes the profile hand the file to uCrop, and the next started
        // activity is that crop request.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivity();
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup();
        // The cropper's own result code and intent are fed back unchanged, as if the user accepted
        // the crop.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        waitUntil(() -> asha.profilePic != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(asha.profilePic, 0, asha.profilePic.length);
        // The 40 by 20 capture arrives as 20 by 20, so the crop is square at the shorter side.
        assertEquals(20, uploaded.getWidth());
        assertEquals(20, uploaded.getHeight());
        // The local picture flag is set only after the upload, hence a separate wait.
        waitUntil(() -> new UserPreferences(profile).hasProfilePicture());

        // Tapping row 0 again now shows the remove option; confirming it must clear the picture
        // both on the server and locally.
        tapRow(profile, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.option_remove_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> asha.profilePic == null && !new UserPreferences(profile).hasProfilePicture());
    }

    @Test
    public void deniedPermissionsPointToTheAppSettings() {
        NewEditProfileActivity profile = openProfileAt(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.option_choose_photo).performClick();
        // Choosing a photo without granted permissions first requests them.
        assertNotNull(shadowOf(profile).getLastRequestedPermission());
        // Request code 200 with three denials; the names array holds only nulls, so the test
        // relies on the results alone.
        profile.onRequestPermissionsResult(200, new String[3], new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.allow_permissions), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signOutAfterConfirmation() {
        NewEditProfileActivity profile = openProfile();
        // Waiting for the connection first means the final assertion shows that sign-out
        // disconnected the socket.
        waitUntil(() -> SocketManager.getInstance().isConnected());
        profile.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the sign-out work posted by the confirmation before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intro = shadowOf(profile).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertFalse(new UserPreferences(profile).isLoggedIn());
        assertFalse(SocketManager.getInstance().isConnected());
    }
}
