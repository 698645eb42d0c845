/*
 * Base of the user hierarchy: it holds identity and display fields and flattens them to a Parcel
 * in one fixed order that the Parcel constructor reads back. Subclasses call super in both
 * directions and append their own fields, so reordering here must be matched on both sides and
 * shifts what FullyPopulatedUser and MeUser read after it. isPrivate derives privacy from the
 * status string and is kept out of JSON.
 */
package com.dalviza.melribex.model.cloud;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The fewest fields a user comes with (a creator, a reflipper, a list entry). FullyPopulatedUser
 * and MeUser add the profile and account fields; each reads its own fields after these from a
 * Parcel.
 */
public class MinimallyPopulatedUser implements Parcelable {
    /**
     * The exact status value isPrivate matches; the comparison is case-sensitive, so "private" in
     * lower case does not count.
     */
    private static final String STATUS_PRIVATE = "PRIVATE";

    private String id;
    private String username;
    private String name;
    private Uri avatarUrl;
    private boolean verified;
    private String artistId;
    private String source;
    private String status;
    private UserRelationshipStatus relationshipStatus;

    public MinimallyPopulatedUser() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a subclass's constructor calls this
     * first so the stream is positioned at its own fields.
     */
    protected MinimallyPopulatedUser(Parcel in) {
        id = in.readString();
        username = in.readString();
        name = in.readString();
        avatarUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        // verified travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        verified = in.readByte() != 0;
        artistId = in.readString();
        source = in.readString();
        status = in.readString();
        // readValue returns null when null was written, so a missing relationship status survives
        // the round trip.
        relationshipStatus = (UserRelationshipStatus) in.readValue(UserRelationshipStatus.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(Uri avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserRelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(UserRelationshipStatus relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    /**
     * True when the account's status is PRIVATE.
     */
    @JsonIgnore
    public boolean isPrivate() {
        // Calling equals on the constant gives false rather than throwing when status is null;
        // @JsonIgnore keeps Jackson from treating this as a "private" property.
        return STATUS_PRIVATE.equals(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; subclasses write their fields after these.
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeValue(avatarUrl);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(artistId);
        dest.writeString(source);
        dest.writeString(status);
        dest.writeValue(relationshipStatus);
    }

    /**
     * Unparcelling by this class's name fills only the minimal fields; subclasses declare their
     * own CREATOR to read the rest.
     */
    public static final Parcelable.Creator<MinimallyPopulatedUser> CREATOR = new Parcelable.Creator<MinimallyPopulatedUser>() {
        @Override
        public MinimallyPopulatedUser createFromParcel(Parcel in) {
            return new MinimallyPopulatedUser(in);
        }

        @Override
        public MinimallyPopulatedUser[] newArray(int size) {
            return new MinimallyPopulatedUser[size];
        }
    };
}
