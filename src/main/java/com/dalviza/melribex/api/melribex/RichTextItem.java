package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item found in a {@link RichText}: a hashtag, mention or link. offset and length give the
 * item's place in the rich text's plain text; text is what is shown there, token is what the item
 * points at (a tag name, a username or a URL). textType is "HASHTAG", "MENTION" or "URL" as the API
 * sends it.
 */
public class RichTextItem implements Parcelable {
    private String textType;
    private String text;
    private String token;
    private int offset;
    private int length;

    public RichTextItem() {
    }

    protected RichTextItem(Parcel in) {
        // Same order as writeToParcel.
        textType = in.readString();
        text = in.readString();
        token = in.readString();
        offset = in.readInt();
        length = in.readInt();
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(textType);
        dest.writeString(text);
        dest.writeString(token);
        dest.writeInt(offset);
        dest.writeInt(length);
    }

    public static final Parcelable.Creator<RichTextItem> CREATOR = new Parcelable.Creator<RichTextItem>() {
        @Override
        public RichTextItem createFromParcel(Parcel in) {
            return new RichTextItem(in);
        }

        @Override
        public RichTextItem[] newArray(int size) {
            return new RichTextItem[size];
        }
    };
}
