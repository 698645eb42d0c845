/*
 * Converts Facebook Graph API responses into the app's album and media item models. Album lists
 * become FacebookAlbum entries with icon URLs. Photo pages become image items sized for the grid
 * and for full view. Video pages become a videos root album that later pages are merged into by
 * id. The parsers handle bad JSON by keeping what was parsed before the error or by skipping the
 * broken entry.
 */
package com.dalviza.melribex.creation.loaders;

import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;
import com.dalviza.melribex.util.Dates;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumTranslator {
    /**
     * Read once at class load from app resources, so the application context must exist before
     * this class is first used.
     */
    private static final int gridPhotoSize = MelribexApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.fg_photo_grid_photo_size);
    private static final int maxImageSize = MelribexApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.fg_max_image_size);

    public static List<Album> parseAlbums(GraphResponse response, AccessToken accessToken) {
        List<Album> albums = new ArrayList();
        // A null or failed response gives an empty list rather than null.
        if (response != null && response.getError() == null) {
            try {
                JSONArray data = response.getJSONObject().getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    String id = object.optString("id");
                    String name = object.optString("name");
                    // The icon URL is the graph root plus /<id>/picture, with type=small and the
                    // caller's token as query parameters.
                    Uri iconUri = Uri.parse("https://graph.facebook.com/").buildUpon().appendPath(id).appendPath("picture").appendQueryParameter("type", "small").appendQueryParameter("access_token", accessToken.getToken()).build();
                    int count = object.optInt("count");
                    albums.add(new FacebookAlbum(id, name, iconUri, count));
                }
            } catch (JSONException e) {
                // Albums added before the bad entry are still returned.
                e.printStackTrace();
            }
        }
        return albums;
    }

    public static FacebookVideosRootAlbum parseVideosRoot(@NonNull GraphResponse response) {
        // Returns null rather than an empty album, both on error and when the page has no parsable
        // videos.
        if (response.getError() != null) {
            return null;
        }
        List<MediaItem> videos = parseVideoItems(response);
        if (videos.size() <= 0) {
            return null;
        }
        FacebookVideosRootAlbum album = FacebookVideosRootAlbum.create();
        // Keeps the next-page request on the album so later loads can fetch further pages.
        album.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        album.addMoments(videos);
        return album;
    }

    public static FacebookVideosRootAlbum appendVideos(@NonNull FacebookVideosRootAlbum album, @NonNull GraphResponse response) {
        if (response.getError() != null) {
            return album;
        }
        List<MediaItem> videos = parseVideoItems(response);
        // An empty page leaves graphRequest unchanged, so the album still holds the previous
        // next-page request.
        if (videos.size() <= 0) {
            return album;
        }
        album.graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        for (MediaItem video : videos) {
            // String.matches treats the new id as a regular expression, so this tests equality
            // only for ids without regex metacharacters; videos already in the album from earlier
            // pages are skipped.
            if (Stream.of(album.getMoments()).noneMatch(existing -> existing.getId().matches(video.getId()))) {
                album.addMoment(video);
            }
        }
        return album;
    }

    @NonNull
    private static List<MediaItem> parseVideoItems(GraphResponse response) {
        List<MediaItem> videos = new ArrayList();
        try {
            JSONArray data = response.getJSONObject().getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                // Each entry has its own try, so a missing id, source, picture or length skips
                // only that entry.
                try {
                    MediaItemTranslator.Builder builder = new MediaItemTranslator.Builder();
                    builder.item.setId(object.getString("id"));
                    builder.item.setDateTaken(parseCreatedTime(object));
                    builder.item.setName(object.optString("description"));
                    builder.item.setProviderSourceName("Facebook Videos");
                    MediaItemTranslator.Builder sourceBuilder = builder.withSourceUri(Uri.parse(object.getString("source")));
                    sourceBuilder.item.setThumbUri(Uri.parse(object.getString("picture")));
                    // length is in seconds; 12.5 becomes 12500 ms, and any fraction of a
                    // millisecond is cut off by the cast.
                    sourceBuilder.item.setDurationMillis((long) (object.getDouble("length") * 1000.0d));
                    MediaItem item = sourceBuilder.withMediaType(true).item;
                    item.createDefaultVideoClips();
                    videos.add(item);
                } catch (JSONException e) {
                    // skip this entry and keep parsing the rest
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // keep the videos parsed so far
        }
        return videos;
    }

    public static List<MediaItem> parsePhotoItems(GraphResponse response) {
        List<MediaItem> photoMoments = new ArrayList();
        if (response != null && response.getError() == null) {
            try {
                JSONArray data = response.getJSONObject().getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object != null) {
                        JSONArray images = object.optJSONArray("images");
                        // Entries with no images array, or an empty one, are skipped.
                        if (!(images == null || images.length() == 0)) {
                            // The same candidates are ranked twice: once against the grid cell
                            // size for the thumbnail and once against the max image size for the
                            // full source.
                            Pair<Uri, Point> thumbInfo = pickClosestImage(images, gridPhotoSize);
                            Pair<Uri, Point> sourceInfo = pickClosestImage(images, maxImageSize);
                            String id = object.optString("id");
                            String name = object.optString("name");
                            long dateTaken = parseCreatedTime(object);
                            MediaItem item = new MediaItem();
                            item.setProviderSourceName("Facebook Photos");
                            item.setProviderId(FacebookAlbumTranslator.class.getName());
                            item.setId(id);
                            item.setName(name);
                            item.setSourceUri(sourceInfo.first);
                            item.setSourceSize(sourceInfo.second);
                            item.setThumbUri(thumbInfo.first);
                            item.setThumbSize(thumbInfo.second);
                            item.setDateTaken(dateTaken);
                            item.setMediaType(1);
                            photoMoments.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return photoMoments;
    }

    private static long parseCreatedTime(JSONObject object) {
        // Any throwable from parsing ends as -1, which callers store as the date taken.
        String dateString = object.optString("created_time");
        if (dateString != null) {
            try {
                return Dates.parseDate(dateString).getTime();
            } catch (Throwable th) {
            }
        }
        return -1;
    }

    private static Pair<Uri, Point> pickClosestImage(JSONArray images, int desiredSize) {
        Pair<Uri, Point> closestImage = null;
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            Pair<Uri, Point> newImage;
            if (image != null) {
                newImage = new Pair<>(Uri.parse(image.optString("source")), new Point(image.optInt("width", 0), image.optInt("height", 0)));
                // Only widths are compared, and a later image replaces the current best only when
                // it is strictly closer, so ties keep the earlier one. Example: desired 300 with
                // widths 720, 320 and 130 gives distances 420, 20 and 170, and 320 is picked.
                if (closestImage != null && Math.abs(desiredSize - newImage.second.x) >= Math.abs(desiredSize - closestImage.second.x)) {
                    newImage = closestImage;
                }
            } else {
                // Entries that are not JSON objects are skipped; if no entry is an object the
                // result is null.
                newImage = closestImage;
            }
            closestImage = newImage;
        }
        return closestImage;
    }
}
