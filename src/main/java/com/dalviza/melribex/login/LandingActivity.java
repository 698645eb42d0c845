/*
 * Shows the landing screen with a looping onboarding video and two ways into login or
 * registration. onCreate binds the views, wires both buttons, and listens to a LoginHelper's auth
 * responses until the activity is destroyed. Each onResume leaves if the user is already logged
 * in, hides the system and action bars, and shows a dialog when launched after a forced logout. It
 * also cancels login reminders and restarts the video, and onPause schedules the reminders again.
 * start() launches the screen and passes the forced-logout flag.
 */
package com.dalviza.melribex.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Function;
import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.VideoAssetView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LandingActivity extends RxBaseActivity {

    @Bind(R.id.google_login_account)    View googlePlusSignInButton;
    @Bind(R.id.sign_in)                 View signInButton;
    @Bind(R.id.container)               View container;
    @Bind(R.id.landing_video)           VideoAssetView landingVideo;

    /**
     * Guards the looping listener so it is added once, since onResume runs on every return to the
     * screen.
     */
    private boolean loopListenerAdded;

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        final LoginHelper helper = new LoginHelper(this, false, LoginLocationType.LANDING);
        // The subscription ends at DESTROY and is delivered on the main thread. A returning user
        // is sent to MainActivity, while a new user is not, and the landing screen finishes in
        // both cases.
        helper.authResponses.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserApi.AuthResponse>() {
            @Override
            public void call(UserApi.AuthResponse authResponse) {
                if (!authResponse.newUser) {
                    new MainActivity.Starter(LandingActivity.this).start();
                }
                LandingActivity.this.finish();
            }
        });

        new RegistrationPromptSeenEvent().setRegistrationPrompt("Gate Screen").send();

        if (googlePlusSignInButton != null) {
            googlePlusSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Google login runs only when Play Services were found; otherwise the button
                    // falls back to the same registration screen as sign in.
                    if (GooglePlusHelper.playServicesAvailable) {
                        helper.startGoogleLogin();
                    } else {
                        RegistrationDelegateActivity.start(LandingActivity.this, LoginLocationType.LANDING);
                    }
                }
            });
        }
        if (signInButton != null) {
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegistrationDelegateActivity.start(LandingActivity.this, LoginLocationType.LANDING);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return early, so the rest of onResume still runs on a screen that is
        // closing.
        if (AuthApi.isLoggedIn()) {
            finish();
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // The intent can be null once the dialog's OK handler clears it, so Optional turns a
        // missing intent into false and the dialog does not reappear.
        final boolean sessionExpired = Optional.ofNullable(getIntent()).map(new Function<Intent, Boolean>() {
            @Override
            public Boolean apply(Intent intent) {
                return intent.getBooleanExtra(FirstLaunchActivity.FORCED_LOGOUT_EXTRA, false);
            }
        }).orElse(false);

        if (sessionExpired) {
            // Not cancelable, so only the OK button closes it and clears the intent.
            new AlertDialog.Builder(this).setMessage(R.string.fg_string_oppenheimer_bug_message).setCancelable(false).setPositiveButton(
                    R.string.fg_string_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setIntent(null); // Clear the intent so the dialog is not shown again.
                        }
                    }).show();
            MetricsClient.logEvent("Session Expired Seen", new HashMap<String, Object>());
        }

        // Reminders are cancelled while this screen is visible and started again in onPause.
        LoginReminderService.cancelReminders(getApplicationContext());

        landingVideo.setVideo("asset:///onboard.mp4", 406, 720);
        landingVideo.player.playerControl.start();
        if (!loopListenerAdded) {
            loopListenerAdded = true;
            // When playback ends, seeking to 0 and starting again makes the onboarding video loop.
            landingVideo.addVideoListener(new AbstractVideoListener() {
                @Override
                public final void onVideoEnded(final VideoAssetView view) {
                    landingVideo.player.playerControl.seekTo(0);
                    landingVideo.player.playerControl.start();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoginReminderService.start(getApplicationContext());
    }

    public static void start(Context context, boolean forcedLogout) {
        final Intent intent = new Intent(context, LandingActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this activity to the front instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(FirstLaunchActivity.FORCED_LOGOUT_EXTRA, forcedLogout);
        Activities.startActivity(context, intent);
    }
}
