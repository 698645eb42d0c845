/*
 * Covers the change-password screen as reached from the profile editor. Setup signs in and makes
 * async tasks run inline, so the work behind a click finishes before the assertions. It then opens
 * the editor and follows its update-password button to the started `ChangePasswordActivity`. Tests
 * fill the three fields through `fill`, press accept and check the request, the dialog message and
 * whether the screen finished.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.content.Intent;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.activity.user.ChangePasswordActivity;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.view.FormTextFieldView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.dalviza.melribex.profile.EditProfileTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: changing the password, reached from the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule public TestBackend backend = new TestBackend();
    private ChangePasswordActivity screen;

    @Before
    public void openFromTheEditor() {
        Social.logIn();
        // Async tasks run on the calling thread right away, so a save triggered by a click
        // completes within `Screens.settle`.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final Activity host = Screens.host();
        final EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(host, EditProfileActivity.class)).setup().get();
        editor.findViewById(R.id.updatePassword).performClick();
        // The password screen is the one the editor started, so it is reached the way a user would
        // reach it.
        screen = Screens.started(editor, ChangePasswordActivity.class);
    }

    @After
    public void signOut() {
        AuthApi.logout();
    }

    @Test
    public void matchingPasswordsAreSentAndTheScreenClosesWithSuccess() {
        backend.on("PUT /v2/users/self/password", TestBackend.ok("{}"));

        fill("old-secret", "new-secret", "new-secret");
        shadowOf(screen).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        // The form body sends the old password first, then the new one; the repeated entry is not
        // sent.
        assertEquals("oldPassword=old-secret&newPassword=new-secret",
                backend.last("PUT /v2/users/self/password").getBody().readUtf8());
        assertTrue(screen.isFinishing());
        // The editor gets RESULT_OK only on a successful change.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void newPasswordsThatDifferAreRefusedWithoutARequest() {
        // The two new entries differ only in the case of the last letter, so the comparison is
        // case-sensitive.
        fill("old-secret", "new-secret", "new-secreT");
        shadowOf(screen).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        // The mismatch is shown in a dialog before any request, which is why no PUT is recorded.
        assertEquals(screen.getString(R.string.fg_string_err_passwords_dont_match), message(Social.dialog()));
        assertNull(backend.last("PUT /v2/users/self/password"));
    }

    @Test
    public void aRejectedChangeShowsTheErrorAndKeepsTheScreen() {
        // A 400 with an error code makes the save fail; the screen must show its generic change
        // error and stay open.
        backend.on("PUT /v2/users/self/password", 400, TestBackend.error("INVALID_PASSWORD", "wrong password"));

        fill("wrong", "new-secret", "new-secret");
        shadowOf(screen).clickMenuItem(R.id.menu_item_accept);
        Screens.settle();

        assertEquals(screen.getString(R.string.fg_string_change_password_error), message(Social.dialog()));
        assertFalse(screen.isFinishing());
    }

    /**
     * The third argument fills the repeat field that is checked against the new password.
     */
    private void fill(String current, String fresh, String again) {
        ((FormTextFieldView) screen.findViewById(R.id.currentPassword)).editText.setText(current);
        ((FormTextFieldView) screen.findViewById(R.id.newPassword)).editText.setText(fresh);
        ((FormTextFieldView) screen.findViewById(R.id.newPasswordAgain)).editText.setText(again);
    }
}
