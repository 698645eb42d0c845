package com.dalviza.melribex.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * The music of a locally made melribex: where it came from (originalUri, and the category it was
 * picked in), what it is, where it starts (offset, in ms), the local file it was copied to and that
 * file's extension. Stored as JSON with the melribex (audio_info_obj) and passed in Parcels; the
 * fields are public, the callers set them directly.
 */
public class AudioInfo implements Parcelable {
    public Uri originalUri;
    public File file;
    public String fileExtension;
    public String title;
    public String artistName;
    public String albumName;
    public String categoryId;
    /**
     * Where the melribex's audio starts in the track, in ms.
     */
    public long offset;
    /**
     * Where the music was picked, for the metrics.
     */
    public String source;

    public AudioInfo() {
    }

    protected AudioInfo(Parcel in) {
        originalUri = (Uri) in.readValue(Uri.class.getClassLoader());
        final String path = in.readString();
        file = path != null ? new File(path) : null;
        fileExtension = in.readString();
        title = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        categoryId = in.readString();
        offset = in.readLong();
        source = in.readString();
    }

    /**
     * The line shown for the music: "title - artist", or whichever of the two is known, or the
     * file name; never null.
     */
    public String getDisplayText() {
        final boolean hasTitle = title != null && title.length() > 0;
        final boolean hasArtist = artistName != null && artistName.length() > 0;
        if (hasTitle && hasArtist) {
            return title + " - " + artistName;
        } else if (hasTitle) {
            return title;
        } else if (hasArtist) {
            return artistName;
        } else if (file != null) {
            return file.getName();
        } else if (originalUri != null && originalUri.getLastPathSegment() != null) {
            return originalUri.getLastPathSegment();
        }
        return "";
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeValue(originalUri);
        dest.writeString(file != null ? file.getAbsolutePath() : null);
        dest.writeString(fileExtension);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeString(categoryId);
        dest.writeLong(offset);
        dest.writeString(source);
    }

    public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
