/*
 * Runs the comment screen's network work and reports each stage to the activity as an event
 * object. Each public method builds a command, hands it to the shared HttpClient, and turns the
 * command's callbacks into calls on the activity's onEventMainThread. Loading comments, sending a
 * comment and the user search each post a started event on the calling thread before the request.
 * The callbacks then post a finished or failed event carrying the same melribex id or term, so the
 * activity can match each reply to its request. Loading a melribex works differently: it has no
 * started event and reports errors through an action supplied by the caller.
 */
package com.dalviza.melribex.activity.comment;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.CommentMelribexCommand;
import com.dalviza.melribex.client.command.GetAutocompleteCommand;
import com.dalviza.melribex.client.command.GetMelribexCommand;
import com.dalviza.melribex.client.command.GetMelribexCommentsCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.events.melribex.MelribexCommentEvent;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Strings;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;

import rx.functions.Action0;

/**
 * Forwards each stage of loading comments, posting a comment, loading a melribex and user
 * autocomplete to the activity as event objects through onEventMainThread.
 */
public class MelribexCommentController {
    /**
     * Receives every event this controller posts, and is set once in the constructor.
     */
    private MelribexCommentActivity activity;
    /**
     * Read from the application singleton when the controller is constructed, so the application
     * instance must exist before any controller is created.
     */
    private HttpClient httpClient = MelribexApplication.getInstance().getHttpClient();

    public MelribexCommentController(MelribexCommentActivity activity) {
        this.activity = activity;
    }

    public static class LoadingCommentsStartedEvent {
        public String melribexId;

        public LoadingCommentsStartedEvent(String melribexId) {
            this.melribexId = melribexId;
        }
    }

    /**
     * Carries one page of comments: comments is converted from the raw JSON array, and nextCursor,
     * previousCursor and hasMore are passed through from the command callback unchanged.
     */
    public static class LoadingCommentsFinishedEvent {
        public String melribexId;
        public List<MelribexComment> comments;
        public String nextCursor;
        public String previousCursor;
        public boolean hasMore;

        public LoadingCommentsFinishedEvent(String melribexId, List<MelribexComment> comments, String nextCursor, String previousCursor, boolean hasMore) {
            this.melribexId = melribexId;
            this.comments = comments;
            this.nextCursor = nextCursor;
            this.previousCursor = previousCursor;
            this.hasMore = hasMore;
        }
    }

    public static class LoadingCommentsFailedEvent {
        public String melribexId;
        public Throwable error;

        public LoadingCommentsFailedEvent(String melribexId, Throwable error) {
            this.melribexId = melribexId;
            this.error = error;
        }
    }

    public static class SendCommentStartedEvent {
        public String melribexId;
        public String text;

        public SendCommentStartedEvent(String melribexId, String text) {
            this.melribexId = melribexId;
            this.text = text;
        }
    }

    public static class SendCommentFinishedEvent {
        public Melribex melribex;
        public String melribexId;
        public MelribexComment comment;

        public SendCommentFinishedEvent(Melribex melribex, String melribexId, MelribexComment comment) {
            this.melribex = melribex;
            this.melribexId = melribexId;
            this.comment = comment;
        }
    }

    public static class SendReportCommentCommandFinishedEvent {
        public boolean success;
    }

    public static class DeleteCommentCommandFinishedEvent {

    }

    /**
     * Keeps the text that failed to send along with the error, so the activity receives it without
     * having to keep its own copy.
     */
    public static class SendCommentFailedEvent {
        public String melribexId;
        public String text;
        public Throwable error;

        public SendCommentFailedEvent(String melribexId, String text, Throwable error) {
            this.melribexId = melribexId;
            this.text = text;
            this.error = error;
        }
    }

