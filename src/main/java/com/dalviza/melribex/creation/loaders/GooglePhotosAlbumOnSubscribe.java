/*
 * Reads one Google Photos album feed into a list of MediaItems, emits that list once and then
 * completes. It opens the album's JSON feed through Picasa and walks the tokens with a streaming
 * parser, using AlbumState as a state machine and a depth count to tell where each entry object
 * ends. Each entry becomes a MediaItem that is added as soon as its object starts and removed
 * again if no usable thumbnail or image turns up. The largest candidates by width times height in
 * the media$thumbnail and media$content arrays set the item's thumbnail and source. If the feed
 * cannot be opened or reading fails, the items gathered so far, possibly none, are still emitted.
 */
package com.dalviza.melribex.creation.loaders;

import android.graphics.Point;
import android.net.Uri;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.model.album.GooglePhotosAlbum;
import com.dalviza.melribex.creation.model.album.Picasa;
import com.dalviza.melribex.util.IO;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class GooglePhotosAlbumOnSubscribe implements Observable.OnSubscribe<List<MediaItem>> {
    private final GooglePhotosAlbum album;

    public GooglePhotosAlbumOnSubscribe(GooglePhotosAlbum album) {
        this.album = album;
    }

    /**
     * States of the token walk: each WANT_ state waits for a particular token, and each IN_ state
     * is inside an entry or inside one of its nested values.
     */
    public enum AlbumState {
        WANT_FEED,
        WANT_ENTRY,
        WANT_START_OBJECT,
        IN_ENTRY,
        WANT_ID,
        WANT_SUMMARY,
        WANT_TITLE,
        WANT_TIMESTAMP,
        IN_ORIGINAL_VIDEO,
        IN_MEDIA_THUMBNAIL,
        WANT_THUMB_URL_VALUE,
        IN_MEDIA_CONTENT,
        WANT_CONTENT_URL_VALUE,
    }

    @Override
    public void call(Subscriber<? super List<MediaItem>> sub) {
        final List<MediaItem> items = new ArrayList<>();
        // The query asks for JSON and for up to 1000 entries starting at index 1, and limits each
        // entry to its id, title, summary, original-video data and media group. A null parser
        // skips parsing, and an empty list is emitted.
        final JsonParser jp = new Picasa(album.albumId).openFeed(album.getName() + "?alt=json&thumbsize=160c&imgmax=1600u&max-results=1000&start-index=1&fields=entry(id,title,summary,gphoto:originalvideo,media:group(media:thumbnail,media:content))");
        if (jp != null) {
            try {
                JsonToken t;
                // depth counts the objects that are currently open, and entryDepth records the
                // depth of the current entry's own object.
                int depth = 0;
                int entryDepth = 0;
                MediaItem item = null;
                Item mediaItem = null;
                List<Item> thumbnails = null;
                List<Item> contents = null;
                AlbumState state = AlbumState.WANT_FEED;

                for( ; ( t = jp.nextToken() ) != null; ) {
                    // getCurrentToken returns the token that nextToken just read, so this is the
                    // same token as t, and depth already counts an object that starts on it. For
                    // example, the root object is depth 1, the feed object 2 and an entry object
                    // 3, so entryDepth is 3 and the entry's END_OBJECT brings depth back to 2.
                    JsonToken previousToken = jp.getCurrentToken();
                    if (previousToken == JsonToken.START_OBJECT) {
                        depth++;
                    }
                    else if (previousToken == JsonToken.END_OBJECT) {
                        depth--;
                    }
                    switch (state) {
                        case WANT_FEED:
                            if (t == JsonToken.FIELD_NAME && "feed".equals(jp.getCurrentName())) {
                                state = AlbumState.WANT_ENTRY;
                            }
                            break;
                        case WANT_ENTRY:
                            if (t == JsonToken.FIELD_NAME && "entry".equals(jp.getCurrentName())) {
                                state = AlbumState.WANT_START_OBJECT;
                            }
                            break;
                        case WANT_START_OBJECT:
                            // Each object start seen in this state opens a new entry; the item is
                            // added to the list at once so that the later checks can take it out
                            // again with remove.
                            if (t == JsonToken.START_OBJECT) {
                                entryDepth = depth;
                                item = new MediaItem();
                                item.setProviderSourceName("Google Photos");
                                item.setProviderId("GooglePhoto");
                                items.add(item);
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case IN_ENTRY:
                            // The END_OBJECT of a nested value leaves depth at entryDepth or
                            // above; only the entry's own closing brace drops it below, which ends
                            // the entry and waits for the next entry object.
                            if (t == JsonToken.END_OBJECT && depth < entryDepth) {
                                state = AlbumState.WANT_START_OBJECT;
                            }
                            else if (t == JsonToken.FIELD_NAME) {
                                String name = jp.getCurrentName();
                                if ("id".equals(name)) {
                                    state = AlbumState.WANT_ID;
                                }
                                else if ("gphoto$timestamp".equals(name)) {
                                    state = AlbumState.WANT_TIMESTAMP;
                                }
                                else if ("gphoto$originalvideo".equals(name)) {
                                    state = AlbumState.IN_ORIGINAL_VIDEO;
                                }
                                else if ("title".equals(name)) {
                                    state = AlbumState.WANT_TITLE;
                                }
                                else if ("summary".equals(name)) {
                                    state = AlbumState.WANT_SUMMARY;
                                }
                                else if ("media$thumbnail".equals(name)) {
                                    state = AlbumState.IN_MEDIA_THUMBNAIL;
                                }
                                else if ("media$content".equals(name)) {
                                    state = AlbumState.IN_MEDIA_CONTENT;
                                    // contents is reset here as well as at START_ARRAY, so the
                                    // END_ARRAY check below always finds a non-null list that
                                    // belongs to this entry.
                                    contents = new ArrayList<>();
                                }
                            }
                            break;
                        case WANT_ID:
                            // Tokens before the first string value, such as a wrapping object's
                            // start and its field name, are skipped, so the value is found whether
                            // it is bare or nested. An id that does not start with http is
                            // dropped, but the state still returns to IN_ENTRY.
                            if (t == JsonToken.VALUE_STRING) {
                                String id = jp.getValueAsString();
                                if (id != null && id.startsWith("http")) {
                                    item.setId(jp.getValueAsString());
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case WANT_TIMESTAMP:
                            if (t == JsonToken.VALUE_STRING) {
                                String timestamp = jp.getValueAsString();
                                if (timestamp != null) {
                                    // The string is parsed as a long and divided by 1000, e.g.
                                    // "1500000000123" gives 1500000000. A non-numeric value throws
                                    // NumberFormatException, which the IOException handler below
                                    // does not catch.
                                    item.setDateTaken(Long.parseLong(timestamp) / 1000);
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case IN_ORIGINAL_VIDEO:
                            // The walk stays in this state until the END_OBJECT that closes the
                            // original-video object sends it back to IN_ENTRY.
                            switch (t) {
                                case END_OBJECT:
                                    state = AlbumState.IN_ENTRY;
                                    break;
                                case FIELD_NAME:
                                    // item is the current entry, so the duration is read for every
                                    // entry that has one.
                                    if (item != null) {
                                        if ("duration".equals(jp.getCurrentName())) {
                                            // nextIntValue moves to the value and returns it if it
                                            // is an integer, else 0; the result is multiplied by
                                            // 1000, so 12 becomes 12000. The value token is
                                            // consumed here, so the main loop never sees it.
                                            item.setDurationMillis(jp.nextIntValue(0) * 1000);
                                        }
                                    }
                                    break;
                            }
                            break;
                        case WANT_TITLE:
                            if (t == JsonToken.VALUE_STRING) {
                                item.setName(jp.getValueAsString());
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case WANT_SUMMARY:
                            if (t == JsonToken.VALUE_STRING) {
                                item.setDescription(jp.getValueAsString());
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case IN_MEDIA_THUMBNAIL:
                            // The walk expects an array of objects. START_ARRAY starts a fresh
                            // list and each START_OBJECT a fresh Item, whose url, height and width
                            // are read from its fields; each END_OBJECT adds that Item to the
                            // list, and END_ARRAY picks the winner.
                            switch (t) {
                                case END_OBJECT:
                                    thumbnails.add(mediaItem);
                                    break;
                                case END_ARRAY:
                                    // Select best thumbnail
                                    Item bestThumb = null;

                                    // Removing the item only drops it from the result; later
                                    // fields of this entry still write to the detached item.
                                    if (thumbnails == null) {
                                        items.remove(item);
                                    }
                                    else {
                                        for (Item thumb : thumbnails) {
                                            if (bestThumb == null) {
                                                bestThumb = thumb;
                                            }
                                            else if (thumb.width * thumb.height > bestThumb.width * bestThumb.height) {
                                                bestThumb = thumb;
                                            }
                                        }
                                        // the chosen thumbnail stays the current item
                                        mediaItem = bestThumb;

                                        if (bestThumb == null) {
                                            items.remove(item);
                                        } else {
                                            item.setThumbUri(Uri.parse(bestThumb.url));
                                            item.setThumbSize(new Point(bestThumb.width, bestThumb.height));
                                            // The thumbnail also serves as the source unless
                                            // media$content, read earlier in this entry, has
                                            // already set one. If content comes later, its
                                            // image-only branch overwrites the source.
                                            if (item.getSourceUri() == null) {
                                                item.setSourceUri(Uri.parse(bestThumb.url));
                                                item.setSourceSize(new Point(bestThumb.width, bestThumb.height));
                                            }
                                        }
                                    }
                                    state = AlbumState.IN_ENTRY;
                                    break;
                                case START_ARRAY:
                                    thumbnails = new ArrayList<>();
                                    break;
                                case START_OBJECT:
                                    mediaItem = new Item();
                                    break;
                                case FIELD_NAME:
                                    if (mediaItem != null) {
                                        if ("url".equals(jp.getCurrentName())) {
                                            // nextTextValue and nextIntValue read the following
                                            // value token. A url that is not a string gives null,
                                            // and a height or width that is not an integer gives
                                            // -1.
                                            mediaItem.url = jp.nextTextValue();
                                        }
                                        else if ("height".equals(jp.getCurrentName())) {
                                            mediaItem.height = jp.nextIntValue(-1);
                                        }
                                        else if ("width".equals(jp.getCurrentName())) {
                                            mediaItem.width = jp.nextIntValue(-1);
                                        }
                                    }
                                    break;
                            }
                            break;
                        case IN_MEDIA_CONTENT:
                            switch (t) {
                                case END_OBJECT:
                                    contents.add(mediaItem);
                                    break;
                                case END_ARRAY:
                                    // Select best image and best video
                                    Item bestContent = null;
                                    Item bestImageThumb = null;
                                    Item bestVideoThumb = null;

                                    // This break leaves only the token switch and skips the
                                    // selection below, so an empty content array drops the entry.
                                    if (contents.size() == 0) {
                                        items.remove(item);
                                        state = AlbumState.IN_ENTRY;
                                        break;
                                    }

                                    for (Item thumb : contents) {
                                        // An image candidate needs medium image and a type that
                                        // starts with image/ and does not end in gif; a video
                                        // candidate needs medium video and type video/mpeg4.
                                        // Within each group the largest area wins, and the earlier
                                        // one is kept on a tie.
                                        if ("image".equals(thumb.medium)
                                                && thumb.type.startsWith("image/")
                                                && !thumb.type.endsWith("gif")) {
                                            if (bestImageThumb == null) {
                                                bestImageThumb = thumb;
                                            }
                                            else if (thumb.width * thumb.height > bestImageThumb.width * bestImageThumb.height) {
                                                bestImageThumb = thumb;
                                            }
                                        }
                                        else if ("video".equals(thumb.medium)
                                                && "video/mpeg4".equals(thumb.type)) {
                                            if (bestVideoThumb == null) {
                                                bestVideoThumb = thumb;
                                            }
                                            else if (thumb.width * thumb.height > bestVideoThumb.width * bestVideoThumb.height) {
                                                bestVideoThumb = thumb;
                                            }
                                        }
                                    }

                                    // With no image candidate the entry is dropped, whether or not
                                    // a video was found.
                                    if (bestImageThumb == null) {
                                        items.remove(item);
                                    }
                                    else if (bestVideoThumb == null) {
                                        item.setSourceUri(Uri.parse(bestImageThumb.url));
                                        item.setSourceSize(new Point(bestImageThumb.width, bestImageThumb.height));
                                        item.setMimeType(bestImageThumb.type);
                                        item.setMediaType(1);
                                    }
                                    else {
                                        // With both found, the item and the video URL are handed
                                        // to MediaItemTranslator.Builder with the media type flag
                                        // set to true.
                                        new MediaItemTranslator.Builder(item)
                                                .withMediaType(true)
                                                .withSourceUri(Uri.parse(bestVideoThumb.url));
                                    }
                                    state = AlbumState.IN_ENTRY;
                                    break;
                                case START_ARRAY:
                                    contents = new ArrayList<>();
                                    break;
                                case START_OBJECT:
                                    mediaItem = new Item();
                                    break;
                                case FIELD_NAME:
                                    if (mediaItem != null) {
                                        if ("url".equals(jp.getCurrentName())) {
                                            mediaItem.url = jp.nextTextValue();
                                        }
                                        else if ("height".equals(jp.getCurrentName())) {
                                            mediaItem.height = jp.nextIntValue(-1);
                                        }
                                        else if ("width".equals(jp.getCurrentName())) {
                                            mediaItem.width = jp.nextIntValue(-1);
                                        }
                                        else if ("type".equals(jp.getCurrentName())) {
                                            mediaItem.type = jp.nextTextValue();
                                        }
                                        else if ("medium".equals(jp.getCurrentName())) {
                                            mediaItem.medium = jp.nextTextValue();
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
            catch(IOException e) {
            }
            finally {
                // The parser is closed in every case; an IOException is caught and dropped above,
                // so the items gathered before it are still emitted.
                IO.closeQuietly(jp);
            }
        }

        // The list is emitted once and then completion follows, whether parsing finished, stopped
        // on an IOException or never started.
        sub.onNext(items);
        sub.onCompleted();
    }

    /**
     * One candidate from a thumbnail or content array. width and height stay 0 if their fields
     * never appear and become -1 if present but not integers.
     */
    private class Item {
        String medium;
        String type;
        int width;
        int height;
        String url;
    }
}
