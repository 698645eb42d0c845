/*
 * Holds an artist's id, name, sized avatar assets, original avatar URL, counts and linked user,
 * and can be sent through an Android Parcel. Avatar lookups choose a size from a view or a number,
 * then either pick the nearest asset through Assets.findClosestAsset or fall back to the original
 * URL. The Parcel constructor reads fields in the same order that writeToParcel writes them.
 */
package com.dalviza.melribex.model.cloud;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.util.Assets;

import java.util.ArrayList;
import java.util.List;

public class Artist implements Parcelable {

    /**
     * Integer.MAX_VALUE is the value getAvatarWithSize(int) checks for to return originalAvatarUrl
     * without searching the assets.
     */
    public static final int SIZE_ORIGINAL = Integer.MAX_VALUE;
    public static final int SIZE_LARGE    = 640;
    public static final int SIZE_MEDIUM   = 320;
    public static final int SIZE_SMALL    = 160;

    private String id;
    private String artistName;
    /**
     * Starts as an empty list but becomes null when the setter is given null or a parcel carried
     * the null marker; getAvatarWithSize handles both null and empty.
     */
    private List<Asset> avatars = new ArrayList<Asset>();
    private Uri originalAvatarUrl;
    private ArtistCounts counts;
    private FullyPopulatedUser user;

    public Artist() {
    }

    protected Artist(Parcel in) {
        id = in.readString();
        artistName = in.readString();
        // A 0x01 marker byte means a list follows; any other byte leaves avatars null, matching
        // the 0x00 that writeToParcel writes for a null list.
        if (in.readByte() == 0x01) {
            avatars = new ArrayList<Asset>();
            in.readList(avatars, Asset.class.getClassLoader());
        } else {
            avatars = null;
        }
        // readValue and writeValue store a type tag with each value, so null and the nested
        // Parcelable types round-trip.
        originalAvatarUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        counts = (ArtistCounts) in.readValue(ArtistCounts.class.getClassLoader());
        user = (FullyPopulatedUser) in.readValue(FullyPopulatedUser.class.getClassLoader());
    }

    /**
     * Takes the larger half of the view's width and height and raises it to at least SIZE_SMALL.
     * For example, a 500x300 view gives max(250, 150) = 250, which is kept; a view not yet laid
     * out (0x0) gives 160.
     */
    public Uri getAvatarWithSize(View v) {
        int width = Math.max(v.getWidth() / 2, v.getHeight() / 2);
        width = Math.max(width, Artist.SIZE_SMALL);
        return getAvatarWithSize(width);
    }

    public Uri getAvatarWithSize(int size) {
        // Returns originalAvatarUrl when avatars is null or empty or the size is SIZE_ORIGINAL;
        // otherwise Assets.findClosestAsset chooses the asset.
        return avatars == null || avatars.size() == 0 || size == Integer.MAX_VALUE ? originalAvatarUrl : Assets.findClosestAsset(avatars, size).getUrl();
    }


    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public List<Asset> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<Asset> avatars) {
        this.avatars = avatars;
    }

    public ArtistCounts getCounts() {
        return counts;
    }

    public void setCounts(ArtistCounts counts) {
        this.counts = counts;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getOriginalAvatarUrl() {
        return originalAvatarUrl;
    }

    public void setOriginalAvatarUrl(Uri url) {
        this.originalAvatarUrl = url;
    }

    public FullyPopulatedUser getUser() {
        return user;
    }

    public void setUser(FullyPopulatedUser user) {
        this.user = user;
    }

    public boolean hasUser() {
        return user != null;
    }

    /**
     * Builds a new CloudUser from the stored user on each call, and returns null when no user is
     * set.
     */
    public User getCloudUser() {
        if (this.user == null) {
            return null;
        } else {
            return new CloudUser(this.user);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(artistName);
        if (avatars == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(avatars);
        }
        dest.writeValue(originalAvatarUrl);
        dest.writeValue(counts);
        dest.writeValue(user);
    }

    /**
     * Android uses CREATOR to rebuild Artist instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
