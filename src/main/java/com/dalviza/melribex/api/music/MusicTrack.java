/*
 * Holds one track's metadata and preview clips, picks the clip to play and carries the track
 * between Android components as a Parcel. When no positive track length is set, the length comes
 * from the longest clip. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so adding or moving a field means changing both in step.
 */
package com.dalviza.melribex.api.music;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

import java.util.ArrayList;
import java.util.List;

public class MusicTrack extends AbstractModelObject {

    // in milliseconds
    private long trackLength;

    /**
     * Used only as the fallback clip's length when no clip with a positive length exists.
     */
    private long trackPreviewLength;
    private long offset;

    private String trackId;
    private String trackName;
    private String trackLabel;
    private String trackPrice;
    /**
     * May be null; a presence byte keeps null distinct from an empty list across parceling.
     */
    private List<PreviewClip> clips;

    private String artistId;
    private String artistName;

    private String albumId;
    private String albumName;

    private String currency;
    private String source;
    private String trackSource;

    private Uri thumbnailUrl;
    private Uri trackPreviewUrl;

    private Uri trackBuyUrl;

    private boolean syncEnabled;

    public String getId() {
        return trackId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public Uri getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Uri getTrackPreviewUrl() {
        return trackPreviewUrl;
    }

    public long getOffset() {
        return offset;
    }

    public Uri getLongestAvailableClip() {
        // Falls back to trackPreviewUrl when no clip qualifies, and that may itself be null.
        return getLongestAvailableClipInfo().getUrl();
    }

    public PreviewClip getLongestAvailableClipInfo() {
        // Keeps the clip with the strictly greatest length. Ties keep the earlier clip, and clips
        // of zero or negative length are never chosen. With clips of 30000 and 60000 ms, the 60000
        // one wins.
        PreviewClip clipInfo = null;
        long clipLengthMax = 0;

        if (clips != null && clips.size() != 0) {
            for (PreviewClip clip : clips) {
                if (clip.getLengthMillis() > clipLengthMax) {
                    clipLengthMax = clip.getLengthMillis();
                    clipInfo = clip;
                }
            }
        }

        // When no clip has a positive length, a new clip is built from trackPreviewLength and
        // trackPreviewUrl, so the method never returns null.
        if (clipInfo == null) {
            clipInfo = new PreviewClip();
            clipInfo.setLengthMillis(trackPreviewLength);
            clipInfo.setUrl(trackPreviewUrl);
        }

        return clipInfo;
    }

    public long getTrackLength() {
        // With trackLength 0 and clips of 30000 and 60000 ms this returns 60000. With no clips it
        // falls back to trackPreviewLength.
        return trackLength > 0 ? trackLength : getLongestAvailableClipInfo().getLengthMillis();
    }

    public static final Parcelable.Creator<MusicTrack> CREATOR = new Parcelable.Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromParcel(Parcel source) {
            return new MusicTrack(source);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };

    public MusicTrack() {

    }

    public MusicTrack(Parcel in) {
        trackId = in.readString();
        artistId = in.readString();
        albumId = in.readString();
        trackName = in.readString();
        albumName = in.readString();
        artistName = in.readString();
        trackLabel = in.readString();
        trackPrice = in.readString();
        currency = in.readString();
        source = in.readString();
        trackSource = in.readString();
        offset = in.readLong();
        // readValue with the Uri class loader restores either null or a Uri, matching writeValue.
        thumbnailUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        trackPreviewUrl = (Uri)in.readValue(Uri.class.getClassLoader());
        trackBuyUrl = (Uri)in.readValue(Uri.class.getClassLoader());
        // Booleans travel as one byte, 1 for true.
        syncEnabled = in.readByte() != 0;
        
        trackLength = in.readLong();
        trackPreviewLength = in.readLong();
        
        // 1 means a list was written. On 0, clips stays null rather than becoming an empty list,
        // as it was before writing.
        if (in.readByte() == 1) {
            clips = new ArrayList<PreviewClip>();
            in.readList(clips, PreviewClip.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackId);
        dest.writeString(artistId);
        dest.writeString(albumId);
        dest.writeString(trackName);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeString(trackLabel);
        dest.writeString(trackPrice);
        dest.writeString(currency);
        dest.writeString(source);
        dest.writeString(trackSource);
        dest.writeLong(offset);
        dest.writeValue(thumbnailUrl);
        dest.writeValue(trackPreviewUrl);
        dest.writeValue(trackBuyUrl);
        dest.writeByte((byte) (syncEnabled ? 1: 0));

        dest.writeLong(trackLength);    
        dest.writeLong(trackPreviewLength);

        // The presence byte lets the reader tell a null list from an empty one.
        if (clips != null) {
            dest.writeByte((byte) 1);
            dest.writeList(clips);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setTrackPreviewUrl(Uri trackPreviewUrl) {
        this.trackPreviewUrl = trackPreviewUrl;
    }

    public void setTrackPreviewLength(long trackPreviewLength) {
        this.trackPreviewLength = trackPreviewLength;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setClips(List<PreviewClip> clips) {
        this.clips = clips;
    }

    public void setTrackLength(long trackLength) {
        this.trackLength = trackLength;
    }

    /**
     * A track with every field at its default, used by MusicItem.EMPTY_ITEM.
     */
    public static final MusicTrack EMPTY = new MusicTrack();
}
