/*
 * Models a music artist for the music screens. Jackson fills it through the setters, and a Parcel
 * carries it in the field order shared by writeToParcel and the protected constructor. The avatars
 * list and the counts are kept non-null by their initializers and setters, so Artists.getAvatarUrl
 * and callers of getCounts can use them directly. The user stays null for an artist without an
 * account.
 */
package com.dalviza.melribex.api.music;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A music artist as /v2/music/artists sends it: name, avatar sizes, counts and, for artists with
 * an account, their user.
 */
public class Artist extends AbstractModelObject {
    private String id;
    private String artistName;
    /**
     * Sized renditions of the avatar. Artists.getAvatarUrl compares the requested size with each
     * entry's shorter side; for example, 150 against a 200x150 entry gives distance 0 and ends the
     * search.
     */
    private List<Asset> avatars = new ArrayList<>();
    /**
     * Read by Artists.getAvatarUrl when there are no sized avatars or the caller passes
     * Integer.MAX_VALUE.
     */
    private Uri originalAvatarUrl;
    private Counts counts = new Counts();
    private User user;

    public Artist() {
    }

    /**
     * Reads fields in writeToParcel's order. avatars gets a fresh list filled by readList with
     * Asset's class loader. The URL, counts and user are rebuilt by readValue, where a written
     * null reads back as null.
     */
    protected Artist(Parcel in) {
        id = in.readString();
        artistName = in.readString();
        avatars = new ArrayList<>();
        in.readList(avatars, Asset.class.getClassLoader());
        originalAvatarUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        counts = (Counts) in.readValue(Counts.class.getClassLoader());
        user = (User) in.readValue(User.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        // A null list from JSON becomes an empty one, so code iterating getAvatars never needs a
        // null check.
        this.avatars = avatars == null ? new ArrayList<>() : avatars;
    }

    public Uri getOriginalAvatarUrl() {
        return originalAvatarUrl;
    }

    public void setOriginalAvatarUrl(Uri originalAvatarUrl) {
        this.originalAvatarUrl = originalAvatarUrl;
    }

    /**
     * Never null: an artist sent without counts has all counts at 0.
     */
    public Counts getCounts() {
        return counts;
    }

    public void setCounts(Counts counts) {
        // Replacing null with an empty Counts keeps getCounts non-null even when the JSON carries
        // a null counts field.
        this.counts = counts == null ? new Counts() : counts;
    }

    /**
     * The artist's own account, or null when the artist has none.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(artistName);
        // writeList records each Asset with its class, which is why the constructor hands Asset's
        // class loader to readList.
        dest.writeList(avatars);
        dest.writeValue(originalAvatarUrl);
        dest.writeValue(counts);
        // A null user is written as a null marker, so an artist without an account stays without
        // one after the parcel round trip.
        dest.writeValue(user);
    }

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

    /**
     * The artist's counts.
     */
    public static class Counts implements Parcelable {
        /**
         * An int here, unlike the long likes of MelribexComment.Counts, and parcelled with
         * writeInt and readInt to match.
         */
        private int likes;

        public Counts() {
        }

        protected Counts(Parcel in) {
            likes = in.readInt();
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(likes);
        }

        public static final Parcelable.Creator<Counts> CREATOR = new Parcelable.Creator<Counts>() {
            @Override
            public Counts createFromParcel(Parcel in) {
                return new Counts(in);
            }

            @Override
            public Counts[] newArray(int size) {
                return new Counts[size];
            }
        };
    }
}
