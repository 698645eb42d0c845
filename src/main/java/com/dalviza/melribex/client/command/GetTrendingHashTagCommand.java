/*
 * Fetches the trending hashtag list with a GET that has no parameters. Each entry becomes a pair
 * of tag text and use count, and the pairs go to callback 100 in server order.
 */
package com.dalviza.melribex.client.command;

import android.util.Pair;

import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetTrendingHashTagCommand extends AbstractPlatformHttpCommand<GetTrendingHashTagCommand, GetTrendingHashTagCommand.Callbacks> {
    @Override
    protected final void executeCommand(HttpClient client) throws HttpException, IOException {

        Request r = get(resolveUrl("/v2/tags/trending"));

        JsonNode s = parseData(checkSuccessful(send(r)));
        // The data node is written back to JSON text and read into a new tree by a fresh
        // ObjectMapper. The rest of the method reads from this copy.
        JsonNode jsonNode = new ObjectMapper().readTree(s.toString());
        JsonNode result = jsonNode.get("result");

        // Sized from the "result" array, so it holds one pair per entry.
        List<Pair<String, Long>> results = new ArrayList<Pair<String, Long>>(result.size());
        for (JsonNode node : result) {
            String hashtag = node.get("tag").asText();
            // asLong converts the "count" value, so the entry {"tag":"summer","count":12} becomes
            // the pair ("summer", 12). Unlike GetChannelCommand, no "#" is prepended.
            Long count = node.get("count").asLong();
            results.add(new Pair<String, Long>(hashtag, count));
        }

        dispatchCallback(100, results);
    }

    public static class Callbacks extends PlatformCallbacks {
        @ReflectionCallbacks.Callback(code = 100)
        public void onResult(List<Pair<String, Long>> results) {}

        @Override
        protected final String getCommandName() {
            return "GetTrendingHashTag";
        }
    }
}
