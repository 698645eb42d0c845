/*
 * Sends a PUT to the sync path built from the stored melribex's cloudId, then checks the reply. It
 * then parses the reply's "melribex" object and wraps it for callback 100.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.cloud.Parser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Asks the server to sync the melribex with this cloudId, and returns the server's copy through
 * callback 100.
 */
public class UpdateCloudMelribexCommand extends AbstractPlatformHttpCommand<UpdateCloudMelribexCommand, UpdateCloudMelribexCommand.Callbacks> {

	/**
	 * Keeps the melribex whose cloudId names the sync target.
	 */
	public UpdateCloudMelribexCommand(LocalMelribex melribex) {
		this.melribex = melribex;
	}

	public UpdateCloudMelribexCommand() {
		callbacks = new Callbacks();
	}

	/**
	 * Only its cloudId is read, so the field must be non-null when executeCommand runs.
	 */
	private LocalMelribex melribex;

	@Override
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
		// No body or parameters are added; the path alone names the melribex.
		final Request rObj = put(
			resolveUrl("/v2/flipagrams/sync/" + melribex.cloudId)
		);
		final Request request = rObj;
		final Response response = send(request);
		// The reply's status is checked before its data object is parsed.
		final JsonNode root = parseData(checkSuccessful(response));
		final JsonNode melribexNode = root.get("melribex");

		// The parsed result is wrapped as a CloudMelribex, so the callback receives the Melribex
		// type.
		dispatchCallback(100, new CloudMelribex(Parser.parseMelribex(melribexNode)));
	}

	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "SyncMelribex";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onUpdated(Melribex melribex) {
        }

	}

}
