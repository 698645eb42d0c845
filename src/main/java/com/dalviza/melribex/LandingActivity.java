/*
 * Gate screen that offers account creation or sign-in over a looping background video. onCreate
 * inflates the layout and records a prompt-seen event once per creation. onResume, on each return
 * to the screen, hides the system and action bars, binds the views, sets up the login buttons and
 * starts the video. The click handlers open the email registration or login screens, and showError
 * reports failures as a toast inside the bound container.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.activity.registration.RegisterViaEmailActivity;
import com.dalviza.melribex.metrics.events.registration.RegistrationFlowEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.util.Toasts;

public class LandingActivity extends BaseLoginActivity {

    @Bind(R.id.landing_video)       VideoAssetView landingVideo;
    @Bind(R.id.container)           ViewGroup container;
    @Bind(R.id.create_account)      Button createAccount;
    @Bind(R.id.fb_login_account)    TextView loginWithFB;
    @Bind(R.id.google_login_account)TextView loginWithGoogle;
    @Bind(R.id.sign_in)             TextView signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        RegistrationFlowEvent event = new RegistrationFlowEvent("Registration Prompt Seen");
        event.properties.put("Registration Prompt", "Gate Screen");
        event.trackEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Binding happens here rather than in onCreate, so the bound fields stay null until the
        // first onResume and anything that touches them earlier would fail.
        ButterKnife.bind(this);

        setupLoginButtons();
        // The video is set and started on every resume, so each return reloads the asset and
        // starts playback again.
        landingVideo.setVideo("asset:///onboard.mp4", 406, 720);
        landingVideo.player.mediaPlayer.start();
        // Loop the video.
        landingVideo.setListener(new AbstractVideoListener() {
            @Override
            public final void onVideoEnded(VideoAssetView asset) {
                // Rewind the video to the beginning.
                landingVideo.player.mediaPlayer.seekTo(0);
                landingVideo.player.mediaPlayer.start();
            }
        });
    }

    @OnClick(R.id.create_account)
    protected void onCreateAccountClicked() {
        RegisterViaEmailActivity.start(this);
    }

    @OnClick(R.id.sign_in)
    protected void onHaveAccountClicked() {
        LoginActivity.start(this);
    }

    @Override
    protected final void showError(int messageId) {
        Toasts toasts = Toasts.make(messageId);
        toasts.duration = 1;
        toasts.parent = container;
        toasts.backgroundColor = R.color.fg_color_yellow;
        toasts.textColor = R.color.fg_color_almost_black;
        toasts.show();
    }

    public static void start(Context context) {
        Intent startIntent = new Intent(context, LandingActivity.class);
        // REORDER_TO_FRONT brings an existing LandingActivity in the task to the front instead of
        // stacking a second copy on top.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(startIntent);
    }
}
