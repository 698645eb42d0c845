/*
 * Describes one catalogue track from the server: names and ids, three links held as Uri, the
 * store's name and price as text, and a sync flag. It is written to and rebuilt from a Parcel
 * field by field, the constructor reading in the order writeToParcel writes; Music carries one as
 * its optional catalogue track.
 */
package com.dalviza.melribex.api.music;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * One track of an artist as /v2/music/artists sends it: title, album and artist, the preview and
 * store links, the store's name and price, and whether the track can be synced to a melribex.
 */
public class Track extends AbstractModelObject {
    private String id;
    private String title;
    private String albumName;
    private String artistId;
    private String artistName;
    /**
     * The thumbnail, preview and store links are kept as parsed Uri values rather than strings,
     * and may be null.
     */
    private Uri thumbnailUrl;
    private Uri previewUrl;
    private Uri buyUrl;
    private String sourceName;
    /**
     * Held as text, so no currency arithmetic is done on it here.
     */
    private String price;
    private boolean syncEnabled;

    public Track() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: five strings, three Uri values, two
     * strings, then one byte for the flag.
     */
    protected Track(Parcel in) {
        id = in.readString();
        title = in.readString();
        albumName = in.readString();
        artistId = in.readString();
        artistName = in.readString();
        // readValue restores null as null, so a track without a thumbnail, preview or store link
        // comes back unchanged.
        thumbnailUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        previewUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        buyUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        sourceName = in.readString();
        price = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        syncEnabled = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Uri getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(Uri thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Uri getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(Uri previewUrl) {
        this.previewUrl = previewUrl;
    }

    public Uri getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(Uri buyUrl) {
        this.buyUrl = buyUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(albumName);
        dest.writeString(artistId);
        dest.writeString(artistName);
        // writeValue tags each Uri with its type, so readValue with Uri's class loader can rebuild
        // it, null included.
        dest.writeValue(thumbnailUrl);
        dest.writeValue(previewUrl);
        dest.writeValue(buyUrl);
        dest.writeString(sourceName);
        dest.writeString(price);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (syncEnabled ? 1 : 0));
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            // Rebuilds a track through the protected Parcel constructor.
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
