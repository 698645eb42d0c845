/*
 * Uses Robolectric to check that the app has a single launcher activity, FirstLaunchActivity, and
 * that it starts LandingActivity and finishes. It then checks that the landing screen shows the
 * Google and sign-in buttons with their expected string labels.
 */
package com.dalviza.melribex;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.dalviza.melribex.login.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh (logged-out) user who opens the app from the launcher gets the landing screen with its
 * sign-in controls.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @Test
    public void launcherTakesFreshUserToSignIn() {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MelribexApplication);

        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        final List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity may answer the launcher intent.
        assertEquals(1, launchers.size());
        assertEquals(FirstLaunchActivity.class.getName(), launchers.get(0).activityInfo.name);
        // Targets the resolved class so the activity is built from the same intent the launcher
        // would send.
        launcher.setClassName(app, launchers.get(0).activityInfo.name);

        final FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class, launcher).setup().get();
        // Reads the intent the activity started during setup instead of running it.
        final Intent next = shadowOf(first).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        final View google = landing.findViewById(R.id.google_login_account);
        final View signIn = landing.findViewById(R.id.sign_in);
        // isShown also requires every ancestor to be visible, so a hidden container fails here.
        assertTrue(google.isShown());
        assertTrue(signIn.isShown());
        assertEquals(app.getString(R.string.fg_string_continue_with_google), ((TextView) google).getText().toString());
        assertEquals(app.getString(R.string.fg_string_sign_in), ((TextView) signIn).getText().toString());
    }
}
