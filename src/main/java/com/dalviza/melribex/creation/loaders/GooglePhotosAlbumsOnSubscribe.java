/*
 * Lists the Google Photos albums of an account, emits them once as a list and then completes. It
 * opens the account's album feed through Picasa and walks its JSON tokens with a state machine and
 * a depth count, creating a GooglePhotosAlbum for each entry object. Inside an entry it fills in
 * the album's name from the user and album ids, its title, a cover URI from the first thumbnail
 * URL and its photo count, and it drops albums that report zero photos. The instance fields user
 * and albumId carry the current entry's ids between these steps.
 */
package com.dalviza.melribex.creation.loaders;

import android.net.Uri;

import com.annimon.stream.Optional;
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

public class GooglePhotosAlbumsOnSubscribe implements Observable.OnSubscribe<List<GooglePhotosAlbum>> {

    private final String accountName;

    public GooglePhotosAlbumsOnSubscribe(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Ids of the entry being parsed; both are cleared when each entry starts, so one entry's ids
     * never complete another entry's name.
     */
    private String user;
    private String albumId;

    /**
     * Builds the album name from the two ids; e.g. user u1 and album 42 give /user/u1/albumid/42.
     */
    private String albumPath() {
        return "/user/" + user + "/albumid/" + albumId;
    }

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
        WANT_NUM_PHOTOS,
    }

    @Override
    public void call(Subscriber<? super List<GooglePhotosAlbum>> sub) {
        final List<GooglePhotosAlbum> albums = new ArrayList<>();
        // Asks for the default user's albums as JSON, each limited to its id, user, title, photo
        // count and thumbnail. If the feed cannot be opened the parser is null, and an empty list
        // is emitted.
        final JsonParser jp = new Picasa(accountName).openFeed("/user/default?alt=json&kind=album&fields=entry(gphoto:id,gphoto:user,title,gphoto:numphotos,media:group(media:thumbnail))");
        if (jp != null) {
            try {
                JsonToken t;
                int depth = 0;
                int entryDepth = 0;
                GooglePhotosAlbum album = null;
                AlbumState state = AlbumState.WANT_FEED;

                for( ; ( t = jp.nextToken() ) != null; ) {
                    // This is the token just read, the same as t, so depth already counts an
                    // object that starts on it; the entry's closing brace is then the first
                    // END_OBJECT that drops depth below entryDepth.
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
                            if (t == JsonToken.START_OBJECT) {
                                entryDepth = depth;
                                // The album is added at once so that a zero photo count can remove
                                // it later.
                                album = new GooglePhotosAlbum(this.accountName);
                                state = AlbumState.IN_ENTRY;
                                albums.add(album);
                                this.user = null;
                                this.albumId = null;
                            }
                            break;
                        case IN_ENTRY:
                            if (t == JsonToken.END_OBJECT && depth < entryDepth) {
                                state = AlbumState.WANT_START_OBJECT;
                            }
                            else if (t == JsonToken.FIELD_NAME) {
                                String name = jp.getCurrentName();
                                if ("gphoto$id".equals(name)) {
                                    state = AlbumState.WANT_GPHOTO_ID;
                                }
                                else if ("gphoto$user".equals(name)) {
                                    state = AlbumState.WANT_GPHOTO_USER;
                                }
                                else if ("media$thumbnail".equals(name)) {
                                    state = AlbumState.WANT_THUMB_URL;
                                }
                                else if ("title".equals(name)) {
                                    state = AlbumState.WANT_TITLE;
                                }
                                else if ("gphoto$numphotos".equals(name)) {
                                    state = AlbumState.WANT_NUM_PHOTOS;
                                }
                            }
                            break;
                        case WANT_GPHOTO_ID:
                            if (t == JsonToken.VALUE_STRING) {
                                this.albumId = jp.getValueAsString();
                                // The name is set when the second of the two ids arrives, in
                                // either order; an entry that lacks one of them is never given a
                                // name here.
                                if (this.user != null)
                                    album.name = albumPath();
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case WANT_GPHOTO_USER:
                            if (t == JsonToken.VALUE_STRING) {
                                this.user = jp.getValueAsString();
                                if (this.albumId != null)
                                    album.name = albumPath();
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case WANT_TITLE:
                            if (t == JsonToken.VALUE_STRING) {
                                album.title = jp.getValueAsString();
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case WANT_THUMB_URL:
                            // The walk skips tokens until the thumbnail's url field. There is no
                            // break, so every token seen here also goes through the next case,
                            // which takes any string value as the cover.
                            if (t == JsonToken.FIELD_NAME && "url".equals(jp.getCurrentName())) {
                                state = AlbumState.WANT_THUMB_URL_VALUE;
                            }
                        case WANT_THUMB_URL_VALUE:
                            if (t == JsonToken.VALUE_STRING) {
                                // Only one URL is used: the state returns to IN_ENTRY, where later
                                // url fields of the thumbnail array are not matched.
                                album.coverUri = Optional.of(Uri.parse(jp.getValueAsString()));
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                        case WANT_NUM_PHOTOS:
                            // Only an integer token is taken. A count of zero removes the album
                            // from the result, while later fields still write to the detached
                            // object.
                            if (t == JsonToken.VALUE_NUMBER_INT) {
                                int count = jp.getIntValue();
                                if (count == 0) {
                                    albums.remove(album);
                                }
                                else {
                                    album.count = count;
                                }
                                state = AlbumState.IN_ENTRY;
                            }
                            break;
                    }
                }
            }
            catch(IOException e) {
            }
            finally {
                // The parser is closed in every case; an IOException is dropped above, so the
                // albums parsed before it are still emitted.
                IO.closeQuietly(jp);
            }
        }

        sub.onNext(albums);
        sub.onCompleted();
    }
}
