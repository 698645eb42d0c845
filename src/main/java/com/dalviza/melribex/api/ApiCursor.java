package com.dalviza.melribex.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * The paging cursor of a list reply ({@code data.cursor}): the first and last item keys of the
 * page and whether the server has more. The next page is asked for with {@link #getLast()}.
 */
public class ApiCursor extends AbstractModelObject {

    private String first;

    private String last;

    private boolean hasMore;

    public ApiCursor() {
    }

    @Nullable
    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    @Nullable
    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written through the getters, so a live cursor parcels the values it stands for.
        dest.writeString(getFirst());
        dest.writeString(getLast());
        dest.writeByte(getHasMore() ? (byte) 1 : (byte) 0);
    }

    protected ApiCursor(Parcel in) {
        this.first = in.readString();
        this.last = in.readString();
        this.hasMore = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ApiCursor> CREATOR = new Parcelable.Creator<ApiCursor>() {
        @Override
        public ApiCursor createFromParcel(Parcel source) {
            return new ApiCursor(source);
        }

        @Override
        public ApiCursor[] newArray(int size) {
            return new ApiCursor[size];
        }
    };
}
