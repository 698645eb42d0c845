package com.dalviza.melribex.api.music;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;

/**
 * A piece of music chosen for a creation: where it came from (originalUri, a server track, a
 * device song, a prefab link), what it is, where it starts (offset, in ms) and the local file it
 * was prepared into (PrepareAudioTask). The fields are public; the callers set them directly.
 */
public class AudioInfo implements Parcelable {
    public Uri originalUri;
    public String trackId;
    public String title;
    public String artistName;
    public String albumName;
    public String mimeType;
    /**
     * Where the creation's audio starts in the track, in ms.
     */
    public long offset;
    /**
     * Length of the track in ms, as the media store reports it; 0 when unknown.
     */
    public long duration;
    /**
     * Where the music was picked ("Find Music", "My Music", "Top Songs"), for the metrics.
     */
    public String source;
    /**
     * Absolute path of the prepared local file; set with the file.
     */
    public String path;
    private File file;

    public AudioInfo() {
    }

    protected AudioInfo(Parcel in) {
        originalUri = (Uri) in.readValue(Uri.class.getClassLoader());
        trackId = in.readString();
        title = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        mimeType = in.readString();
        offset = in.readLong();
        duration = in.readLong();
        source = in.readString();
        path = in.readString();
        final String filePath = in.readString();
        file = filePath != null ? new File(filePath) : null;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        this.path = file != null ? file.getAbsolutePath() : null;
    }

    /**
     * True when the music was prepared into a local file that can be read.
     */
    public boolean hasValidFile() {
        return file != null && file.isFile() && file.canRead() && file.length() > 0;
    }

    /**
     * True when title, artist and album are all known.
     */
    @JsonIgnore
    public boolean isFullyPopulated() {
        return !isEmpty(title) && !isEmpty(artistName) && !isEmpty(albumName);
    }

    /**
     * The line shown for the music: "title - artist", or whichever of the two is known, or the
     * file name; never null.
     */
    @JsonIgnore
    public String getDisplayText() {
        if (!isEmpty(title) && !isEmpty(artistName)) {
            return title + " - " + artistName;
        } else if (!isEmpty(title)) {
            return title;
        } else if (!isEmpty(artistName)) {
            return artistName;
        } else if (file != null) {
            return file.getName();
        } else if (originalUri != null && originalUri.getLastPathSegment() != null) {
            return originalUri.getLastPathSegment();
        }
        return "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeValue(originalUri);
        dest.writeString(trackId);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeString(mimeType);
        dest.writeLong(offset);
        dest.writeLong(duration);
        dest.writeString(source);
        dest.writeString(path);
        dest.writeString(file != null ? file.getAbsolutePath() : null);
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
