/*
 * Extends the minimal user with profile fields and flattens them into a Parcel after the parent's
 * fields, so the Parcel constructor must read them back in the same sequence. Dates travel as
 * epoch milliseconds, with -1 standing for null. The Uri and the UserCounts travel through
 * writeValue, which keeps null.
 */
package com.dalviza.melribex.model.cloud;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A user with the profile fields (a profile page, an artist's user): bio, website, profile link,
 * counts and dates. Parser binds a node as this type when it has "websiteUrl" or "bio".
 */
public class FullyPopulatedUser extends MinimallyPopulatedUser {

    private String websiteUrl;
    private String bio;
    private Uri profileUrl;
    private Date dateCreated;
    private Date lastLogin;
    private UserCounts counts;

    public FullyPopulatedUser() {
    }

    protected FullyPopulatedUser(Parcel in) {
        // The parent reads its fields first, matching super.writeToParcel, so the stream is
        // positioned at this class's fields when the lines below run.
        super(in);
        websiteUrl = in.readString();
        bio = in.readString();
        profileUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        // A stored -1 turns back into null; any other long, say 1500000000000, becomes new
        // Date(1500000000000).
        final long created = in.readLong();
        dateCreated = created != -1L ? new Date(created) : null;
        final long login = in.readLong();
        lastLogin = login != -1L ? new Date(login) : null;
        // counts comes back through readValue, so a null counts written by writeToParcel stays
        // null here.
        counts = (UserCounts) in.readValue(UserCounts.class.getClassLoader());
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public Uri getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(Uri profileUrl) {
        this.profileUrl = profileUrl;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public UserCounts getCounts() {
        return counts;
    }

    public void setCounts(UserCounts counts) {
        this.counts = counts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields first, then these in the order the Parcel constructor reads them.
        // A null date is written as -1.
        super.writeToParcel(dest, flags);
        dest.writeString(websiteUrl);
        dest.writeString(bio);
        dest.writeValue(profileUrl);
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeLong(lastLogin != null ? lastLogin.getTime() : -1L);
        dest.writeValue(counts);
    }

    /**
     * Declared here so that reading by class name builds a FullyPopulatedUser and runs this
     * class's Parcel constructor; the parent's CREATOR would build the parent and leave these
     * fields unread.
     */
    public static final Parcelable.Creator<FullyPopulatedUser> CREATOR = new Parcelable.Creator<FullyPopulatedUser>() {
        @Override
        public FullyPopulatedUser createFromParcel(Parcel in) {
            return new FullyPopulatedUser(in);
        }

        @Override
        public FullyPopulatedUser[] newArray(int size) {
            return new FullyPopulatedUser[size];
        }
    };
}
