/*
 * Resolves incoming deep-link URIs to LinkHandler objects and runs them. One shared instance is
 * built at class load by chaining addRoutes, which registers each (authority, path) pair in a
 * UriMatcher under a fresh integer code and maps that code to its handler and priority. A lookup
 * goes from URI to match code to map entry to handler. handleUri first diverts Branch links and
 * web-host links, then runs the matched handler and saves the URI when the handler asks to wait
 * for login.
 */
package com.dalviza.melribex.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Pair;

import com.annimon.stream.Optional;
import com.dalviza.melribex.navigation.handlers.ArtistProfileLinkHandler;
import com.dalviza.melribex.navigation.handlers.CreateNewCameraMelribexLinkHandler;
import com.dalviza.melribex.navigation.handlers.CreateNewMelribexLinkHandler;
import com.dalviza.melribex.navigation.handlers.DirectMessageCreateRoomLinkHandler;
import com.dalviza.melribex.navigation.handlers.DirectMessageEnterRoomLinkHandler;
import com.dalviza.melribex.navigation.handlers.DirectMessageExternalInviteLinkHandler;
import com.dalviza.melribex.navigation.handlers.DirectMessageInboxLinkHandler;
import com.dalviza.melribex.navigation.handlers.DirectMessageInvitesLinkHandler;
import com.dalviza.melribex.navigation.handlers.DotcomMelribexLinkHandler;
import com.dalviza.melribex.navigation.handlers.FacebookConnectLinkHandler;
import com.dalviza.melribex.navigation.handlers.FindFriendsLinkHandler;
import com.dalviza.melribex.navigation.handlers.MelribexCommentsLinkHandler;
import com.dalviza.melribex.navigation.handlers.MelribexDetailLinkHandler;
import com.dalviza.melribex.navigation.handlers.HashtagLinkHandler;
import com.dalviza.melribex.navigation.handlers.NavigateExploreLeaderboardLinkHandler;
import com.dalviza.melribex.navigation.handlers.NavigateHomeStarLinkHandler;
import com.dalviza.melribex.navigation.handlers.NavigateToExploreLinkHandler;
import com.dalviza.melribex.navigation.handlers.PendingFollowersLinkHandler;
import com.dalviza.melribex.navigation.handlers.PopularFlipagramsLinkHandler;
import com.dalviza.melribex.navigation.handlers.PrefabLinkHandler;
import com.dalviza.melribex.navigation.handlers.PushNotificationTappedLinkHandler;
import com.dalviza.melribex.navigation.handlers.SuggestedUserLinkHandler;
import com.dalviza.melribex.navigation.handlers.UserProfileLinkHandler;
import com.dalviza.melribex.navigation.handlers.UsernameLinkHandler;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DeepLinkManager {
    private static final DeepLinkManager instance = new DeepLinkManager()
            .addRoutes(new UserProfileLinkHandler(),            0, "user",            "#")
            .addRoutes(new PendingFollowersLinkHandler(),       0, "user",            "self/followers/pending")
            .addRoutes(new UsernameLinkHandler(),               0, "username",        "*")
            .addRoutes(new PopularFlipagramsLinkHandler(),      0, "flipagrams",      "popular")
            .addRoutes(new MelribexDetailLinkHandler(),        0, "melribex",       "#")
            .addRoutes(new MelribexCommentsLinkHandler(),      0, "melribex",       "#/comments",
                    "melribex", "#/comments/*",
                    "melribex", "#/comment/*")
            .addRoutes(new CreateNewMelribexLinkHandler(),     0, "create",          null)
            .addRoutes(new CreateNewCameraMelribexLinkHandler(),0,"create",          "camera",
                                                                                      "create", "camera/*")
            .addRoutes(new PrefabLinkHandler(),                 0, "create",          "prefab/*")
            .addRoutes(new DirectMessageExternalInviteLinkHandler(),0,"dm",           "invites/*")
            .addRoutes(new DirectMessageInvitesLinkHandler(),   0, "dm",              "invites")
            .addRoutes(new DirectMessageInboxLinkHandler(),     0, "dm",              "inbox")
            .addRoutes(new DirectMessageCreateRoomLinkHandler(),0, "dm",              "rooms/create")
            .addRoutes(new DirectMessageEnterRoomLinkHandler(), 0, "dm",              "rooms/*")
            .addRoutes(new PushNotificationTappedLinkHandler(), 0, "push-notification-tapped", null)
            .addRoutes(new FindFriendsLinkHandler(),            0, "find-friends",    null)
            .addRoutes(new SuggestedUserLinkHandler(),          0, "suggested-users", null)
            .addRoutes(new HashtagLinkHandler(),                0, "hashtag",         "*")
            .addRoutes(new ArtistProfileLinkHandler(),          0, "artist",          "*")
            .addRoutes(new FacebookConnectLinkHandler(), 1,               "facebook-connect",           null)
            .addRoutes(new NavigateHomeStarLinkHandler(),       1, "navigate",        "home/*")
            .addRoutes(new NavigateExploreLeaderboardLinkHandler(), 0, "navigate",    "explore/leaderboard")
            .addRoutes(new NavigateToExploreLinkHandler(),      1,              "navigate",         "explore")
            .addRoutes(new DotcomMelribexLinkHandler(), 0,                 "melribex.com",        "/f/*",
                                                                                               "melribex",   "*");

    /**
     * An unmatched URI yields NO_MATCH (-1), which has no entry in handlerMap.
     */
    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes start at 1 and only increase, so no route code equals NO_MATCH and every registered
     * pair gets its own key.
     */
    private final AtomicInteger nextCode = new AtomicInteger(1);
    /**
     * Keyed by match code; each value pairs the handler with the priority passed to addRoutes. A
     * handler listed with several pairs appears under several codes.
     */
    public final Map<Integer, Pair<LinkHandler,Integer>> handlerMap = new HashMap<>();

    public static DeepLinkManager getInstance() {
        return instance;
    }

    private DeepLinkManager() {
        super();
    }

    // strings holds (authority, path) pairs; each pair gets its own match code bound to the handler
    private DeepLinkManager addRoutes(LinkHandler handler, int priority, String... strings) {

        // An odd count would leave an authority without a path; the check runs before anything is
        // registered, so a bad call adds no routes.
        if (strings.length % 2 != 0) {
            throw new IllegalArgumentException("paths.length % 2 != 0");
        }

        for (int i = 0; i < strings.length; i += 2) {
            String authority = strings[i];
            String path      = strings[i + 1];

            // Codes follow call order: UserProfileLinkHandler gets 1, PendingFollowersLinkHandler
            // 2, and the comments handler's three pairs get 6, 7 and 8.
            int code = nextCode.getAndIncrement();

            uriMatcher.addURI(authority, path, code);
            handlerMap.put(code, new Pair<>(handler,priority));
        }

        return this;
    }

    /**
     * Returns null when nothing matches: match gives -1, handlerMap.get(-1) is null, and the
     * Optional's map turns that null into an empty result.
     */
    public final LinkHandler findHandler(Uri uri) {
        return Optional
                .of(uriMatcher.match(uri))
                .map(this.handlerMap::get)
                .map(pair -> pair.first)
                .orElse(null);
    }

    public final boolean isSupportedUri(Uri uri) {
            try {
                // Branch open links count as supported without a route; any exception during the
                // check is reported as false instead of being thrown.
                return BranchIO.isOpenUri(uri) || uriMatcher.match(Uri.parse(uri.toString())) != -1;
            } catch (Exception e) {
                return false;
            }
    }

    /**
     * Follows one level of wrapping: for a push-notification-tapped link, the target is read from
     * its "uri" query parameter and looked up instead. Returns null unless the final handler is an
     * AbstractDetailLinkHandler.
     */
    public static AbstractDetailLinkHandler getDetailHandler(Uri uri) {
        LinkHandler linkHandler = instance.findHandler(uri);
        if (linkHandler instanceof PushNotificationTappedLinkHandler) {
            Uri linkUri = Uri.parse(uri.getQueryParameter("uri"));
            linkHandler = instance.findHandler(linkUri);
        }
        if (linkHandler instanceof AbstractDetailLinkHandler) {
            return (AbstractDetailLinkHandler) linkHandler;
        }
        return null;
    }

    public final boolean handleUri(Context context, Uri uri) {
        // Branch links and melribex URLs are dispatched before route lookup, so no registered
        // route ever sees them.
        if (BranchIO.isOpenUri(uri)){
            return BranchIO.handleBranchLink(context, uri);
        } else if (BranchIO.isDeepLinkHostUrl(uri)) {
            // Re-dispatches the melribex URL as a plain view intent and reports it handled.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        }
        // A null from findHandler becomes an empty Optional, so an unmatched URI yields
        // NOT_HANDLED without calling any handler.
        LinkHandleResult result = Optional
                .ofNullable(findHandler(uri))
                .map(handler -> {
                    if (Strings.isEmpty("")) {
                        return handler.handleLink(context, uri);
                    } else {
                        return handler.handleWithPath(context, uri, "");
                    }
                })
                .orElse(LinkHandleResult.NOT_HANDLED);

        // remember the link so it can be handled once the user has logged in
        if(result == LinkHandleResult.CALLBACK_AFTER_LOGIN) {
            // Saved under the enum constant's name as key, with the whole URI as text.
            Prefs.putPendingAction(LinkHandleResult.CALLBACK_AFTER_LOGIN.name(), uri.toString());
        }

        // Both HANDLED and CALLBACK_AFTER_LOGIN count as success here.
        return result != LinkHandleResult.NOT_HANDLED;

    }

}
