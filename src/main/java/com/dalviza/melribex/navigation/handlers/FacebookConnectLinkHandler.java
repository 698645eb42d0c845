/*
 * For a logged-in user, opens the main screen on the Home tab with the boolean extra
 * EXTRA_FACEBOOK_CONNECT set to true. Logged-out users get CALLBACK_AFTER_LOGIN.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

public class FacebookConnectLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            uri.getPathSegments();
            MainActivity.Starter starter = new MainActivity.Starter(context).withTab(Tab.Home);
            // The extra is written straight onto the starter's intent field, so it has to be set
            // before start is called.
            starter.intent.putExtra("EXTRA_FACEBOOK_CONNECT", true);
            starter.start();
            return LinkHandleResult.HANDLED;
        }
    }
}
