/*
 * Starts a logged-in main screen and watches what happens between its resume and the first idle of
 * the main looper. The bottom bar's plus button is disabled until the app-version request to the
 * test backend has an answer or fails. The rating prompt fragment appears on the fourth of five
 * starts only. resumeMain stops after resume so the state before the posted work runs can be
 * checked; each test then calls visible and idles the looper. The rating test turns off the A/B
 * switch that hides the prompt, which dropOverride clears after each test, and registers a store
 * app for the prompt's button.
 */
package com.dalviza.melribex.main;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TestBackend;
import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.util.ByteDanceABTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.dalviza.melribex.main.MainFixtures.launch;
import static com.dalviza.melribex.main.MainFixtures.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39: the prompts the main screen may show as it starts, and the "+" button that waits for them. */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {
    /**
     * The A/B variable whose override decides whether the rating prompt may show.
     */
    private static final String RATING_HIDDEN = ByteDanceABTest.ABTestVar.HIDE_RATING_DIALOG.name;

    @Rule public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() {
        MainFixtures.freshInstall(backend);
        // freshInstall logs out and clears preferences, so the login must come after it.
        logIn();
    }

    @After
    public void dropOverride() {
        // The override lives in a singleton, so without this it would carry into later tests.
        ByteDanceABTest.getInstance().clearOverrideData(RATING_HIDDEN);
    }

    /** Created and resumed, before the main looper runs what the start posted. */
    private static ActivityController<MainActivity> resumeMain() {
        // Stops before visible() and before idling, so the plus button can be seen disabled before
        // the startup work runs.
        return Robolectric.buildActivity(MainActivity.class, new MainActivity.Starter(launch()).intent)
                .create().start().postCreate(null).resume();
    }

    /**
     * Registers an activity for the market VIEW intent on this app's package, so the intent the
     * prompt's button sends resolves to a store.
     */
    private static void installStore() {
        final Application app = RuntimeEnvironment.getApplication();
        final ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
    }

    @Test
    public void plusButtonStaysDisabledUntilTheAppVersionCheckAnswers() {
        // The version check succeeds here; the next test leaves the route out.
        backend.on("GET /v2/devices/app-versions", TestBackend.ok(MainFixtures.APP_VERSIONS_JSON));

        final ActivityController<MainActivity> main = resumeMain();
        assertFalse(main.get().findViewById(R.id.bottombar_plus).isEnabled());

        main.visible();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("GET /v2/devices/app-versions"));
        assertTrue(main.get().findViewById(R.id.bottombar_plus).isEnabled());
    }

    @Test
    public void plusButtonComesBackWhenTheAppVersionCheckFails() {
        // No app-versions route is set, so the check fails, and the button must still come back.
        final ActivityController<MainActivity> main = resumeMain();
        assertFalse(main.get().findViewById(R.id.bottombar_plus).isEnabled());

        main.visible();
        ShadowLooper.idleMainLooper();

        assertNotNull(backend.last("GET /v2/devices/app-versions"));
        assertTrue(main.get().findViewById(R.id.bottombar_plus).isEnabled());
    }

    @Test
    public void ratingPromptComesOnceOnTheFourthStartAndLeadsToTheStore() {
        backend.on("GET /v2/devices/app-versions", TestBackend.ok(MainFixtures.APP_VERSIONS_JSON));
        // false turns the hiding off, so the prompt is allowed to show.
        ByteDanceABTest.getInstance().overrideData(RATING_HIDDEN, false);
        installStore();

        // Each pass builds a new main screen on the same preferences, so starts are counted across
        // passes: no prompt on starts 1 to 3, the prompt on start 4, and none again on start 5
        // after it has been shown.
        for (int start = 1; start <= 5; start++) {
            final MainActivity main = resumeMain().visible().get();
            ShadowLooper.idleMainLooper();
            final RatingPromptDialog prompt =
                    (RatingPromptDialog) main.getSupportFragmentManager().findFragmentByTag("ratingPromptDialog");
            if (start != 4) {
                assertNull("prompt on start " + start, prompt);
                continue;
            }
            assertNotNull("no prompt on start 4", prompt);
            final AlertDialog dialog = (AlertDialog) prompt.getDialog();
            assertEquals(main.getString(R.string.fg_string_rating_prompt_description),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The positive button sends the user to this app's page in the store.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            final Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        }
    }
}
