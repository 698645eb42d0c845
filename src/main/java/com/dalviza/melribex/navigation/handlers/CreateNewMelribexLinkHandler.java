/*
 * Launches the default creation flow from a link and records a UrlScheme entry point, but only
 * when the user is logged in. Otherwise it returns CALLBACK_AFTER_LOGIN without launching
 * anything.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.CreationLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

public class CreateNewMelribexLinkHandler extends AbstractLinkHandler implements CreationLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // Unlike the camera handler, this one sets no helper fields, so the flow starts with
            // the helper's own defaults. The lifecycle provider is null.
            new CreationFlowHelper(context, (ActivityLifecycleProvider) null)
                    .setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.UrlScheme))
                    .launch();

            return LinkHandleResult.HANDLED;
        }
    }
}
