package com.dalviza.melribex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LandingActivity;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.util.Prefs;

/**
 * The launcher. It shows nothing of its own: a signed-in user goes to the main screen, anybody
 * else to the landing (sign-in) screen, and a melribex:// link it was opened with goes to the
 * deep-link routes first. A link that needs a signed-in user is kept until the sign-in and the
 * landing screen is shown.
 */
public class FirstLaunchActivity extends Activity {

    /**
     * Boolean extra: the session ended because the server refused it, so the landing screen tells
     * the user.
     */
    public static final String FORCED_LOGOUT_EXTRA = "com.dalviza.melribex.extra.FORCED_LOGOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final boolean forcedLogout = intent != null && intent.getBooleanExtra(FORCED_LOGOUT_EXTRA, false);
        final Uri link = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;

        boolean shown = false;
        if (link != null) {
            final DeepLinkManager manager = DeepLinkManager.getInstance();
            final boolean needsLandingLogin = manager.findHandler(link) instanceof LandingLoginLinkHandler;
            final boolean handled = manager.handleUri(this, link);
            // A link kept for after the sign-in has shown nothing yet.
            final boolean deferred = link.toString().equals(
                    Prefs.getPendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name()));
            shown = handled && !deferred && !(needsLandingLogin && !AuthApi.isLoggedIn());
        }

        if (!shown) {
            if (AuthApi.isLoggedIn()) {
                new MainActivity.Starter(this).start();
            } else {
                LandingActivity.start(this, forcedLogout);
            }
        }
        finish();
    }
}
