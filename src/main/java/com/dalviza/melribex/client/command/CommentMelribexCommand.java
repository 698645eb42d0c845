/*
 * Posts a comment on a melribex item and hands the created comment to listeners. The caller sets
 * the id and text through the chained setters before execution. executeCommand then sends the text
 * as the comment parameter, checks the status, and dispatches COMMENT_CREATED with the comment
 * node of the parsed data.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class CommentMelribexCommand extends AbstractPlatformHttpCommand<CommentMelribexCommand, CommentMelribexCommand.Callbacks> {
    private String melribexId;
    private String comment;

    public CommentMelribexCommand() {
        this.callbacks = new Callbacks();
    }

    public final CommentMelribexCommand setMelribexId(String melribexId) {
        this.melribexId = melribexId;
        return this;
    }

    /**
     * The text of the new comment.
     */
    public final CommentMelribexCommand setText(String text) {
        this.comment = text;
        return this;
    }

    @Override
    protected void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // melribexId is concatenated into the path as given, so it must be set before execution.
        JsonNode response = parseData(checkSuccessful(send(post(resolveUrl("/v2/flipagrams/" + melribexId + "/comments")).addParam("comment", comment))));
        JsonNode newComment = response.get("comment");
        dispatchCallback(Callbacks.COMMENT_CREATED, newComment);
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int COMMENT_CREATED = 100;

        @Override
        protected String getCommandName() {
            return "CommentMelribex";
        }

        /**
         * Invoked for code COMMENT_CREATED; its body is empty by default, so subclasses override
         * only the callbacks they need.
         */
        @ReflectionCallbacks.Callback(code = COMMENT_CREATED)
        public void onCommentCreated(JsonNode newComment) {}
    }
}
