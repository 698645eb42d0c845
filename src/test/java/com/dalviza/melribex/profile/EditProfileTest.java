/*
 * Tests the profile editor: saving fields, validation, username conflicts, going private, email
 * confirmation, unsaved changes and the avatar picker. Each test signs in, makes async tasks run
 * inline and stubs a default reply for the profile update; the first test stubs that route again
 * with a changed name. `openEditor` builds the editor and settles so its fields hold the signed-in
 * user's values. `field` reaches the text box inside a form field, and `message` reads a dialog's
 * message text; the password test also uses `message`. Username, email and privacy changes each go
 * to their own route, so tests check which of those routes received a request.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.ProfilePhotoActivity;
import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.view.FormTextFieldView;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: editing the profile, the email and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Rule public TestBackend backend = new TestBackend();
    private Activity host;

    @Before
    public void signIn() {
        Social.logIn();
        host = Screens.host();
        // Async tasks run on the calling thread, so each save finishes within the settle that
        // follows the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Default reply: the unchanged current user, so a save that needs no other route still
        // succeeds.
        backend.on("PUT /v2/users/self", TestBackend.ok(Social.envelope(Social.me())));
    }

    @After
    public void signOut() {
        AuthApi.logout();
    }

    @Test
    public void savingEditsSendsThemUpdatesTheUserAndClosesTheEditor() {
        // The reply carries the new name, so the stored user can be checked after the save.
        backend.on("PUT /v2/users/self", TestBackend.ok(Social.envelope(Social.me().replace("Ann Able", "Ann B. Able"))));
        final EditProfileActivity editor = openEditor();
        assertEquals("Ann Able", field(editor, R.id.fullName).getText().toString());
        assertEquals("ann@example.com", field(editor, R.id.emailAddress).getText().toString());

        field(editor, R.id.fullName).setText("Ann B. Able");
        field(editor, R.id.bio).setText("Makes videos");
        shadowOf(editor).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        final String body = backend.last("PUT /v2/users/self").getBody().readUtf8();
        // Unchanged fields such as gender are sent along with the edited name and bio in the JSON
        // body.
        assertTrue(body, body.contains("\"name\":\"Ann B. Able\"") && body.contains("\"bio\":\"Makes videos\"")
                && body.contains("\"gender\":\"female\""));
        // With username, email and privacy unchanged, none of their routes is called.
        assertNull(backend.last("PUT /v2/users/self/username"));
        assertNull(backend.last("PUT /v2/users/self/email"));
        assertNull(backend.last("PUT /v2/users/self/privacy"));
        // The signed-in user is updated from the server's reply.
        assertEquals("Ann B. Able", AuthApi.getCurrentUser().getName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWithoutARequest() {
        final EditProfileActivity editor = openEditor();

        // An empty username is rejected locally with a toast, so no update request goes out.
        field(editor, R.id.username).setText("");
        shadowOf(editor).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        assertEquals(editor.getString(R.string.fg_String_required_field_missing), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("PUT /v2/users/self"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aTakenUsernameIsReportedAndTheEditorStaysOpen() {
        // A 409 with a name-exists code is the server's answer for a taken username.
        backend.on("PUT /v2/users/self/username", 409, TestBackend.error("SCREEN_NAME_EXISTS", "taken"));
        final EditProfileActivity editor = openEditor();

        field(editor, R.id.username).setText("bea");
        shadowOf(editor).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        // The username goes to its own route as a form body, ahead of the general update.
        assertEquals("username=bea", backend.last("PUT /v2/users/self/username").getBody().readUtf8());
        assertEquals(editor.getString(R.string.fg_string_username_taken), message(Social.dialog()));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void goingPrivateWithFollowersOffersToRemoveThem() {
        // The privacy reply marks the user PRIVATE, which leads to the offer to remove followers.
        backend.on("PUT /v2/users/self/privacy", TestBackend.ok(Social.envelope(Social.me().replace("PUBLIC", "PRIVATE"))));
        final EditProfileActivity editor = openEditor();

        ((Switch) editor.findViewById(R.id.privateProfileSwitch)).setChecked(true);
        shadowOf(editor).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        assertTrue(backend.last("PUT /v2/users/self/privacy").getBody().readUtf8().contains("PRIVATE"));
        final AlertDialog dialog = (AlertDialog) Social.dialog();
        assertEquals(editor.getString(R.string.fg_string_remove_existing_followers), message(dialog));
        // Accepting opens the follower list with the configuration extra that the test pins to 2,
        // and closes the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        final Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FollowerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("com.dalviza.melribex.extra.CONFIGURATION", -1));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void confirmingAChangedEmailSavesItThenSendsTheConfirmation() {
        // The stored user is made unconfirmed before the editor opens, so its confirm control
        // sends a confirmation.
        AuthApi.updateUser(Social.user(Social.me().replace("\"emailConfirmed\":true", "\"emailConfirmed\":false")));
        backend.on("PUT /v2/users/self/email", TestBackend.ok(Social.envelope(Social.me())));
        backend.on("POST /v2/users/self/confirm-email", TestBackend.ok("{}"));
        final EditProfileActivity editor = openEditor();

        field(editor, R.id.emailAddress).setText("ann@new.example");
        editor.findViewById(R.id.emailConfirmed).performClick();
        Screens.settle();

        // The new email is saved first, passed as the email query parameter; the confirmation
        // request follows it.
        assertEquals("ann@new.example", Screens.query(backend.last("PUT /v2/users/self/email"), "email"));
        assertNotNull(backend.last("POST /v2/users/self/confirm-email"));
        assertEquals(editor.getString(R.string.fg_string_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWithUnsavedChangesAsksWhetherToSave() {
        final EditProfileActivity editor = openEditor();

        field(editor, R.id.bio).setText("Makes videos");
        // Back with an edited bio asks whether to save, instead of finishing straight away.
        editor.onBackPressed();
        final AlertDialog dialog = (AlertDialog) Social.dialog();
        assertEquals(editor.getString(R.string.fg_string_save_or_discard), message(dialog));
        // The negative button discards the edits: the editor closes and sends no update.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();

        assertTrue(editor.isFinishing());
        assertNull(backend.last("PUT /v2/users/self"));
    }

    @Test
    public void removingTheAvatarInThePickerDeletesItOnSave() {
        backend.on("DELETE /v2/users/self/avatar", TestBackend.ok(Social.envelope(Social.me())));
        final EditProfileActivity editor = openEditor();

        editor.findViewById(R.id.avatar).performClick();
        final Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(ProfilePhotoActivity.class.getName(), picker.getComponent().getClassName());
        // Result code 100 with no data is what this test feeds back from the picker; the following
        // save then deletes the avatar.
        shadowOf(editor).receiveResult(picker, 100, null);
        shadowOf(editor).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        assertNotNull(backend.last("DELETE /v2/users/self/avatar"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void answeringNoToDeleteKeepsTheChosenPhoto() throws Exception {
        final EditProfileActivity editor = openEditor();
        editor.findViewById(R.id.avatar).performClick();
        final ProfilePhotoActivity photo = Robolectric.buildActivity(ProfilePhotoActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // A fake gallery is registered so the pick intent resolves and the library button can
        // start it.
        final ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(photo.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        final File chosen = new File(photo.getCacheDir(), "chosen.jpg");
        // A small file stands in for the picked image so its uri points at an existing file.
        Files.write(chosen.toPath(), new byte[] {1, 2, 3});
        final Uri cropped = Uri.fromFile(new File(photo.getCacheDir(), "cropped.jpg"));

        photo.findViewById(R.id.choose_from_library_button).performClick();
        // The first result answers the pick and the second answers the crop; the test uses the
        // cropped uri from here on.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(cropped));
        photo.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) Social.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(photo).clickMenuItem(R.id.menu_item_done);

        assertNotNull("Done returns no photo", shadowOf(photo).getResultIntent());
        assertEquals(cropped, shadowOf(photo).getResultIntent().getData());
    }

    @Test
    public void textTypedBeforePickingAPhotoIsKept() {
        final EditProfileActivity editor = openEditor();

        field(editor, R.id.bio).setText("Makes videos");
        editor.findViewById(R.id.avatar).performClick();
        // Returning from the picker must not reset fields edited before it opened.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), 100, null);

        assertEquals("Makes videos", field(editor, R.id.bio).getText().toString());
    }

    private EditProfileActivity openEditor() {
        final EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(host, EditProfileActivity.class)).setup().get();
        // Settles so the fields show the signed-in user's values before a test reads or edits
        // them.
        Screens.settle();
        return editor;
    }

    private static TextView field(Activity activity, int id) {
        // Form fields wrap an edit text; the tests read and set that inner view.
        return ((FormTextFieldView) activity.findViewById(id)).editText;
    }

    static String message(android.app.Dialog dialog) {
        // Reads the standard message view, so it works for any dialog that uses the platform
        // message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
