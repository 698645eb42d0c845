/*
 * A share payload holding one video path. It reports type 1, is written to and read from a Parcel
 * as a single string, and passes checkArgs only when the path is non-empty.
 */
package com.ss.android.ugc.live.tools.share.msg;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HotSoonVideoObject extends HotSoonBaseObject {

    private String videoPath;

    @Override
    public int getObjectType() {
        return 1;
    }

    @Override
    public boolean checkArgs() {
        // A default-constructed object has a null path, so it fails this check.
        return !TextUtils.isEmpty(videoPath);
    }

    public HotSoonVideoObject() {
    }

    /**
     * Reads fields in the same order that writeToParcel writes them, so adding a field means
     * changing both methods together.
     */
    public HotSoonVideoObject(Parcel in) {
        videoPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
    }

    public static final Parcelable.Creator<HotSoonVideoObject> CREATOR = new Parcelable.Creator<HotSoonVideoObject>() {

        @Override
        public HotSoonVideoObject createFromParcel(Parcel source) {
            return new HotSoonVideoObject(source);
        }

        @Override
        public HotSoonVideoObject[] newArray(int size) {
            return new HotSoonVideoObject[size];
        }
    };

    public String getVideoPath() {
        return videoPath;
    }
}
