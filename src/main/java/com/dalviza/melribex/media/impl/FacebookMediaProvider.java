/*
 * Loads the current user's Facebook albums, and the photos under a Graph path, into pages of
 * MediaItem objects through two NetworkLoader subclasses. Each fetchPage call reads the current
 * access token, runs one Graph request synchronously and turns the JSON data array into items. The
 * paging request the SDK returns becomes the result's nextToken, and the loader hands it back as
 * previous on the next call. Both loaders stop paging by clearing hasMore when the response has an
 * error, no next-page request or an empty page.
 */
package com.dalviza.melribex.media.impl;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.content.network.NetworkLoader;
import com.dalviza.melribex.media.MediaProvider;
import com.dalviza.melribex.util.Dates;
import com.dalviza.melribex.view.ActivityCallback;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookMediaProvider implements MediaProvider, ActivityCallback {

    /**
     * The fully qualified class name; both loaders stamp it on each item they build as its
     * provider id.
     */
    public static final String providerId = FacebookMediaProvider.class.getName();

    private FacebookApi api;

    /**
     * Returns created_time as epoch milliseconds via Dates.parseDate; any Throwable from parsing
     * leaves -1, the same unknown-date value the Instagram loader uses.
     */
    private static long parseCreatedTime(JSONObject photoInfo) {
        long dateTaken = -1;
        String createdTimeStr = photoInfo.optString("created_time");
        if (createdTimeStr != null) {
            try {
                dateTaken = Dates.parseDate(createdTimeStr).getTime();
            } catch (Throwable e) {
            }
        }
        return dateTaken;
    }

    /**
     * Pages through the albums at me/albums; each album becomes a MediaItem with a photo-count
     * description and a small cover thumbnail URI.
     */
    private static class AlbumsNetworkLoader extends NetworkLoader<GraphRequest, MediaItem> {

        FacebookMediaProvider provider;

        /**
         * previous is the Graph request for the next page returned by the last call, or null to
         * build the first request.
         */
        @Override
        public final Result<GraphRequest, MediaItem> fetchPage(GraphRequest previous, int pageSize) {

            FacebookMediaProvider provider = this.provider;
            FacebookApi api = provider.api;
            NetworkLoader.Result<GraphRequest,MediaItem> results = new NetworkLoader.Result<GraphRequest,MediaItem>();

            // Without a current access token no request is made and the result holds no items.
            if (!FacebookApi.currentAccessToken().isPresent()) {
                getContext().getResources().getString(R.string.fg_string_problem_with_facebook);
            } else {
                AccessToken token = FacebookApi.currentAccessToken().get();

                Bundle parameters = new Bundle();
                // Only these album fields are requested; id builds the thumbnail URI and count the
                // description.
                parameters.putString("fields", "id,name,count,cover_photo");

                // Reusing previous keeps the paging state the SDK built into that request; a fresh
                // request is built only for the first page.
                GraphRequest request = previous != null ? previous : new GraphRequest(token, "me/albums", parameters, HttpMethod.GET);

                // executeAndWait blocks the calling thread until the response arrives, so
                // fetchPage has to run off the UI thread.
                GraphResponse response = request.executeAndWait();

                // An error response ends paging and returns a result with no items.
                if (response.getError() != null) {
                    getContext().getResources().getString(R.string.fg_string_problem_with_facebook);
                    hasMore = false;
                } else {
                    Resources resources = getContext().getResources();

                    JSONArray data = response.getJSONObject().optJSONArray("data");

                    // A missing data array returns an empty page without changing nextToken or
                    // hasMore.
                    if (data != null) {
                        // getRequestForPagedResults returns null when the response carries no
                        // next-page link.
                        results.nextToken = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                        // Paging stops at the last page or at an empty page, so next links that
                        // keep arriving with no data do not keep the loader fetching; nextToken is
                        // cleared too, keeping both signals in step.
                        if (results.nextToken == null || data.length() == 0) {
                            results.nextToken = null;
                            hasMore = false;
                        }
                        // Entries that are not JSON objects are skipped, because optJSONObject
                        // returns null for them.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject albumInfo = data.optJSONObject(i);
                            if (albumInfo != null) {
                                String id = albumInfo.optString("id");
                                String name = albumInfo.optString("name");
                                // count defaults to 0 when absent; getQuantityString takes it
                                // twice, once to pick the plural form and once as the format
                                // argument, so 3 picks the form for 3 and inserts 3.
                                int count = albumInfo.optInt("count", 0);

                                MediaItem album = new MediaItem();
                                album.setProviderSourceName("Facebook Albums");
                                album.setProviderId(FacebookMediaProvider.providerId);
                                album.setId(id);
                                album.setName(name);
                                album.setDescription(resources.getQuantityString(R.plurals.fg_string_num_photos, count, count));
                                // The thumbnail is the Graph picture endpoint under the album id,
                                // with type=small and the user's access token added as query
                                // parameters, so the token travels inside the URI.
                                album.setThumbUri(
                                        Uri.parse("https://graph.facebook.com/").buildUpon()
                                                .appendPath(id)
                                                .appendPath("picture")
                                                .appendQueryParameter("type", "small")
                                                .appendQueryParameter("access_token", token.getToken())
                                                .build()
                                );

                                results.items.add(album);
                            }
                        }
                    }
                }
            }
            return results;
        }

    }


    /**
     * Pages through the photos at graphPath/photos, so a graphPath of 123 requests 123/photos;
     * each photo gets two image URIs, one chosen for the grid and one for full size.
     */
    private static class PhotosNetworkLoader extends NetworkLoader<GraphRequest, MediaItem> {

        String graphPath;

        FacebookMediaProvider provider;

        @Override
        public final Result<GraphRequest, MediaItem> fetchPage(GraphRequest previous, int pageSize) {

            FacebookMediaProvider provider = this.provider;
            FacebookApi api = provider.api;
            Result<GraphRequest, MediaItem>results = new Result<GraphRequest, MediaItem>();

            if (!FacebookApi.currentAccessToken().isPresent()) {
                getContext().getResources().getString(R.string.fg_string_problem_with_facebook);
            } else {
                AccessToken token = FacebookApi.currentAccessToken().get();

                Bundle parameters = new Bundle();
                // images lists the sizes the server offers for each photo, and created_time
                // becomes the item's date taken.
                parameters.putString("fields", "id,icon,name,images,backdated_time,created_time,width,height,tags");

                GraphRequest request = previous != null ? previous : new GraphRequest(token, graphPath+"/photos", parameters, HttpMethod.GET);

                GraphResponse response = request.executeAndWait();

                if (response.getError() != null) {
                    getContext().getResources().getString(R.string.fg_string_problem_with_facebook);
                    hasMore = false;
                } else {
                    // Both target widths are dimension resources in pixels: the grid cell size for
                    // the thumbnail and the largest image size for the source URI.
                    int thumbWidthPixels = getContext().getResources().getDimensionPixelSize(R.dimen.fg_photo_grid_photo_size);
                    int targetWidthPixels = getContext().getResources().getDimensionPixelSize(R.dimen.fg_max_image_size);

                    JSONArray jsonPhotos = response.getJSONObject().optJSONArray("data");

                    if (jsonPhotos != null) {
                        results.nextToken = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                        if (results.nextToken == null || jsonPhotos.length() == 0) {
                            results.nextToken = null;
                            hasMore = false;
                        }

                        for (int i = 0; i < jsonPhotos.length(); i++) {
                            JSONObject photoInfo = jsonPhotos.optJSONObject(i);
                            if (photoInfo != null) {
                                JSONArray jsonImages = photoInfo.optJSONArray("images");
                                // Photos with no images array, or an empty one, are left out of
                                // the page.
                                if (jsonImages != null && jsonImages.length() != 0) {
                                    // Pick the image whose width is closest to the thumbnail size
                                    JSONObject image = null;

                                    // Keeps the first entry unless a later one has a strictly
                                    // smaller width difference, so ties stay with the earlier
                                    // entry; a missing width counts as 0. Example: thumb 200 with
                                    // widths 720, 180, 220 picks 180 (difference 20), and 220,
                                    // also 20 away, does not replace it.
                                    for (int j = 0; j < jsonImages.length(); j++) {
                                        JSONObject candidateImage = jsonImages.optJSONObject(j);
                                        if (image != null) {
                                            int imageDelta = Math.abs(thumbWidthPixels - image.optInt("width", 0));
                                            int candidateDelta = Math.abs(thumbWidthPixels - candidateImage.optInt("width", 0));
                                            if (candidateDelta < imageDelta) {
                                                image = candidateImage;
                                            }
                                        } else {
                                            image = candidateImage;
                                        }
                                    }

                                    // Pick the image whose width is closest to the maximum image size
                                    JSONObject imageForTarget = null;

                                    // The same nearest-width search against the largest image
                                    // size; a target of 1080 with widths 720, 1440, 960 picks 960
                                    // (difference 120, against 360 for each of the others).
                                    for (int j = 0; j < jsonImages.length(); j++) {
                                        JSONObject candidateImage = jsonImages.optJSONObject(j);
                                        if (imageForTarget != null) {
                                            int imageDelta = Math.abs(targetWidthPixels - imageForTarget.optInt("width", 0));
                                            int candidateDelta = Math.abs(targetWidthPixels - candidateImage.optInt("width", 0));
                                            if (candidateDelta < imageDelta) {
                                                imageForTarget = candidateImage;
                                            }
                                        } else {
                                            imageForTarget = candidateImage;
                                        }
                                    }

                                    String id = photoInfo.optString("id");
                                    String title = photoInfo.optString("name");
                                    // source holds each image's URL; thumbnail and source can be
                                    // the same entry when one image is nearest to both widths.
                                    String bestForThumbnailUrl = image.optString("source");
                                    String imageUrl = imageForTarget.optString("source");
                                    // -1 when created_time cannot be parsed.
                                    long dateTaken = parseCreatedTime(photoInfo);

                                    MediaItem photo = new MediaItem();
                                    photo.setProviderSourceName("Facebook Photos");
                                    photo.setProviderId(FacebookMediaProvider.providerId);
                                    photo.setId(id);
                                    photo.setName(title);
                                    photo.setSourceUri(Uri.parse(imageUrl));
                                    photo.setThumbUri(Uri.parse(bestForThumbnailUrl));
                                    photo.setDateTaken(dateTaken);

                                    results.items.add(photo);
                                }
                            }
                        }
                    }
                }
            }
            return results;
        }
    }
}
