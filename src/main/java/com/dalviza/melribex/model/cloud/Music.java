package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.music.Track;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The music of a cloud melribex: the track and artist as shown under the player, the artist's
 * page and interactions with the melribex (when the artist has an account), the stores selling
 * it, and the full track when one can be used to create with.
 */
public class Music implements Parcelable {

    private String trackId;
    private String trackTitle;
    private String artistId;
    private String artistName;
    private Track track;
    private Artist artist;
    private ArtistInteractions artistInteractions;
    private List<MusicLink> buyLinks = new ArrayList<MusicLink>();

    public Music() {
    }

    protected Music(Parcel in) {
        trackId = in.readString();
        trackTitle = in.readString();
        artistId = in.readString();
        artistName = in.readString();
        track = (Track) in.readValue(Track.class.getClassLoader());
        artist = (Artist) in.readValue(Artist.class.getClassLoader());
        artistInteractions = (ArtistInteractions) in.readValue(ArtistInteractions.class.getClassLoader());
        buyLinks = new ArrayList<MusicLink>();
        in.readList(buyLinks, MusicLink.class.getClassLoader());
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

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public ArtistInteractions getArtistInteractions() {
        return artistInteractions;
    }

    public void setArtistInteractions(ArtistInteractions artistInteractions) {
        this.artistInteractions = artistInteractions;
    }

    /**
     * Never null: an absent list reads as empty.
     */
    public List<MusicLink> getBuyLinks() {
        return buyLinks != null ? buyLinks : new ArrayList<MusicLink>();
    }

    public void setBuyLinks(List<MusicLink> buyLinks) {
        this.buyLinks = buyLinks;
    }

    /**
     * True when the server sent the artist's interactions (likes, comments, reflips) with it.
     */
    @JsonIgnore
    public boolean hasArtistInteractions() {
        return artistInteractions != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(trackId);
        dest.writeString(trackTitle);
        dest.writeString(artistId);
        dest.writeString(artistName);
        dest.writeValue(track);
        dest.writeValue(artist);
        dest.writeValue(artistInteractions);
        dest.writeList(buyLinks);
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
