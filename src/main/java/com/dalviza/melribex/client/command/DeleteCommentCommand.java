/*
 * Deletes one comment by sending an HTTP DELETE to a path built from a melribex id and a comment
 * id, then checks the response status.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;

import java.io.IOException;

/**
 * Deletes one comment on a melribex. No callback id is invoked, so success shows only as execute
 * returning without an exception.
 */
public class DeleteCommentCommand extends AbstractPlatformHttpCommand<DeleteCommentCommand, DeleteCommentCommand.Callbacks> {
    public DeleteCommentCommand() {
        this.callbacks = new Callbacks();
    }
    private String melribexId;
    private String commentId;

    @Override
    protected final void executeCommand(final HttpClient client) throws HttpException, IOException {
        // Both ids fill the path in order: melribex id "m1" and comment id "c9" give
        // "/v2/flipagrams/m1/comments/c9", which resolveUrl turns into the request URL.
        final Request request = this.delete(this.resolveUrl(String.format("/v2/flipagrams/%s/comments/%s", this.melribexId, this.commentId)));
        final Response response = this.send(request);
        // The response is only checked and then dropped, and no body is parsed.
        this.checkSuccessful(response);
    }

    /**
     * Defines no callback codes, only the command name.
     */
    public static class Callbacks extends PlatformCallbacks {
        @Override
        protected final String getCommandName() {
            return "DeleteComment";
        }

    }
}
