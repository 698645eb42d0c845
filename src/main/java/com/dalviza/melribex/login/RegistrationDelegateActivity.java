/*
 * Sits between a caller and the login or registration screens. On first creation it opens one of
 * them. When the user returns to it, it opens a follow-up screen chosen by the location type, but
 * only if the user is now logged in, and then it finishes. The finishOnResume flag records whether
 * that hand-off has already happened. The flag is saved with the other values, so a re-created
 * instance does not open the screen a second time.
 */
package com.dalviza.melribex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.registration.RegistrationRealNameActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;

/**
 * Delegates the launch to the LoginActivity or the RegistrationRealNameActivity
 */
public class RegistrationDelegateActivity extends RxBaseActivity {

    private static final String EXTRA_LAUNCH_REGISTRATION = ActivityConstants.extraName("LAUNCH_REGISTRATION");
    private static final String EXTRA_FINISH_ON_RESUME = ActivityConstants.extraName("FINISH_ON_RESUME");


    private boolean launchRegistration;
    private boolean finishOnResume;
    private LoginLocationType locationType;
    private String extra;

    /**
     * Short form that opens the login screen with no extra and request code -1.
     */
    public static void start(Activity creator, @NonNull LoginLocationType locationType) {
        start(creator, locationType, false, null, -1);
    }

    public static void start(Activity creator, @NonNull LoginLocationType locationType, boolean launchRegistrationActivity, @Nullable String extra, int requestCode) {
        Intent i = new Intent(creator, RegistrationDelegateActivity.class);
        i.putExtra(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, locationType);
        i.putExtra(EXTRA_LAUNCH_REGISTRATION, launchRegistrationActivity);
        i.putExtra(ActivityConstants.EXTRA_LOGIN_LOCATION_EXTRA, extra);
        Activities.startActivityForResult(creator, i, requestCode);
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        // The keys written in onSaveInstanceState match the intent's keys, so the same reads below
        // work for saved state and for a fresh launch.
        final Bundle extras = Bundles.getActivityExtras(this, state);
        launchRegistration = Bundles.getBoolean(extras, EXTRA_LAUNCH_REGISTRATION, false);
        // A missing type falls back to MAIN, which the switch in onResume ignores.
        locationType = Bundles.getEnum(extras, ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, LoginLocationType.MAIN);
        finishOnResume = Bundles.getBoolean(extras, EXTRA_FINISH_ON_RESUME, false);
        extra = Bundles.getString(extras, ActivityConstants.EXTRA_LOGIN_LOCATION_EXTRA, null);
        // Skipped once the hand-off has happened, so a re-created instance does not open the login
        // or registration screen again.
        if (!finishOnResume) {
            if (launchRegistration) {
                RegistrationRealNameActivity.start((Context) this);
            } else {
                LoginActivity.startWithLocation(this, locationType);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; only a logged-in user gets a follow-up screen, chosen by where
        // the login started.
        if (AuthApi.isLoggedIn()) {
            switch (locationType) {
                case LANDING:
                    new MainActivity.Starter(this).start();
                    break;
                case MAIN_TO_CREATION:
                    {
                        CreationFlowHelper helper = new CreationFlowHelper(this);
                        helper.finishOnLaunch = false;
                        helper.withSlideInAnimation()
                                .setEntryPoint(MelribexStartedEvent.EntryPoint.TabBar)
                                .launch();
                        break;
                    }

                case MAIN_TO_INBOX:
                    DirectMessageInboxActivity.start((Context) this);
                    break;
                // These types expect a URI string in extra; with no extra nothing opens, and
                // otherwise PrefabActivity starts with the parsed URI.
                case HASHTAG:
                case TRACK_FEED:
                case STICKER_FEED:
                    Optional.ofNullable(extra)
                            .ifPresent(s -> PrefabActivity.start(this, Uri.parse(s)));
                    break;
                default:
                    break;
            }
        }
        // From the second resume on, the flag is already true, so the activity closes. A
        // re-created instance that saved true closes on its first resume.
        if (finishOnResume) {
            finish();
        }
        // Finish on the next resume, after returning from the launched screen
        finishOnResume = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving finishOnResume lets a re-created instance skip the relaunch in onCreate and close
        // on its next resume.
        outState.putSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, locationType);
        outState.putBoolean(EXTRA_LAUNCH_REGISTRATION, launchRegistration);
        outState.putBoolean(EXTRA_FINISH_ON_RESUME, finishOnResume);
        outState.putString(ActivityConstants.EXTRA_LOGIN_LOCATION_EXTRA, extra);
    }
}
