package com.dalviza.melribex.model;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.media.MediaItem;

import java.io.File;

/**
 * A photo frame: a still image taken from the gallery or the camera. It adds nothing to the
 * frame fields of FrameInfo.
 */
public class PhotoInfo extends FrameInfo {

    /**
     * The crop a new frame of this photo starts with (set by IO.getPhotoInfo from the auto crop
     * mode); null keeps the whole photo.
     */
    public Rect defaultCrop;

    public PhotoInfo() {
    }

    public PhotoInfo(Uri uri, File file, long dateTaken) {
        super(uri, file, dateTaken);
    }

    public PhotoInfo(MediaItem item, File file) {
        super(item.uri, file, item.dateAdded);
    }

    /**
     * Copy constructor, used by clone.
     */
    public PhotoInfo(PhotoInfo other) {
        super(other);
        defaultCrop = other.defaultCrop == null ? null : new Rect(other.defaultCrop);
    }

    protected PhotoInfo(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
