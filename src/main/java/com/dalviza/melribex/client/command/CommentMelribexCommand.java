package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class CommentMelribexCommand extends AbstractPlatformHttpCommand<CommentMelribexCommand, CommentMelribexCommand.Callbacks> {
    private String melribexId;
    private String comment;

    @Override
    protected void execute(HttpClient httpClient) throws HttpException, IOException {
        // The response is passed through checkResponse before its body is parsed. The callback
        // gets the "comment" node, and Jackson's get() returns null if that field is absent.
        JsonNode response = readJson(checkResponse(send(post(url("/v2/flipagrams/" + melribexId + "/comments")).param("comment", comment))));
        JsonNode newComment = response.get("comment");
        dispatch(Callbacks.COMMENT_CREATED, newComment);
    }

    public static class Callbacks extends PlatformCallbacks {
        public static final int COMMENT_CREATED = 100;

        @Override
        protected String getCommandName() {
            return "CommentMelribex";
        }

        @ReflectionCallbacks.Callback(id = COMMENT_CREATED)
        public void onCommentCreated(JsonNode newComment) {}
    }
}
