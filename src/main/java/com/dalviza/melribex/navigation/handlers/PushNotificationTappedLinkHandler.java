/*
 * Unwraps a notification link. The real target arrives in the "uri" query parameter and is handed
 * back to DeepLinkManager for routing, and a push-open event is logged only when that routing
 * succeeds.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.CreationLoginLinkHandler;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.navigation.LinkHandleResult;

public class PushNotificationTappedLinkHandler extends AbstractLinkHandler implements CreationLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        Uri notificationUri;
        String wrappedLink = uri.getQueryParameter("uri");
        // A link without the parameter is reported as not handled instead of being routed.
        if (wrappedLink == null) {
            return LinkHandleResult.NOT_HANDLED;
        }
        notificationUri = Uri.parse(wrappedLink);
        // When no handler accepts the inner link, NOT_HANDLED is returned before logging, so no
        // event is recorded.
        if (!DeepLinkManager.getInstance().handleUri(context, notificationUri)) {
            return LinkHandleResult.NOT_HANDLED;
        }
        if (notificationUri != null) {
            TTEventUtils.getInstance().events().openPush(notificationUri.toString());
        }
        return LinkHandleResult.HANDLED;
    }
}
