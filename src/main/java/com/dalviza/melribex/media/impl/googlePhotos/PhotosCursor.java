/*
 * Loads the photos of one feed from the Picasa API a page at a time, turning each feed entry into
 * a media item. fetchPage passes its key, a 1-based start index, to loadPhotos. loadPhotos
 * requests up to 1000 results from that index and returns the index of the following page as the
 * next token. The JSON stream is walked token by token with an AlbumState machine that collects
 * each entry's id, timestamp, title, summary, largest thumbnail and largest non-GIF image. An
 * entry is kept only if both a thumbnail and an image source were found, and an empty page stops
 * further paging.
 */
package com.dalviza.melribex.media.impl.googlePhotos;

import android.net.Uri;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.content.network.NetworkLoader;
import com.dalviza.melribex.util.IO;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PhotosCursor extends NetworkLoader {
    /**
     * Feed path appended to the Picasa feed base; query parameters are added on each request.
     */
    private String feedUrl;
    private String token;

    /**
     * One thumbnail or content object of an entry. Width and height stay 0 when absent and become
     * -1 when the value is not an integer.
     */
    private class Item {
        int height;
        String medium;
        String mimeType;
        String url;
        int width;
    }

    @Override
    public final NetworkLoader.Result fetchPage(Object key, int position) {
        return loadPhotos((Integer) key);
    }

    // Streams one page of the photo feed, tracking object depth to know where each entry ends.
    private NetworkLoader.Result<Integer, MediaItem> loadPhotos(Integer offset) {
        NetworkLoader.Result<Integer, MediaItem> result = new NetworkLoader.Result<>();
        Picasa picasa = new Picasa(this.token);
        // Start indexes are 1-based, so null, zero and negative keys are raised to 1.
        if (offset == null || offset.intValue() <= 0) {
            offset = Integer.valueOf(1);
        }
        JsonParser parser = picasa.openFeed(this.feedUrl + "?alt=json&thumbsize=160c&imgmax=1600u&max-results=1000&start-index=" + offset);
        // The next token is set before parsing: a start of 1 gives 1001, and a start of 1001 gives
        // 2001. It is cleared below when this page holds no items.
        result.nextToken = Integer.valueOf(offset.intValue() + 1000);
        if (parser != null) {
            try {
                AlbumState state = AlbumState.WANT_FEED;
                int objectLevel = 0;
                MediaItem thisItem = null;
                // content collects the Item objects of the thumbnail or content array being read.
                // selectedThumb is the object being filled, and after each array it is reused to
                // hold the chosen thumbnail.
                List<Item> content = null;
                Item selectedThumb = null;
                int objectLevel2 = 0;
                // Both flags reset at each entry start and decide, at the entry's end, whether the
                // item is kept.
                boolean hasThumb = false;
                boolean hasSource = false;
                while (parser.nextToken() != null) {
                    JsonToken currentToken = parser.getCurrentToken();
                    if (currentToken == JsonToken.START_OBJECT) {
                        objectLevel2++;
                    } else if (currentToken == JsonToken.END_OBJECT) {
                        objectLevel2--;
                    }
                    // Cases ending in continue keep or set their own state; cases that break reach
                    // the reset to IN_ENTRY after the switch.
                    switch (state) {
                        case WANT_FEED:
                            if (currentToken == JsonToken.FIELD_NAME && "feed".equals(parser.getCurrentName())) {
                                state = AlbumState.WANT_ENTRY;
                            }
                            continue;
                        case WANT_ENTRY:
                            if (currentToken == JsonToken.FIELD_NAME && "entry".equals(parser.getCurrentName())) {
                                state = AlbumState.WANT_START_OBJECT;
                            }
                            continue;
                        case WANT_START_OBJECT:
                            if (currentToken == JsonToken.START_OBJECT) {
                                thisItem = new MediaItem();
                                thisItem.setProviderSourceName("GooglePhoto");
                                thisItem.setProviderId("GPMediaProvider");
                                result.items.add(thisItem);
                                hasThumb = false;
                                hasSource = false;
                                // Depth is counted before the switch, so this saves the depth
                                // including the entry's own object. The entry's closing brace
                                // drops below it, while nested objects do not.
                                objectLevel = objectLevel2;
                                break;
                            }
                            continue;
                        case IN_ENTRY:
                            if (currentToken == JsonToken.END_OBJECT && objectLevel2 < objectLevel) {
                                // An item missing either a thumbnail or an image source is dropped
                                // at the end of its entry.
                                if (!hasThumb || !hasSource) {
                                    result.items.remove(thisItem);
                                }
                                state = AlbumState.WANT_START_OBJECT;
                                continue;
                            }
                            if (currentToken == JsonToken.FIELD_NAME) {
                                String name = parser.getCurrentName();
                                if ("id".equals(name)) {
                                    state = AlbumState.WANT_ID;
                                    continue;
                                }
                                if ("gphoto$timestamp".equals(name)) {
                                    state = AlbumState.WANT_TIMESTAMP;
                                    continue;
                                }
                                if ("title".equals(name)) {
                                    state = AlbumState.WANT_TITLE;
                                    continue;
                                }
                                if ("summary".equals(name)) {
                                    state = AlbumState.WANT_SUMMARY;
                                    continue;
                                }
                                if ("media$thumbnail".equals(name)) {
                                    state = AlbumState.IN_MEDIA_THUMBNAIL;
                                    continue;
                                }
                                if ("media$content".equals(name)) {
                                    content = new ArrayList<>();
                                    state = AlbumState.IN_MEDIA_CONTENT;
                                }
                            }
                            continue;
                        case WANT_ID:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                String val = parser.getValueAsString();
                                // Only id values starting with http become the item id; other ids
                                // are ignored but still end the wait.
                                if (val != null && val.startsWith("http")) {
                                    thisItem.setId(parser.getValueAsString());
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            continue;
                        case WANT_TIMESTAMP:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                String tVal = parser.getValueAsString();
                                if (tVal != null) {
                                    // The timestamp string is parsed as a long and divided by
                                    // 1000; for example, 1500000000123 becomes 1500000000.
                                    thisItem.setDateTaken(Long.parseLong(tVal) / 1000L);
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            continue;
                        case WANT_TITLE:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                thisItem.setName(parser.getValueAsString());
                                break;
                            }
                            continue;
                        case WANT_SUMMARY:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                thisItem.setDescription(parser.getValueAsString());
                                break;
                            }
                            continue;
                        case IN_MEDIA_THUMBNAIL:
                            switch (currentToken) {
                                // Each object in the thumbnail array becomes an Item, which is
                                // added to content when the object closes.
                                case START_ARRAY:
                                    content = new ArrayList<>();
                                    continue;
                                case START_OBJECT:
                                    selectedThumb = new Item();
                                    continue;
                                case FIELD_NAME:
                                    if (selectedThumb != null && "url".equals(parser.getCurrentName())) {
                                        // nextTextValue and nextIntValue move the parser onto the
                                        // value, so the loop never sees these value tokens and the
                                        // depth count is unaffected. A non-integer width or height
                                        // becomes -1.
                                        selectedThumb.url = parser.nextTextValue();
                                        continue;
                                    }
                                    if (selectedThumb != null && "height".equals(parser.getCurrentName())) {
                                        selectedThumb.height = parser.nextIntValue(-1);
                                        continue;
                                    }
                                    if (selectedThumb != null && "width".equals(parser.getCurrentName())) {
                                        selectedThumb.width = parser.nextIntValue(-1);
                                    }
                                    continue;
                                case END_OBJECT:
                                    content.add(selectedThumb);
                                    continue;
                                case END_ARRAY:
                                    if (content == null) {
                                        result.items.remove(thisItem);
                                    } else {
                                        // Keep the largest thumbnail; ties keep the earlier one.
                                        selectedThumb = null;
                                        for (Item thumb2 : content) {
                                            if (selectedThumb == null) {
                                                selectedThumb = thumb2;
                                            } else if (thumb2.width * thumb2.height > selectedThumb.width * selectedThumb.height) {
                                                selectedThumb = thumb2;
                                            }
                                        }
                                        // An empty thumbnail array leaves no choice and removes
                                        // the item.
                                        if (selectedThumb != null) {
                                            thisItem.setThumbUri(Uri.parse(selectedThumb.url));
                                            hasThumb = true;
                                        } else {
                                            result.items.remove(thisItem);
                                        }
                                    }
                                    // This case leaves by continue, so the return to IN_ENTRY is
                                    // set here rather than after the switch.
                                    state = AlbumState.IN_ENTRY;
                                    continue;
                                default:
                                    continue;
                            }
                        case IN_MEDIA_CONTENT:
                            // The content array is collected the same way as thumbnails, and each
                            // object's mime type and medium are read as well.
                            switch (currentToken) {
                                case START_ARRAY:
                                    content = new ArrayList<>();
                                    continue;
                                case START_OBJECT:
                                    selectedThumb = new Item();
                                    continue;
                                case FIELD_NAME:
                                    if (selectedThumb != null && "url".equals(parser.getCurrentName())) {
                                        selectedThumb.url = parser.nextTextValue();
                                        continue;
                                    }
                                    if (selectedThumb != null && "height".equals(parser.getCurrentName())) {
                                        selectedThumb.height = parser.nextIntValue(-1);
                                        continue;
                                    }
                                    if (selectedThumb != null && "width".equals(parser.getCurrentName())) {
                                        selectedThumb.width = parser.nextIntValue(-1);
                                        continue;
                                    }
                                    if (selectedThumb != null && "type".equals(parser.getCurrentName())) {
                                        selectedThumb.mimeType = parser.nextTextValue();
                                        continue;
                                    }
                                    if (selectedThumb != null && "medium".equals(parser.getCurrentName())) {
                                        selectedThumb.medium = parser.nextTextValue();
                                    }
                                    continue;
                                case END_OBJECT:
                                    content.add(selectedThumb);
                                    continue;
                                case END_ARRAY: {
                                    // An empty content array removes the item. The break leaves
                                    // the inner switch and the one below leaves the outer switch,
                                    // so the state still returns to IN_ENTRY.
                                    if (content.size() == 0) {
                                        result.items.remove(thisItem);
                                        break;
                                    }
                                    // Keep the largest non-GIF image.
                                    Item selectedContent = null;
                                    for (Item pick : content) {
                                        // Only image/ types not ending in gif are candidates. A
                                        // pick that is not larger than the current choice is
                                        // replaced by that choice, so ties keep the earlier one.
                                        // For example, image/jpeg 800x600 (480000), then
                                        // video/mp4, then image/jpeg 1600x1200 (1920000) selects
                                        // the 1600x1200 entry.
                                        if (pick.mimeType.startsWith("image/") && !pick.mimeType.endsWith("gif")) {
                                            if (!(selectedContent == null || pick.width * pick.height > selectedContent.width * selectedContent.height)) {
                                                pick = selectedContent;
                                            }
                                            selectedContent = pick;
                                        }
                                    }
                                    if (selectedContent == null) {
                                        result.items.remove(thisItem);
                                        break;
                                    }
                                    // Setting hasSource here is what lets the item survive the
                                    // end-of-entry check.
                                    thisItem.setSourceUri(Uri.parse(selectedContent.url));
                                    hasSource = true;
                                    thisItem.setMimeType(selectedContent.mimeType);
                                    thisItem.setMediaType(1);
                                    break;
                                }
                                default:
                                    continue;
                            }
                            break;
                        default:
                            continue;
                    }
                    state = AlbumState.IN_ENTRY;
                }
            } catch (IOException e) {
                // Parse fail
                result.items.clear();
            } finally {
                IO.closeQuietly(parser);
            }
        }
        // An empty page, whether it had no entries, had every entry dropped or hit a read error,
        // clears the next token and marks the loader as having no more pages.
        if (result.items.size() == 0) {
            result.nextToken = null;
            this.hasMore = false;
        }
        return result;
    }

    /**
     * States of the token walk in loadPhotos; the IN_MEDIA_ states each consume a whole thumbnail
     * or content array.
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
        IN_MEDIA_THUMBNAIL,
        WANT_THUMB_URL_VALUE,
        IN_MEDIA_CONTENT,
        WANT_CONTENT_URL_VALUE
    }
}
