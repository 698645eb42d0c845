package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A text as the API sends it (captions, bios, messages): the plain text and the items (hashtags,
 * mentions, links) found in it, each with its offset and length in the text.
 */
public class RichText implements Parcelable {
    private String text;
    private List<RichTextItem> textItems = new ArrayList<>();

    public RichText() {
    }

    /**
     * A plain text without items; no text (a user without a bio) is the empty text.
     */
    public RichText(String text) {
        this.text = text == null ? "" : text;
    }

    protected RichText(Parcel in) {
        text = in.readString();
        textItems = new ArrayList<>();
        in.readList(textItems, RichTextItem.class.getClassLoader());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<RichTextItem> getTextItems() {
        return textItems;
    }

    public void setTextItems(List<RichTextItem> textItems) {
        this.textItems = textItems == null ? new ArrayList<>() : textItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeList(textItems);
    }

    public static final Parcelable.Creator<RichText> CREATOR = new Parcelable.Creator<RichText>() {
        @Override
        public RichText createFromParcel(Parcel in) {
            return new RichText(in);
        }

        @Override
        public RichText[] newArray(int size) {
            return new RichText[size];
        }
    };
}
