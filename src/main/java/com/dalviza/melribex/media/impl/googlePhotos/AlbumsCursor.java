/*
 * Loads every album of the signed-in user from the Picasa album feed as a single page of media
 * items. fetchPage calls loadAlbums, which opens the feed through Picasa and walks the JSON token
 * stream with an AlbumState machine. The walk finds feed, then entry, then opens one item per
 * entry object and fills its id, title, thumbnail and photo-count description from the fields that
 * follow. The userId and albumId fields are scratch state shared by the id and user cases and are
 * reset at each entry. Albums reporting zero photos are dropped from the result.
 */
package com.dalviza.melribex.media.impl.googlePhotos;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.content.network.NetworkLoader;
import com.dalviza.melribex.util.IO;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

class AlbumsCursor extends NetworkLoader {
    /**
     * Used only to format the photo-count description from plural resources.
     */
    private Context context;
    /**
     * Sent by Picasa as the bearer token on the feed request.
     */
    private String token;
    private String userId;
    private String albumId;

    /**
     * Ignores the key and position: the whole album feed comes back as one page, and no next-page
     * token is set.
     */
    @Override
    public final NetworkLoader.Result fetchPage(Object key, int position) {
        return loadAlbums();
    }

    /**
     * Joins the current entry's ids; for example, user u1 and album a9 give /user/u1/albumid/a9.
     * Both ids must already be set.
     */
    private String buildAlbumPath() {
        return "/user/" + this.userId + "/albumid/" + this.albumId;
    }

    // Streams the album feed, tracking object depth to know where each entry ends.
    private NetworkLoader.Result<Void, MediaItem> loadAlbums() {
        // The item being filled for the current entry; it stays null until the first entry object
        // opens.
        MediaItem thisAlbum = null;
        // objectLevel holds the depth of the current entry object, and objectLevel2 holds the
        // running depth of the stream.
        int objectLevel = 0;
        NetworkLoader.Result<Void, MediaItem> result = new NetworkLoader.Result<>();
        Picasa picasa = new Picasa(this.token);
        JsonParser parser = picasa.openFeed("/user/default?alt=json&kind=album");
        try {
            if (parser != null) {
                AlbumState state = AlbumState.WANT_FEED;
                int objectLevel2 = 0;
                while (parser.nextToken() != null) {
                    JsonToken currentToken = parser.getCurrentToken();
                    // Depth is updated before the switch, so an entry's START_OBJECT is already
                    // counted in the level that is saved, and its END_OBJECT is already subtracted
                    // when the end check runs.
                    if (currentToken == JsonToken.START_OBJECT) {
                        objectLevel2++;
                    } else if (currentToken == JsonToken.END_OBJECT) {
                        objectLevel2--;
                    }
                    // Cases that end in continue keep or set their own next state; cases that
                    // break fall through to the reset to IN_ENTRY after the switch.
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
                                thisAlbum = new MediaItem();
                                thisAlbum.setProviderId("GPMediaProvider");
                                thisAlbum.setProviderSourceName("GooglePhoto");
                                result.items.add(thisAlbum);
                                // Reset here so ids from the previous entry cannot be combined
                                // with this entry's values.
                                this.userId = null;
                                this.albumId = null;
                                // Example: with the root object at depth 1 and the feed object at
                                // 2, an entry object is at depth 3. Nested objects inside it rise
                                // to 4 and return to 3, and only the entry's own close drops the
                                // depth to 2.
                                objectLevel = objectLevel2;
                                break;
                            }
                            continue;
                        case IN_ENTRY:
                            // The entry ends when its closing brace drops the depth below the
                            // saved level; the next START_OBJECT in the entry array then starts a
                            // new item.
                            if (currentToken == JsonToken.END_OBJECT && objectLevel2 < objectLevel) {
                                state = AlbumState.WANT_START_OBJECT;
                                continue;
                            }
                            if (currentToken == JsonToken.FIELD_NAME) {
                                String name = parser.getCurrentName();
                                // Each recognised field name switches to a state that waits for
                                // its value; unknown fields are passed over while the state stays
                                // IN_ENTRY.
                                if ("gphoto$id".equals(name)) {
                                    state = AlbumState.WANT_GPHOTO_ID;
                                    continue;
                                }
                                if ("gphoto$user".equals(name)) {
                                    state = AlbumState.WANT_GPHOTO_USER;
                                    continue;
                                }
                                if ("media$thumbnail".equals(name)) {
                                    state = AlbumState.WANT_THUMB_URL;
                                    continue;
                                }
                                if ("title".equals(name)) {
                                    state = AlbumState.WANT_TITLE;
                                    continue;
                                }
                                if ("gphoto$numphotos".equals(name)) {
                                    state = AlbumState.WANT_NUM_PHOTOS;
                                }
                            }
                            continue;
                        case WANT_GPHOTO_ID:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                this.albumId = parser.getValueAsString();
                                // The id is built only once both gphoto$id and gphoto$user have
                                // been read, so their order inside the entry does not matter.
                                if (this.userId != null) {
                                    thisAlbum.setId(buildAlbumPath());
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            continue;
                        case WANT_GPHOTO_USER:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                this.userId = parser.getValueAsString();
                                if (this.albumId != null) {
                                    thisAlbum.setId(buildAlbumPath());
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            continue;
                        case WANT_TITLE:
                            if (currentToken == JsonToken.VALUE_STRING) {
                                // Takes the first string value after the title field name.
                                thisAlbum.setName(parser.getValueAsString());
                                break;
                            }
                            continue;
                        case WANT_THUMB_URL:
                            // After the url field name, control falls into the next case. The
                            // field-name token is not a string value there, so it continues, and
                            // the following string value becomes the thumbnail URI.
                            if (currentToken == JsonToken.FIELD_NAME && "url".equals(parser.getCurrentName())) {
                                state = AlbumState.WANT_THUMB_URL_VALUE;
                            }
                        case WANT_THUMB_URL_VALUE:
                            if (currentToken != JsonToken.VALUE_STRING) {
                                continue;
                            }
                            thisAlbum.setThumbUri(Uri.parse(parser.getValueAsString()));
                            break;
                        case WANT_NUM_PHOTOS:
                            if (currentToken == JsonToken.VALUE_NUMBER_INT) {
                                int mCount = parser.getIntValue();
                                // An album with zero photos is removed from the result instead of
                                // getting a description.
                                if (mCount == 0) {
                                    result.items.remove(thisAlbum);
                                    break;
                                }
                                // Example: a count of 3 selects the plural form for 3 and passes 3
                                // as the format argument.
                                thisAlbum.setDescription(this.context.getResources().getQuantityString(R.plurals.fg_string_photos, mCount, Integer.valueOf(mCount)));
                                break;
                            }
                            continue;
                        default:
                            continue;
                    }
                    state = AlbumState.IN_ENTRY;
                }
            }
        } catch (IOException e) {
        } finally {
            // The parser is closed whether the loop ends normally or by an IOException; items
            // added before an exception stay in the result.
            IO.closeQuietly(parser);
        }
        return result;
    }

    /**
     * States of the token walk in loadAlbums: WANT_ states wait for one specific token, and
     * IN_ENTRY scans field names inside one album entry.
     */
    public enum AlbumState {
        WANT_FEED,
        WANT_ENTRY,
        WANT_START_OBJECT,
        IN_ENTRY,
        WANT_GPHOTO_ID,
        WANT_GPHOTO_USER,
        WANT_TITLE,
        WANT_THUMB_URL,
        WANT_THUMB_URL_VALUE,
        WANT_NUM_PHOTOS
    }

}
