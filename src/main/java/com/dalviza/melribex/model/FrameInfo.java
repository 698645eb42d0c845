/*
 * Base description of a frame's source media: file, original URI, pixel size, selection order,
 * provider, capture time and location. Jackson reads the "@type" property to choose the PhotoInfo,
 * VideoInfo or MusicVideoInfo subclass. Android parcels go through writeToParcel and the Parcel
 * constructor, which must read fields in the order they were written. is and as give typed access
 * to subclasses, and clone copies through each subclass's own copy constructor.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.File;
import java.io.Serializable;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property="@type",
        defaultImpl = PhotoInfo.class,
        visible=true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = PhotoInfo.class, name = "photo"),
        @JsonSubTypes.Type(value = VideoInfo.class, name = "video"),
        @JsonSubTypes.Type(value = MusicVideoInfo.class, name = "musicvideo")
})
public abstract class FrameInfo implements Parcelable, Serializable {
    public File file;
    public Uri originalUri;

    public Integer width;
    public Integer height;

    public Integer selectionOrder;

    public String providerId;
    public String providerSourceName;

    public Long dateTaken;
    public Double latitude;
    public Double longitude;

    public FrameInfo() { }

    public FrameInfo(Uri originalUri, File file, long dateTaken) {
        this.originalUri = originalUri;
        this.file = file;
        this.dateTaken = dateTaken;
    }

    // Shallow copy: File, Uri and the boxed numbers are immutable, so sharing the references
    // between copies cannot carry a change from one copy to the other.
    public FrameInfo(FrameInfo frameInfo) {
        this.file = frameInfo.file;
        this.originalUri = frameInfo.originalUri;
        this.selectionOrder = frameInfo.selectionOrder;
        this.providerId = frameInfo.providerId;
        this.providerSourceName = frameInfo.providerSourceName;
        this.dateTaken = frameInfo.dateTaken;
        this.width = frameInfo.width;
        this.height = frameInfo.height;
        this.latitude = frameInfo.latitude;
        this.longitude = frameInfo.longitude;
    }

    // Throws ClassCastException when this object is not an instance of the given class; check with
    // is first.
    public <T extends FrameInfo> T as(Class<T> frameInfoClass) {
        return frameInfoClass.cast(this);
    }

    public <T extends FrameInfo> boolean is(Class<T> frameInfoClass) {
        return frameInfoClass.isInstance(this);
    }

    /** Copies this instance through the subclass's copy constructor. */
    @Override
    protected FrameInfo clone() {
        try {
            // Looks up a public constructor whose single parameter is exactly the runtime class,
            // so a PhotoInfo needs a public PhotoInfo(PhotoInfo); a missing or failing constructor
            // surfaces as a RuntimeException wrapping the cause.
            return this.getClass().getConstructor(this.getClass()).newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The file is parcelled as its absolute path and rebuilt with new File, so even a relative
        // file comes back as an absolute path.
        if (this.file == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(this.file.getAbsolutePath());
        }
        // writeValue tags the value's type, so a null originalUri round-trips as null without a
        // separate presence byte.
        dest.writeValue(this.originalUri);
        // Each nullable boxed field gets a presence byte, 0x00 for null and 0x01 for a value; the
        // sequence file, originalUri, dateTaken, selectionOrder, providerId, providerSourceName,
        // width, height, latitude, longitude must match FrameInfo(Parcel).
        if (this.dateTaken == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.dateTaken);
        }
        if (this.selectionOrder == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(this.selectionOrder);
        }
        dest.writeString(this.providerId);
        dest.writeString(this.providerSourceName);
        if (this.width == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(this.width);
        }
        if (this.height == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(this.height);
        }
        if (this.latitude == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(this.latitude);
        }
        if (this.longitude == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(this.longitude);
        }
    }

    protected FrameInfo(Parcel in) {
        if (in.readByte() == 0x00) {
            this.file = null;
        } else {
            this.file = new File(in.readString());
        }
        this.originalUri = (Uri) in.readValue(Uri.class.getClassLoader());
        if (in.readByte() == 0x00) {
            this.dateTaken = null;
        } else {
            this.dateTaken = in.readLong();
        }
        if (in.readByte() == 0x00) {
            this.selectionOrder = null;
        } else {
            this.selectionOrder = in.readInt();
        }
        this.providerId = in.readString();
        this.providerSourceName = in.readString();
        if (in.readByte() == 0x00) {
            this.width = null;
        } else {
            this.width = in.readInt();
        }
        if (in.readByte() == 0x00) {
            this.height = null;
        } else {
            this.height = in.readInt();
        }
        if (in.readByte() == 0x00) {
            this.latitude = null;
        } else {
            this.latitude = in.readDouble();
        }
        if (in.readByte() == 0x00) {
            this.longitude = null;
        } else {
            this.longitude = in.readDouble();
        }
    }
}
