/*
 * Routes a link to a tab of the main screen by its path. A single "explore" segment picks Explore,
 * and a single "activity" segment picks Notification, both compared ignoring case. Anything else,
 * including extra segments, opens the main screen without calling withTab.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;
import com.dalviza.melribex.util.Uris;

import java.util.List;

public class NavigateToExploreLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        List<String> path = uri.getPathSegments();

        if (path.size() == 1 && path.get(0).equalsIgnoreCase("explore")) {
            // For path /explore with tab=music in the query, no screen is started, yet the method
            // still returns HANDLED.
            if (!Uris.hasQueryValue(uri, "tab", "music")) {
                new MainActivity.Starter(context).withTab(Tab.Explore).start();
            }
        } else if (path.size() == 1 && path.get(0).equalsIgnoreCase("activity")) {
            new MainActivity.Starter(context).withTab(Tab.Notification).start();
        } else {
            new MainActivity.Starter(context).start();
        }

        return LinkHandleResult.HANDLED;
    }
}
