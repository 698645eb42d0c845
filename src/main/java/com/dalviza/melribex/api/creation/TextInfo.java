/*
 * Parcelable model for a text overlay: the string plus its size, position, rotation, font, colour,
 * alignment and optional drop shadow. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR uses that constructor to rebuild instances, so a new
 * field must be added at the same position in both. clone copies every field into a fresh
 * instance; the strings and the alignment enum are shared references to immutable values.
 */
package com.dalviza.melribex.api.creation;

import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * Text that may be overlaid onto the videos
 */
public class TextInfo extends AbstractModelObject {
    public String text;
    public int absoluteSize;
    public float relativeSize;
    public float x;
    public float y;
    public float rotation;
    public String fontName;
    public int color;
    public Paint.Align alignment;
    /**
     * Overlays get no shadow unless a caller turns it on, as both watermark factories in TextInfos
     * do.
     */
    public boolean dropShadow = false; // dropShadow off by default
    public int shadowOffsetX;
    public int shadowOffsetY;
    public int shadowColor;

    public TextInfo() {
        super();
    }

    protected TextInfo(Parcel in) {
        this.text = in.readString();
        this.absoluteSize = in.readInt();
        this.relativeSize = in.readFloat();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.rotation = in.readFloat();
        this.fontName = in.readString();
        this.color = in.readInt();
        // readValue is used for the enum so that a null alignment written by writeValue comes back
        // as null.
        this.alignment = (Paint.Align) in.readValue(Paint.Align.class.getClassLoader());
        // The flag travels as a byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.dropShadow = in.readByte() != 0;
        this.shadowOffsetX = in.readInt();
        this.shadowOffsetY = in.readInt();
        this.shadowColor = in.readInt();
    }

    @Override
    public TextInfo clone() {
        TextInfo myClone = new TextInfo();
        myClone.text = this.text;
        myClone.absoluteSize = this.absoluteSize;
        myClone.relativeSize = this.relativeSize;
        myClone.x = this.x;
        myClone.y = this.y;
        myClone.rotation = this.rotation;
        myClone.fontName = this.fontName;
        myClone.color = this.color;
        myClone.alignment = this.alignment;
        myClone.dropShadow = this.dropShadow;
        myClone.shadowOffsetX = this.shadowOffsetX;
        myClone.shadowOffsetY = this.shadowOffsetY;
        myClone.shadowColor = this.shadowColor;
        return myClone;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.absoluteSize);
        dest.writeFloat(this.relativeSize);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.rotation);
        dest.writeString(this.fontName);
        dest.writeInt(this.color);
        dest.writeValue(this.alignment);
        dest.writeByte(this.dropShadow ? (byte) 1 : (byte) 0);
        dest.writeInt(this.shadowOffsetX);
        dest.writeInt(this.shadowOffsetY);
        dest.writeInt(this.shadowColor);
    }

    public static final Parcelable.Creator<TextInfo> CREATOR = new Parcelable.Creator<TextInfo>() {
        @Override
        public final TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public final TextInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when unparceling
            // typed arrays.
            return new TextInfo[size];
        }
    };
}
