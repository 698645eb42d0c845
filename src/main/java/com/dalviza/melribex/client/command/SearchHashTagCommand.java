/*
 * Fetches the melribexes tagged with one hashtag, optionally after a paging cursor. Each parsed
 * item is wrapped as a CloudMelribex, and callback 100 receives the list together with the
 * cursor's "last" text and "hasMore" flag.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.cloud.FullyPopulatedMelribex;
import com.dalviza.melribex.model.cloud.Parser;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchHashTagCommand extends AbstractPlatformHttpCommand<SearchHashTagCommand, SearchHashTagCommand.Callbacks> {

	private Integer limit;

	/**
	 * Sent as "afterCursor" only when non-null.
	 */
	public String afterCursor;

	/**
	 * Must be set; it is URL-encoded into the request path rather than sent as a parameter.
	 */
	public String hashTag;

	@Override
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
		// URLEncoder turns spaces into "+", which a path would keep as a literal plus, so they are
		// swapped for %20; "summer fun" becomes "summer%20fun".
		final Request rObj = get(
			resolveUrl(String.format("/v2/tags/%s/search", URLEncoder.encode(this.hashTag, "UTF-8").replace("+", "%20")))
		).addParamIfNotNull(
			"afterCursor", (Object) this.afterCursor
		).addParamIfNotNull(
			"limit", this.limit
		);
		final Request request = rObj;
		final Response response = send(request);
		final JsonNode root = parseData(checkSuccessful(response));
		final ArrayNode list = (ArrayNode) root.get("flipagrams");
		final JsonNode cursorNode = root.get("cursor");
		final String lastCursor = Json.getText(cursorNode, "last");
		// hasMore falls back to false when the cursor lacks that field.
		final boolean hasMore = Json.getBoolean(cursorNode, "hasMore", false);

		final List<Melribex> result = new ArrayList<Melribex>();

		// Each parsed melribex is wrapped as a CloudMelribex in response order, so the callback
		// gets the Melribex type.
		for (FullyPopulatedMelribex melribex : Parser.parseFlipagrams(list)) {
			result.add(new CloudMelribex(melribex));
		}

		dispatchCallback(100, result, lastCursor, hasMore);
	}	
	
	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "SesarchHashTag";
        }

        /**
         * Receives the wrapped list, the last cursor and whether more results exist.
         */
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Melribex> result, String cursor, boolean hasMore) {
        }

	}

}
