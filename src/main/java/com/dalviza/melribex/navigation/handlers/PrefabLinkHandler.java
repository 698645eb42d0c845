/*
 * Opens the prefab creation screen from a link once the user is signed in, first recording the
 * hashtag the challenge came from. handleLink defers to login when needed. openPrefab reads the
 * hashtag query parameter or, failing that, the first hashtag in the caption parameter, stores it
 * through Prefs, and then starts the activity.
 */
package com.dalviza.melribex.navigation.handlers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.CreationLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrefabLinkHandler extends AbstractLinkHandler implements CreationLoginLinkHandler {
    /**
     * Captures a # followed by one or more characters that are neither whitespace nor #, keeping
     * the # itself; for example, caption "fun #beach #sun" yields "#beach".
     */
    private static Pattern hashtagPattern = Pattern.compile("(#[^\\s#]+)");

    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        }
        openPrefab(context, uri);
        return LinkHandleResult.HANDLED;
    }

    /**
     * This only delegates, so matching follows the superclass rules unchanged; the prefab opens
     * from handleLink, after its login check.
     */
    @Override
    public final boolean matches(final Context context, final Uri uri) {
        return super.matches(context, uri);
    }

    private static void openPrefab(Context context, Uri uri) {
        String hashtag;
        // This is worked out before anything starts, so the activity is told whether it was
        // launched from an Activity or from some other Context.
        boolean isActivity = Activity.class.isInstance(context);
        hashtag = uri.getQueryParameter("hashtag");
        if (!Strings.isEmpty(hashtag)) {
            Prefs.setChallengeCreatedFrom(hashtag);
        } else {
            // Without a hashtag parameter, take the first hashtag found in the caption
            Optional.ofNullable(uri.getQueryParameter("caption"))
                    .map(hashtagPattern::matcher)
                    .filter((Matcher matcher) -> matcher.find())
                    .map((Matcher matcher) -> matcher.group(1))
                    .filter((String tag) -> !Strings.isEmpty(tag))
                    .ifPresent((String tag) -> Prefs.setChallengeCreatedFrom(tag));
        }
        PrefabActivity.startWithBackstack(context, uri, isActivity);
    }
}
