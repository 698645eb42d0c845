/*
 * Starts the creation flow from a link once the user is logged in. It puts the helper into editor
 * mode and passes two on/off switches read from the link's query string. Logged-out users get
 * CALLBACK_AFTER_LOGIN and nothing is launched.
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

public class CreateNewCameraMelribexLinkHandler extends AbstractLinkHandler implements CreationLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // Only the exact value "1" turns a switch on. "true", "0" or a missing parameter all
            // leave it false.
            boolean faceFilters = "1".equals(uri.getQueryParameter("faceFilters"));
            boolean beautify = "1".equals(uri.getQueryParameter("beautify"));
            // No lifecycle provider is passed, so the helper is built with only the context.
            CreationFlowHelper helper = new CreationFlowHelper(context, (ActivityLifecycleProvider) null);
            helper.createFromEditor = true;
            helper.startWithFaceFilters = faceFilters;
            helper.startWithBeautify = beautify;
            // The three fields are set before launch so the flow starts with them. The started
            // event records the entry point as UrlScheme.
            helper.setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.UrlScheme)).launch();

            return LinkHandleResult.HANDLED;
        }
    }
}
