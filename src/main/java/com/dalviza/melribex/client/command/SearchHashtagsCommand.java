/*
 * Searches hashtags by the given tag text and returns the response's "result" object through
 * callback 100 as a list of (field name, long value) pairs. A static counter numbers every
 * instance at construction. A reply that arrives after a newer instance exists is dropped, and
 * callback 101 is sent in its place.
 */
package com.dalviza.melribex.client.command;

import android.support.v4.util.Pair;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchHashtagsCommand extends AbstractPlatformHttpCommand<SearchHashtagsCommand, SearchHashtagsCommand.Callbacks> {

	/**
	 * Shared by all instances; the most recently constructed command holds the current value.
	 */
	private static AtomicInteger requestCounter = new AtomicInteger(0);
	public String tag;

	private Integer limit;

	private int requestId;
	
	public SearchHashtagsCommand() {
		// default limit
		this.limit = null;
		// For example, commands A and B get ids 1 and 2; when A's reply comes back the counter
		// reads 2, so A dispatches 101 even if B never executes.
		this.requestId = requestCounter.addAndGet(1);
		
		callbacks = new Callbacks();
	}

	@Override
	protected final void executeCommand(HttpClient client) throws HttpException, IOException {
		final Request rObj = get(
			resolveUrl("/v2/tags/search")
		).addParamIfNotNull(
			"tag", (Object) this.tag
		).addParamIfNotNull(
			"limit", this.limit
		);
		final Request request = rObj;
		final Response response = send(request);
		// A newer search has been started in the meantime, so this result is stale
		if (this.requestId != requestCounter.get()) {
			dispatchCallback(101);
			return;
		}
		
		final JsonNode root = parseData(checkSuccessful(response));
		final JsonNode resultNode = root.get("result");
		final List<Pair<String, Long>> result = new ArrayList<Pair<String, Long>>(resultNode.size());

		// Each field of "result" becomes one pair, in the object's field order; asLong yields 0
		// for a value that cannot be read as a number.
		for (final Iterator<String> iter=resultNode.fieldNames(); iter.hasNext(); ) {

			final String myKey = iter.next();
			final Long myValue = resultNode.get(myKey).asLong();
			result.add(new Pair<String, Long>(myKey, myValue));
		}

		dispatchCallback(100, result);
	}

	public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @Override
        protected final String getCommandName() {
            return "SearchUsers";
        }

        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Pair<String, Long>> result) {
        }
        
        @ReflectionCallbacks.Callback(code = 101)
        public void onCancel() {
        }
        
	}

}
