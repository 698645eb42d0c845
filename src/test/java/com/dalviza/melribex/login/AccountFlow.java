package com.dalviza.melribex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.AuthApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account tests share: a logged-out start, following one screen to the next as Android
 * would start it, and reading the dialog on top.
 */
final class AccountFlow {
    static final String USER_JSON = "{\"id\":\"1001\",\"username\":\"ann\",\"name\":\"Ann Example\",\"email\":\"ann@example.org\"}";

    private AccountFlow() {
    }

    /**
     * Logged out, with the legacy HTTP commands (run by AsyncTask) done inline. Prefs holds the
     * preferences of the first test's application for the whole JVM, so an earlier test's session
     * is dropped here through the app's own logout.
     */
    static void loggedOut() {
        AuthApi.logout();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The screen the activity started last, created and resumed; fails if it is another one. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        final Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * The screen that comes back to the front when the top of the task (the last one, which has
     * called finishAffinity) closes, as Android finishes it: the screens below it of its task
     * affinity (read from the manifest) are finished, down to the first of another affinity; null
     * when none is left. Robolectric itself finishes only the calling screen.
     */
    static Activity afterFinishAffinity(Activity... task) {
        final Activity top = task[task.length - 1];
        assertTrue(top.getClass().getSimpleName() + " has not finished", top.isFinishing());
        for (int i = task.length - 2; i >= 0; i--) {
            if (!affinity(task[i]).equals(affinity(top))) {
                return task[i];
            }
            task[i].finish();
        }
        return null;
    }

    private static String affinity(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).taskAffinity;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String dialogMessage() {
        ShadowLooper.idleMainLooper();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the text; the screen handles it (e.g. its check while typing) before the next tap. */
    static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the step's Next control, which shows the user a word to tap. */
    static void next(Activity registrationStep) {
        final View next = registrationStep.findViewById(R.id.registration_next);
        assertTrue("Next shows no word", next.isShown() && next instanceof TextView
                && ((TextView) next).getText().length() > 0);
        click(registrationStep, R.id.registration_next);
    }
}
