/*
 * Extends FrameInfo with a duration in milliseconds and a list of clips. Parceling appends these
 * after FrameInfo's data, each behind a presence byte so either can be null. The copy constructor
 * copies each clip through Clip's copy constructor.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.media.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoInfo extends FrameInfo {

	/**
	 * Defaults to 10000 ms when no duration is given.
	 */
	public Long durationMillis = TimeUnit.SECONDS.toMillis(10);
	public List<Clip> clips = new ArrayList<Clip>();
	
	public VideoInfo() {}

	public VideoInfo(Uri uri, File defaultCacheDir, long dateAdded) {
		super(uri, defaultCacheDir, dateAdded);
	}

	public VideoInfo(MediaItem item, File thumb) {
		super(item.uri, thumb, item.dateAdded);
		this.durationMillis = item.duration;
	}

	protected VideoInfo(Parcel in) {
		super(in);
		// A 0 byte marks null; reads must follow the order of writeToParcel.
		this.durationMillis = in.readByte() == 0 ? null : Long.valueOf(in.readLong());
        if (in.readByte() == 1) {
            this.clips = new ArrayList<Clip>();
            in.readList(this.clips, Clip.class.getClassLoader());
        } else {
            // Clips can be null after unparceling even though the field starts as an empty list;
            // the copy constructor needs a non-null list to iterate.
            this.clips = null;
        }
	}

	public VideoInfo(VideoInfo other) {
		super(other);
		this.durationMillis = other.durationMillis;
		for (Clip clip : other.clips)
			this.clips.add(new Clip(clip));
	}

	protected long getClipsDuration() {
		// Clip.toDurationSeconds gives whole seconds, converted here to milliseconds.
		return TimeUnit.SECONDS.toMillis(Clip.toDurationSeconds(clips));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		if (this.durationMillis == null) {
			dest.writeByte((byte) (0));
        } else {
			dest.writeByte((byte) (1));
			dest.writeLong(this.durationMillis);
        }
        if (this.clips == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.clips);
        }
	}

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
