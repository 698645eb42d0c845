/*
 * Holds formatted text as a plain string plus a list of RichTextItem entries, and moves both
 * through a Parcel. The constructor that reads a Parcel must read fields in the same order
 * writeToParcel writes them: the string, then a one-byte flag, then the list only when the flag is
 * 0x01.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.melribex.RichTextItem;

import java.util.ArrayList;
import java.util.List;

public class RichText implements Parcelable {
    private String text;
    /**
     * Starts empty rather than null. The list constructor, setTextItems and parcelling can still
     * leave it null, so callers of getTextItems must allow for null.
     */
    private List<RichTextItem> textItems = new ArrayList<>();

    public RichText() {
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up here.
     */
    public RichText(List<RichTextItem> richTextItems) {
        this.textItems = richTextItems;
    }

    protected RichText(Parcel in) {
        text = in.readString();
        if (in.readByte() == 0x01) {
            textItems = new ArrayList<>();
            in.readList(textItems, RichTextItem.class.getClassLoader());
        } else {
            textItems = null;
        }
    }

    public String getText() {
        return text;
    }

    public RichText setText(String text) {
        this.text = text;
        return this;
    }

    public List<RichTextItem> getTextItems() {
        return textItems;
    }

    public void setTextItems(List<RichTextItem> textItems) {
        this.textItems = textItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // A null list is written as a 0x00 byte alone, so reading it back restores null rather
        // than an empty list.
        if (textItems == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(textItems);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RichText> CREATOR = new RichTextCreator();
}
