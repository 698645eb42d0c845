/*
 * Holds one media entry (a file path, content Uris, a media-store id or a local drawable resource)
 * along with its selection state, mentions and clip timings, and carries it between Android
 * components as a Parcelable. Identity comes from filePath and id alone, so equals and hashCode
 * ignore every other field. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order. Each list is preceded by a presence byte, so a null list comes back as
 * null.
 */
package com.dalviza.melribex.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.Mention;

import java.util.ArrayList;
import java.util.List;

public class MediaItem implements Parcelable {

    public String filePath = null;

    public String id = null;
    /**
     * -1 means unset, and getMediaType then reports 1 instead.
     */
    public int mediaType = -1;
    public String tag = null;
    public String caption = null;
    public String title = null;
    public String mimeType = null;
    public Uri uri = null;
    public Uri thumbnailUri = null;

    /**
     * For local resources
     */
    public int resourceId = -1;

    /**
     * -1 means there is no media-store id; MediaItems.showThumbnail checks for this value before
     * loading by id.
     */
    public long mediaId = -1;
    public long dateAdded = -1;

    public long duration = 0;

    public boolean selected = false;

    public boolean hidden = false;

    /**
     * Both lists start empty but become null after unparcelling when the written list was null.
     */
    public List<Mention> mentions = new ArrayList<>();

    public List<Clip> clips = new ArrayList<>();

    public MediaItem() {
    }

    /**
     * Returns the stored type, or 1 while it is still -1; e.g. a fresh MediaItem reports 1, while
     * one with mediaType 3 reports 3.
     */
    public int getMediaType() {
        if (mediaType != -1) {
            return mediaType;
        }
        return 1;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes in only filePath and id, the same fields equals compares, with a null field
        // counted as 0.
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class rather than instanceof, so a subclass instance never equals a
        // plain MediaItem.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MediaItem other = (MediaItem) obj;
        if (filePath == null) {
            if (other.filePath != null) {
                return false;
            }
        } else if (!filePath.equals(other.filePath)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(id);
        dest.writeInt(mediaType);
        dest.writeString(caption);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeValue(uri);
        dest.writeValue(thumbnailUri);
        dest.writeInt(resourceId);
        dest.writeLong(mediaId);
        dest.writeLong(dateAdded);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        // Flag byte 0x00 marks a null list and 0x01 a list that follows, so the reader can tell
        // null apart from empty.
        if (mentions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mentions);
        }
        if (clips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(clips);
        }
    }

    protected MediaItem(Parcel in) {
        filePath = in.readString();
        id = in.readString();
        mediaType = in.readInt();
        caption = in.readString();
        title = in.readString();
        mimeType = in.readString();
        uri = (Uri) in.readValue(Uri.class.getClassLoader());
        thumbnailUri = (Uri) in.readValue(Uri.class.getClassLoader());
        resourceId = in.readInt();
        mediaId = in.readLong();
        dateAdded = in.readLong();
        duration = in.readLong();
        selected = in.readByte() != 0;
        hidden = in.readByte() != 0;
        // Any byte other than 0x01 is taken as a null list.
        if (in.readByte() == 0x01) {
            mentions = new ArrayList<Mention>();
            in.readList(mentions, Mention.class.getClassLoader());
        } else {
            mentions = null;
        }
        if (in.readByte() == 0x01) {
            clips = new ArrayList<Clip>();
            in.readList(clips, Clip.class.getClassLoader());
        } else {
            clips = null;
        }
    }


    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
