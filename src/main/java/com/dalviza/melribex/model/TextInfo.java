/*
 * Describes a text overlay: content, size and position as fractions of the frame, font name, color
 * string, alignment and drop shadow. It is Parcelable and also serialized with Jackson, where
 * JsonIgnore keeps the derived getters and static presets out of the JSON. Static factories build
 * a watermark preset and a title preset, and enforceWatermarkPosition snaps an existing overlay's
 * geometry back to the watermark preset.
 */
package com.dalviza.melribex.model;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.FontManager;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.TextGraphics;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class TextInfo implements Parcelable {

    public String text;
    public float size;
    public float x;
    public float y;

    public String fontName;
    public String color;
    public Paint.Align alignment;

    public boolean dropShadow = false;

    public TextInfo() {
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected TextInfo(Parcel in) {
        this.text = in.readString();
        this.size = in.readFloat();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.fontName = in.readString();
        this.color = in.readString();
        // writeValue and readValue carry the enum and also allow a null alignment.
        this.alignment = (Paint.Align) in.readValue(Paint.Align.class.getClassLoader());
        this.dropShadow = in.readByte() != 0;
    }

    @JsonIgnore
    public int getColorValue() {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        return Color.parseColor(this.color);
    }

    @Override
    public TextInfo clone() {
        TextInfo clone = new TextInfo();
        clone.text = this.text;
        clone.size = this.size;
        clone.x = this.x;
        clone.y = this.y;
        clone.fontName = this.fontName;
        clone.color = this.color;
        clone.alignment = this.alignment;
        clone.dropShadow = this.dropShadow;
        return clone;
    }

    @JsonIgnore
    public String getColorAsRGB() {
        String rgb = null;
        if (!Strings.isEmpty(color)) {
            // An eight-digit AARRGGBB color drops its alpha pair, so "#FFD5D5D8" becomes
            // "#D5D5D8"; other strings pass through and null or empty returns null.
            if (this.color.matches("#[0-9A-f]{8}")) {
                rgb = "#" + this.color.substring(3);
            } else {
                rgb = this.color;
            }
        }
        return rgb;
    }

    @Override
    public String toString() {
        return "TextInfo [text=" + text + ", size=" + size + ", x=" + x + ", y=" + y + ", fontName=" + fontName + ", color=" + color + ", alignment=" + alignment + ", dropShadow=" + dropShadow + "]";
    }

    @JsonIgnore
    public static TextInfo getWatermark() {
        TextInfo info = new TextInfo();
        info.text = "A";
        info.size = 0.06875f;
        // Built on a 640-unit frame: x = 629/640, about 0.983, right-aligned 11 units from the
        // edge; size 0.06875 is 44 units, so y = 594/640, about 0.928.
        info.x = (640 - 11f) / 640f;
        info.y = (640 - (info.size * 640f) - 2f) / 640f;
        info.fontName = FontManager.getInstance().flipaFont.title;
        info.color = "#FFD5D5D8";
        info.alignment = Paint.Align.RIGHT;
        info.dropShadow = false;
        return info;
    }

    @JsonIgnore
    public static float[] getWatermarkBounds(float width, float height, TextInfo watermark) {
        float[] bounds = new float[4];

        float fudge = 0f;
        if (watermark.dropShadow) {
            fudge = TextGraphics.getShadowOffset(watermark.size * width) / width;
        }

        Rect r = TextGraphics.getTextBounds(watermark, (int)width);
        bounds[0] = 1f - (r.width() / width) - (11f / 640f) + fudge;
        bounds[1] = 1f - (r.height() / height) - (13f / 640f) + fudge;
        bounds[2] = r.width() / width;
        bounds[3] = r.height() / height;
        return bounds;
    }

    @JsonIgnore
    public void enforceWatermarkPosition() {
        TextInfo model = TextInfo.getWatermark();
        this.size = model.size;
        this.x = model.x;
        this.y = model.y;
        this.alignment = model.alignment;
    }

    @JsonIgnore
    public static TextInfo getTitle() {
        TextInfo info = new TextInfo();
        info.text = MelribexApplication.getInstance().getString(R.string.fg_string_tap_to_enter_title);
        info.size = .125f;
        info.x = .5f;
        // Size 0.125 gives y = 0.4375, half the text height above the center; dropShadow keeps its
        // false default.
        info.y = .5f - (info.size / 2);
        info.fontName = FontManager.getInstance().defaultFont.title;
        info.color = "#ffffff";
        info.alignment = Paint.Align.CENTER;
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeFloat(this.size);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeString(this.fontName);
        dest.writeString(this.color);
        dest.writeValue(this.alignment);
        dest.writeByte(this.dropShadow ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<TextInfo> CREATOR = new Parcelable.Creator<TextInfo>() {
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