    /**
     * The started event is posted before the request is issued. The result or error callback then
     * posts a finished or failed event carrying the same melribexId.
     */
    public void loadComments(final String melribexId, String sort, int count) {
        activity.onEventMainThread(new LoadingCommentsStartedEvent(melribexId));
        httpClient.execute(new GetMelribexCommentsCommand().setMelribexId(melribexId).setSort(sort).setCount(count).setCallbacks(new GetMelribexCommentsCommand.Callbacks() {
            @Override
            public void onResult(ArrayNode content, String next, String prev, boolean hasMore) {
                // Maps each element of the JSON array to a MelribexComment; the cast to Object
                // selects which convertList overload receives the array.
                List<MelribexComment> commentList = Json.convertList(MelribexComment.class, (Object) content);
                activity.onEventMainThread(new LoadingCommentsFinishedEvent(melribexId, commentList, next, prev, hasMore));
            }

            @Override
            public void handleError(Throwable e) {
                activity.onEventMainThread(new LoadingCommentsFailedEvent(melribexId, e));
            }
        }));
    }
    public static class GetMelribexFinishedEvent {
        public Melribex melribex;
        public GetMelribexFinishedEvent(Melribex melribex) {
            this.melribex = melribex;
        }
    }
    /**
     * callback runs only on error. Success posts GetMelribexFinishedEvent instead, so callback
     * cannot signal completion.
     */
    public void loadMelribex(final String melribexId, final Action0 callback) {
        httpClient.execute(new GetMelribexCommand().setMelribexId(melribexId).setCallbacks(new GetMelribexCommand.Callbacks() {
            @Override
            public void onSuccess(Melribex melribex) {
                activity.onEventMainThread(new GetMelribexFinishedEvent(melribex));
            }

            @Override
            public void handleError(Throwable e) {
                // Runs the base error handling before the caller's action; a null callback throws
                // here, after the base handling has already run.
                super.handleError(e);
                callback.call();
            }
        }));
    }

    /**
     * Empty text throws IllegalArgumentException before any event is posted or request sent.
     * melribexId addresses the request, while melribex is used only for the metrics event and
     * the finished event.
     */
    public void sendComment(final Melribex melribex, final String melribexId, final String text) {
        if (Strings.isEmpty(text)) {
            throw new IllegalArgumentException("Can't create empty comments");
        }

        activity.onEventMainThread(new SendCommentStartedEvent(melribexId, text));
        httpClient.execute(new CommentMelribexCommand().setMelribexId(melribexId).setText(text).setCallbacks(new CommentMelribexCommand.Callbacks() {
            @Override
            public void onCommentCreated(final JsonNode comment) {
                // Only a successful send records the metrics event, and it is sent before the
                // finished event is posted. The response node is then mapped to a typed
                // MelribexComment for the activity.
                new MelribexCommentEvent().setMelribex(melribex).send();
                activity.onEventMainThread(new SendCommentFinishedEvent(melribex, melribexId, Json.fromNode(MelribexComment.class, comment)));
            }

            @Override
            public void handleError(Throwable e) {
                activity.onEventMainThread(new SendCommentFailedEvent(melribexId, text, e));
            }
        }));
    }

    /**
     * Searches for users matching term, using event types nested in GetAutocompleteCommand. Every
     * event is keyed by term, so the activity can tell which search a result or error belongs to
     * when several searches overlap.
     */
    public void findUsersForTerm(final String term, String userId) {
        activity.onEventMainThread(new GetAutocompleteCommand.FindUsersForTermStartedEvent(term));
        httpClient.execute(new GetAutocompleteCommand()
                .setTerm(term)
                .setMelribexId(userId)
                .setCallbacks(new GetAutocompleteCommand.Callbacks() {
                    @Override
                    public void onResult(List<User> result) {
                        activity.onEventMainThread(new GetAutocompleteCommand.FindUsersForTermFinishedEvent(term, result));
                    }

                    @Override
                    public void handleError(Throwable e) {
                        activity.onEventMainThread(new GetAutocompleteCommand.FindUsersForTermFailedEvent(term, e));
                    }
                }));
    }
}
