package com.dalviza.melribex.activity.channel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a list of posts is shown (channel, tab, hashtag), carried to the detail-view listeners so
 * that their metrics events can name it. It travels in intents as the "EXTRA_CHANNEL_INFO" extra.
 */
public class ChannelInfo implements Parcelable {
    /** The name shown for the list, e.g. the hashtag of a hashtag search. */
    public String name;
    public String channelName;
    public String subSection;
    public String hashtagName;
    /** "Featured" or "Trending" on a channel page. */
    public String tabName;

    public ChannelInfo() {
    }

    protected ChannelInfo(Parcel in) {
        this.name = in.readString();
        this.channelName = in.readString();
        this.subSection = in.readString();
        this.hashtagName = in.readString();
        this.tabName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.channelName);
        dest.writeString(this.subSection);
        dest.writeString(this.hashtagName);
        dest.writeString(this.tabName);
    }

    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel in) {
            return new ChannelInfo(in);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };
}
