/*
 * Holds a melribex's credited track and artist, its store links and optional catalogue Track, and
 * carries them through an Android Parcel field by field.
 */
package com.dalviza.melribex.api.music;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The music of a melribex: the track and artist it credits, the catalogue track when the server
 * knows it, and the stores selling it.
 */
public class Music implements Parcelable {
    private String trackId;
    private String trackTitle;
    private String artistId;
    private String artistName;
    /**
     * Starts empty and is kept non-null by setBuyLinks and the Parcel constructor.
     */
    private List<MusicLink> buyLinks = new ArrayList<>();
    private Track track;

    public Music() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go in at the
     * same place in both.
     */
    protected Music(Parcel in) {
        trackId = in.readString();
        trackTitle = in.readString();
        artistId = in.readString();
        artistName = in.readString();
        // readList appends into an existing list, so one is created first; links are rebuilt using
        // MusicLink's class loader.
        buyLinks = new ArrayList<>();
        in.readList(buyLinks, MusicLink.class.getClassLoader());
        // writeValue and readValue carry null too, so music without a catalogue track comes back
        // with track null.
        track = (Track) in.readValue(Track.class.getClassLoader());
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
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

    /**
     * Never null: a melribex without store links has an empty list.
     */
    public List<MusicLink> getBuyLinks() {
        return buyLinks;
    }

    public void setBuyLinks(List<MusicLink> buyLinks) {
        // A null list becomes an empty one, keeping getBuyLinks non-null.
        this.buyLinks = buyLinks == null ? new ArrayList<>() : buyLinks;
    }

    /**
     * The catalogue track, or null when the music is not one of the server's tracks.
     */
    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackId);
        dest.writeString(trackTitle);
        dest.writeString(artistId);
        dest.writeString(artistName);
        // Writes the links one value each, read back by readList in the Parcel constructor.
        dest.writeList(buyLinks);
        dest.writeValue(track);
    }

    public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
