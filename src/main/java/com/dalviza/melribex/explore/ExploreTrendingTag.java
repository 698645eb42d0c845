/*
 * Trending-tag model that also fits the explore row interface. It always reports the TRENDING row
 * type, uses its tag as the title and has no entities. Its parcel methods write and read the tag
 * and then the count.
 */
package com.dalviza.melribex.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

import java.util.List;

public class ExploreTrendingTag extends AbstractModelObject implements ExploreRowTrendingTagInterface {

    private int count;
    private String tag;

    public ExploreTrendingTag() { }

    public int getCount() {
        return count;
    }

    /**
     * Narrows the long to int, so values above Integer.MAX_VALUE wrap; for example 2147483648L is
     * stored as -2147483648.
     */
    public void setCount(long count) {
        this.count = (int) count;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Fixed as TRENDING, whatever data the tag holds.
     */
    @Override
    public ExploreRowType getRowType() {
        return ExploreRowType.TRENDING;
    }

    @Override
    public String getTitle() {
        return getTag();
    }

    /**
     * Always null, so callers of the interface must handle a null entity list for trending tags.
     */
    @Override
    public List<ExploreEntity> getEntities() {
        return null;
    }

    /**
     * Reads tag and then count, matching the order writeToParcel writes them.
     */
    protected ExploreTrendingTag(Parcel in) {
        tag = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeInt(count);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ExploreTrendingTag> CREATOR = new Parcelable.Creator<ExploreTrendingTag>() {
        @Override
        public ExploreTrendingTag createFromParcel(Parcel in) {
            return new ExploreTrendingTag(in);
        }

        @Override
        public ExploreTrendingTag[] newArray(int size) {
            return new ExploreTrendingTag[size];
        }
    };
}
