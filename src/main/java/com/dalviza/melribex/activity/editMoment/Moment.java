/*
 * Carries the edit settings of one media item and lets Android pass it between components through
 * a Parcel. Items come from a Uri with clips, from a FrameData, or from a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, so any field added
 * to one must be added at the same position in the other.
 */
package com.dalviza.melribex.activity.editMoment;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class Moment implements Parcelable {
    /** Original Uri of the media */
    public Uri uri;

    public int order;
    public boolean hasVideo;
    public boolean mixAudio;
    public List<TextInfo> texts = new ArrayList<TextInfo>();
    public TextInfo topText;
    public TextInfo bottomText;
    public List<Clip> clips;
    public RectF crop;
    public float rotation;

    public Moment() {
    }

    /**
     * Marks the item as video; texts stays the empty list and crop stays null.
     */
    public Moment(Uri uri, List<Clip> frames) {
        this.uri = uri;
        this.clips = frames;
        this.hasVideo = true;
    }

    /**
     * A zero marker byte restores texts or clips as null rather than an empty list.
     */
    protected Moment(Parcel in) {
        uri = (Uri) in.readValue(Uri.class.getClassLoader());
        order = in.readInt();
        hasVideo = in.readByte() != 0;
        mixAudio = in.readByte() != 0;
        if (in.readByte() == 0x01) {
            texts = new ArrayList<TextInfo>();
            in.readList(texts, TextInfo.class.getClassLoader());
        } else {
            texts = null;
        }
        if (in.readByte() == 0x01) {
            clips = new ArrayList<Clip>();
            in.readList(clips, Clip.class.getClassLoader());
        } else {
            clips = null;
        }
        crop = (RectF) in.readValue(RectF.class.getClassLoader());
        rotation = in.readFloat();
        topText = (TextInfo) in.readValue(TextInfo.class.getClassLoader());
        bottomText = (TextInfo) in.readValue(TextInfo.class.getClassLoader());
    }

    /**
     * clips are taken only when the info is a VideoInfo, and topText and bottomText stay null;
     * texts refers to the same list object as frameData.texts.
     */
    public Moment(FrameData frameData) {
        this.uri = frameData.info.originalUri;
        this.order = frameData.order;
        this.hasVideo = frameData.info.is(VideoInfo.class);
        this.mixAudio = frameData.mixAudio;
        this.texts = frameData.texts;
        if (hasVideo) {
            this.clips = frameData.info.as(VideoInfo.class).clips;
        }
        this.crop = frameData.crop;
        this.rotation = frameData.rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(uri);
        dest.writeInt(order);
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeByte((byte) (mixAudio ? 1 : 0));
        // A presence byte precedes each list so a null list survives the round trip apart from an
        // empty one.
        if (texts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(texts);
        }
        if (clips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(clips);
        }
        dest.writeValue(crop);
        dest.writeFloat(rotation);
        dest.writeValue(topText);
        dest.writeValue(bottomText);
    }

    public static final Parcelable.Creator<Moment> CREATOR = new Parcelable.Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };
}
