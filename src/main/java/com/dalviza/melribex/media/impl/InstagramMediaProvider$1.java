/*
 * Loads pages of recent Instagram media for the stored access token into MediaItem objects for a
 * NetworkLoader. fetchPage forwards to loadMedia, which sends one GET with count and the token
 * and, after the first page, max_id set to the last item id of the previous page. Each JSON entry
 * becomes an item with a caption, thumbnail and standard-resolution URIs, a date in milliseconds,
 * and mentions taken from both the caption and the tagged users.
 */
package com.dalviza.melribex.media.impl;

import android.net.Uri;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.model.Mention;
import com.dalviza.melribex.content.network.NetworkLoader;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;

class InstagramMediaProvider$1 extends NetworkLoader<String, MediaItem> {

    /**
     * An HTTP or IO failure, or a response that is not successful, returns a result with no items
     * and a null nextToken.
     */
    private NetworkLoader.Result<String,MediaItem> loadMedia(String nextToken, int maxItems) {

        NetworkLoader.Result<String,MediaItem> results = new NetworkLoader.Result<String,MediaItem>();

        Response response = null;
        try {
            Request request = new Request();
            request.method = Request.Method.GET;
            request.url = "https://api.instagram.com/v1/users/self/media/recent/";
            // count asks for at most maxItems entries, the pageSize the loader passes in.
            request = request.addParam("count", String.valueOf(maxItems));
            if (Prefs.hasIgAccessToken()) {
                request.addParam("access_token", Prefs.getIgAccessToken());
            }
            // nextToken is the id of the last item on the previous page; max_id asks the server to
            // continue from that id.
            if (nextToken != null) {
                request.addParam("max_id", nextToken);
            }

            response = HttpClient.getInstance().execute(request);

            if (!response.isSuccessful()) {
                getContext().getResources().getString(R.string.fg_string_problem_with_instagram);
            } else {
                // data holds one JSON object per media entry.
                ArrayNode items = ArrayNode.class.cast(Json.parseTree(response.getContent()).get("data"));

                for (int i = 0; i < items.size(); i++) {
                    JsonNode item = items.get(i);

                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setProviderSourceName("Instagram");
                    // The caption text is read only when a caption with a text child is present;
                    // otherwise the description stays null.
                    mediaItem.setDescription(item.has("caption") && item.get("caption").has("text")
                            ? item.get("caption").get("text").asText() : null);
                    mediaItem.setId(item.get("id").asText());
                    mediaItem.setThumbUri(Uri.parse(item.get("images").get("thumbnail").get("url").asText()));
                    // Media type is set to 1 for all items this loader builds.
                    mediaItem.setMediaType(1);
                    mediaItem.setSourceUri(Uri.parse(item.get("images").get("standard_resolution").get("url").asText()));
                    mediaItem.setProviderId(InstagramMediaProvider.providerId);
                    // created_time arrives in seconds and is scaled to milliseconds, so 12 becomes
                    // 12000; absent or null gives -1, the same value the Facebook loader uses for
                    // an unknown date.
                    mediaItem.setDateTaken(item.hasNonNull("created_time")?item.get("created_time").asLong()*1000:-1);

                    // Mentions extracted from the caption text are added through the two-argument
                    // Mention constructor, with null as its first argument.
                    if (item.hasNonNull("caption") && item.get("caption").hasNonNull("text")) {
                        for (String mention : Strings.extractMentions(item.get("caption").get("text").asText())) {
                            mediaItem.getMentions().add(new Mention(null, mention));
                        }
                    }

                    // Tagged users are added after the caption mentions, with both id and name
                    // prefixed by @, so the username user becomes @user.
                    if (item.hasNonNull("users_in_photo")) {

                        ArrayNode usersInPhoto = ArrayNode.class.cast(item.get("users_in_photo"));
                        for (int j = 0; j < usersInPhoto.size(); j++) {
                            Mention mention = new Mention();
                            mention.id = "@" + usersInPhoto.get(j).get("user").get("id").asText();
                            mention.name = "@" + usersInPhoto.get(j).get("user").get("username").asText();
                            mediaItem.getMentions().add(mention);
                        }
                    }

                    results.items.add(mediaItem);
                }

                // The last item's id becomes the next max_id, so items with ids a, b, c give
                // nextToken c; an empty page gives null.
                results.nextToken =  results.items.isEmpty() ? null : results.items.get(results.items.size() - 1).getId();
            }

        } catch (HttpException e) {
            getContext().getResources().getString(R.string.fg_string_problem_with_instagram);
        } catch (IOException e) {
            getContext().getResources().getString(R.string.fg_string_problem_with_instagram);
        } finally {
            // Runs on every path. response is still null if execute threw before returning.
            IO.close(response);
        }

        return results;
    }

    /**
     * Passes previous straight through as the paging token and pageSize as the count.
     */
    @Override
    public final Result<String, MediaItem> fetchPage(String previous, int pageSize ) {
        return loadMedia(previous,pageSize);
    }
}
