/*
 * Holds one user's profile as plain fields with getters and setters, and moves it across Android
 * Parcels. Several getters replace a null field with a default at read time without storing it.
 * Counts and relationship status get fresh empty objects, gender and status fall back to
 * STATUS_UNKNOWN, and the two flags fall back to false. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Nullable non-string values use markers: a presence
 * byte for the avatar list, 0/1/2 bytes for the flags, and -1 for missing dates.
 */
package com.dalviza.melribex.api.user;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.Asset;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User extends AbstractModelObject {

    public static final String STATUS_PUBLIC = "PUBLIC";
    public static final String STATUS_PRIVATE = "PRIVATE";
    public static final String STATUS_UNKNOWN = "UNKNOWN";

    private String          artistId;
    private Uri             avatarUrl;
    /**
     * Starts as an empty list, but setAvatars or a Parcel written with a null list can leave it
     * null.
     */
    private List<Asset>     avatars = new ArrayList<>();
    private String          bio;
    private UserCounts      counts;
    private Date            dateCreated;
    private String          email;
    /**
     * Boxed so the Parcel format can carry a third, null state; getEmailConfirmed reports that
     * null as false.
     */
    private Boolean         emailConfirmed = false;
    private Date            lastLogin;
    private String          name;
    private String          phoneNumber;
    private String          gender;
    private String          id;
    private RelationshipStatus relationshipStatus;
    private String          status;
    private String          profileUrl;
    private String          username;
    /**
     * Same three states as emailConfirmed; getVerified reports null as false.
     */
    private Boolean         verified = false;
    private String          websiteUrl;

    public User() {
    }

    public @Nullable String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public @NonNull Uri getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Only checks avatarUrl; whether the avatars list is empty or filled does not affect the
     * answer.
     */
    public boolean hasAvatar() {
        return avatarUrl != null;
    }

    public void setAvatarUrl(Uri avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<Asset> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<Asset> avatars) {
        this.avatars = avatars;
    }

    public @Nullable String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /**
     * When counts is null, a new UserCounts is built on every call and never stored, so changes
     * made to that returned object are lost.
     */
    public @NonNull UserCounts getCounts() {
        return Optional.ofNullable(counts).orElseGet(UserCounts::new);
    }

    public void setCounts(UserCounts counts) {
        this.counts = counts;
    }

    public @NonNull Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public @Nullable String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public @NonNull Boolean getEmailConfirmed() {
        return Optional.ofNullable(emailConfirmed).orElse(false);
    }

    public void setEmailConfirmed(Boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }

    /**
     * Falls back to STATUS_UNKNOWN, the same constant getStatus uses, when no gender was set.
     */
    public @NonNull String getGender() {
        return Optional.ofNullable(gender).orElse(STATUS_UNKNOWN);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public @NonNull String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public @Nullable Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public @Nullable String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public @Nullable String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public @NonNull String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    /**
     * Like getCounts, a null field yields a fresh RelationshipStatus on each call, and it is not
     * kept.
     */
    public @NonNull RelationshipStatus getRelationshipStatus() {
        return Optional.ofNullable(relationshipStatus).orElseGet(RelationshipStatus::new);
    }

    public void setRelationshipStatus(RelationshipStatus relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public @NonNull String getStatus() {
        return Optional.ofNullable(status).orElse(STATUS_UNKNOWN);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public @NonNull String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public @NonNull Boolean getVerified() {
        return Optional.ofNullable(verified).orElse(false);
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public @Nullable String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }


    /**
     * Parcelable implementation.
     */

    protected User(Parcel in) {
        // Reads must mirror writeToParcel field for field. A field added, removed or moved in one
        // method but not the other shifts every later read and corrupts the object.
        id = in.readString();
        artistId = in.readString();
        avatarUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        // A 0x01 presence byte means a list follows. 0x00 means the sender's list was null, and
        // null is restored rather than an empty list.
        if (in.readByte() == 0x01) {
            avatars = new ArrayList<Asset>();
            in.readList(avatars, Asset.class.getClassLoader());
        } else {
            avatars = null;
        }
        profileUrl = in.readString();
        username = in.readString();
        name = in.readString();
        websiteUrl = in.readString();
        bio = in.readString();
        email = in.readString();
        byte verifiedVal = in.readByte();
        // 0x02 stands for null, 0x00 for false and any other byte for true. For example, verified
        // = true writes 0x01 and reads back as true, while null writes 0x02 and reads back as
        // null.
        verified = verifiedVal == 0x02 ? null : verifiedVal != 0x00;
        byte emailConfirmedVal = in.readByte();
        emailConfirmed = emailConfirmedVal == 0x02 ? null : emailConfirmedVal != 0x00;
        status = in.readString();
        phoneNumber = in.readString();
        gender = in.readString();
        // readValue pairs with writeValue, which writes a type tag before the value and also
        // handles null, so each of these three fields may round-trip as null.
        counts = (UserCounts) in.readValue(UserCounts.class.getClassLoader());
        relationshipStatus = (RelationshipStatus) in.readValue(RelationshipStatus.class.getClassLoader());
        long tmpDateCreated = in.readLong();
        // -1 marks a missing date; any other long is a millisecond time restored as a new Date.
        dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
        long tmpLastLogin = in.readLong();
        lastLogin = tmpLastLogin != -1 ? new Date(tmpLastLogin) : null;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(artistId);
        dest.writeValue(avatarUrl);
        if (avatars == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(avatars);
        }
        dest.writeString(profileUrl);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(websiteUrl);
        dest.writeString(bio);
        dest.writeString(email);
        if (verified == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (verified ? 0x01 : 0x00));
        }
        if (emailConfirmed == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (emailConfirmed ? 0x01 : 0x00));
        }
        dest.writeString(status);
        dest.writeString(phoneNumber);
        dest.writeString(gender);
        dest.writeValue(counts);
        dest.writeValue(relationshipStatus);
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeLong(lastLogin != null ? lastLogin.getTime() : -1L);
    }

    /**
     * Android uses this creator to rebuild Users from a Parcel through the protected constructor
     * and to size typed arrays.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
