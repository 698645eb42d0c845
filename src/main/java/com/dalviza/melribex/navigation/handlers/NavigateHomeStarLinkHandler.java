/*
 * Opens the main screen on the Home tab. When the link has a second path segment, that segment is
 * used as the sub-location.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

import java.util.List;

public class NavigateHomeStarLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        List<String> path = uri.getPathSegments();
        new MainActivity.Starter(context)
            .withTab(Tab.Home)
            .withSubLocation(path.size() > 1 ? path.get(1) : null)
            .start();
        return LinkHandleResult.HANDLED;
    }
}
