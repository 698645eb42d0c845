package com.dalviza.melribex.model;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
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
     * Key of the photo in each bundle made by toBundles.
     */
    public static final String BUNDLE_KEY = "photoInfo";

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
    }

    protected PhotoInfo(Parcel in) {
        super(in);
    }

    /**
     * One bundle per photo, each holding the photo under BUNDLE_KEY, in the same order.
     */
    public static Bundle[] toBundles(PhotoInfo[] infos) {
        final Bundle[] bundles = new Bundle[infos.length];
        for (int i = 0; i < infos.length; i++) {
            bundles[i] = new Bundle();
            bundles[i].putParcelable(BUNDLE_KEY, infos[i]);
        }
        return bundles;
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
