/*
 * Loads one page of a user's flipagrams and reports every outcome as an event on the application's
 * event bus instead of returning data. loadFlipagrams first checks whether the viewer may see the
 * list, then claims the shared loading flag, posts a started event and hands a
 * GetUserFlipagramsCommand to the shared HttpClient. The command's callbacks clear the flag and
 * post either a finished or a failed event. The nested classes are plain event carriers that
 * subscribers read by public field.
 */
package com.dalviza.melribex.activity.user;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.client.command.GetUserFlipagramsCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.util.Strings;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserProfileController {
    /**
     * Set when a request is sent and cleared in both callbacks, so a call made while a request is
     * in flight is dropped without posting any event.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    private EventBus eventBus;
    private HttpClient httpClient;

    public UserProfileController() {
        this.eventBus = MelribexApplication.getInstance().eventBus;
        this.httpClient = HttpClient.getInstance();
    }

    public final void loadFlipagrams(User user, String cursor, String filter) {
        // Loading is allowed for the viewer's own profile, for any public user, or for a private
        // user the viewer follows; every other case falls through to the blocked-private-user
        // event.
        if (user.isMe() || !user.isPrivate() || user.getRelationshipStatus().isFollowedByMe()) {
            // compareAndSet checks and claims the flag in one atomic step, so two racing callers
            // cannot both start a request; the one that loses returns silently.
            if (this.loading.compareAndSet(false, true)) {
                this.eventBus.post(new LoadingFlipagramsStarted(user.getId(), cursor, filter));
                HttpClient httpClient = this.httpClient;
                GetUserFlipagramsCommand getUserFlipagramsCommand = new GetUserFlipagramsCommand();
                // The viewer's own profile is requested with the literal "self" instead of an id,
                // while every event still carries user.getId().
                getUserFlipagramsCommand.userId = user.isMe() ? "self" : user.getId();
                getUserFlipagramsCommand.afterCursor = cursor;
                getUserFlipagramsCommand.status = filter;
                getUserFlipagramsCommand.callbacks = new GetUserFlipagramsCommand.Callbacks() {
                    @Override
                    public void onResult(List<com.dalviza.melribex.api.melribex.Melribex> results, String nextCursor, boolean hasMore) {
                        // Results arrive in the API model type and are converted to the app's
                        // Melribex model before they are posted.
                        List<Melribex> list = CloudMelribex.fromPlatform(results);
                        UserProfileController.this.loading.set(false);
                        // cursorEmpty records whether this request was made with an empty cursor,
                        // which lets subscribers tell a first page from a continuation.
                        UserProfileController.this.eventBus.post(new LoadingFlipagramsFinished(user.getId(), list, nextCursor, hasMore, Strings.isEmpty(cursor)));
                    }

                    @Override
                    public final void handleError(Throwable th) {
                        UserProfileController.this.loading.set(false);
                        // The failed event echoes the cursor and filter of the request that
                        // failed.
                        UserProfileController.this.eventBus.post(new LoadingFlipagramsFailed(user.getId(), cursor, filter));
                    }
                };
                httpClient.execute((HttpCommand) getUserFlipagramsCommand);
                return;
            }
            return;
        }
        // In the blocked case no request is made and the loading flag is left untouched.
        this.eventBus.post(new LoadingFlipagramsBlockedPrivateUser(user));
    }

    public static class LoadingFlipagramsStarted {
        public String userId;
        public String cursor;
        public String filter;

        public LoadingFlipagramsStarted(String userId, String cursor, String filter) {
            this.userId = userId;
            this.cursor = cursor;
            this.filter = filter;
        }
    }

    public static class LoadingFlipagramsBlockedPrivateUser {
        public User user;

        public LoadingFlipagramsBlockedPrivateUser(User user) {
            this.user = user;
        }
    }

    public static class LoadingFlipagramsFinished {
        public String userId;
        public List<Melribex> flipagrams;
        /**
         * Passed through unchanged from the command's result, together with hasMore.
         */
        public String nextCursor;
        public boolean hasMore;
        public boolean cursorEmpty;

        public LoadingFlipagramsFinished(String userId, List<Melribex> flipagrams, String nextCursor, boolean hasMore, boolean cursorEmpty) {
            this.userId = userId;
            this.flipagrams = flipagrams;
            this.nextCursor = nextCursor;
            this.hasMore = hasMore;
            this.cursorEmpty = cursorEmpty;
        }
    }

    public static class LoadingFlipagramsFailed {
        public String userId;
        public String cursor;
        public String filter;

        public LoadingFlipagramsFailed(String userId, String cursor, String filter) {
            this.userId = userId;
            this.cursor = cursor;
            this.filter = filter;
        }
    }
}
