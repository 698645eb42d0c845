/*
 * Blocks one user for the signed-in account by posting that user's id to the blocked-relationships
 * endpoint. The "user" object from the response data is parsed and handed to callback 100 as a
 * CloudUser.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.model.cloud.Parser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class BlockUserCommand extends AbstractPlatformHttpCommand<BlockUserCommand, BlockUserCommand.Callbacks> {

	/**
	 * Must be set before execution; it is sent as the "userId" request parameter.
	 */
	public String userId;

	public BlockUserCommand() {
		callbacks = new Callbacks();
	}

	@Override
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
		final Request rObj = post(
			resolveUrl("/v2/users/self/relationships/blocked")
		).addParam(
			"userId", this.userId
		);
		final Request request = rObj;
		// The reply passes through checkSuccessful before parseData reads its data object.
		final Response response = checkSuccessful(send(request));
		final JsonNode root = parseData(response);
		final JsonNode userNode = root.get("user");

		dispatchCallback(100, new CloudUser(Parser.parseUser(userNode)));
	}

	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "BlockUser";
        }

        /**
         * Receives the parsed blocked user as the User type.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onUserBlocked(User user) {
        }

	}

}
