/*
 * Adapts a server-side user object to the User interface. The wrapped object may be a
 * MinimallyPopulatedUser or one of the richer MeUser or FullyPopulatedUser types. Accessors for
 * fields held only by the richer types check the runtime type and return null or false when the
 * field is not available. Conversion to and from the platform user model goes through a Jackson
 * JSON tree, equals and hashCode follow the user id, and updateUser replaces the wrapped object.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.model.cloud.FullyPopulatedUser;
import com.dalviza.melribex.model.cloud.MeUser;
import com.dalviza.melribex.model.cloud.MinimallyPopulatedUser;
import com.dalviza.melribex.model.cloud.Parser;
import com.dalviza.melribex.model.cloud.UserCounts;
import com.dalviza.melribex.model.cloud.UserRelationshipStatus;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CloudUser implements User {

    /**
     * Wraps each user in iteration order into a new list.
     */
    public static List<User> create(Collection<MinimallyPopulatedUser> users) {
        List<User> dtos = new ArrayList<>();
        for (MinimallyPopulatedUser user : users) {
            dtos.add(new CloudUser(user));
        }
        return dtos;
    }

    /**
     * Wraps a user that came in the platform model, read again from the same JSON.
     */
    public static CloudUser fromPlatform(com.dalviza.melribex.api.user.User user) {
        // Serializes the platform user to a JSON tree and parses it with Parser, so the wrapped
        // type is whatever Parser.parseUser builds.
        return new CloudUser(Parser.parseUser(Json.getMapper().valueToTree(user)));
    }

    /**
     * The same user in the platform model, for the code written against it; null stays null.
     */
    public static com.dalviza.melribex.api.user.User toPlatform(User user) {
        if (user == null) {
            return null;
        }
        // For a CloudUser, getAs hands back the wrapped object. That data is then mapped onto the
        // platform class through a JSON tree.
        MinimallyPopulatedUser data = user.getAs(MinimallyPopulatedUser.class);
        return Json.fromNode(com.dalviza.melribex.api.user.User.class, Json.getMapper().valueToTree(data));
    }

    private MinimallyPopulatedUser user;

    public CloudUser(MinimallyPopulatedUser user) {
        this.user = user;
    }

    @Override
    public String getId() {
        return user.getId();
    }

    @Override
    public Uri getAvatarUrl() {
        return user.getAvatarUrl();
    }

    @Override
    public Uri getAvatarWithSize(int size) {
        // Non-positive sizes fall back to 320; e.g. size 0 adds size=320 to the avatar URL's
        // query, while size 64 adds size=64.
        int avatarSize = (size > 0) ? size : 320;
        return user.getAvatarUrl().buildUpon()
                                  .appendQueryParameter("size", String.valueOf(avatarSize))
                                  .build();
    }

    @Override
    public String getDisplayName() {
        // Uses the name unless it is empty, and the username otherwise.
        return !Strings.isEmpty(user.getName()) ? user.getName() : user.getUsername();
    }

    @Override
    public String getUsername() {
        return user.getUsername();
    }

    @Override
    public String getName() {
        return user.getName();
    }

    @Override
    public boolean isVerified() {
        return user.isVerified();
    }

    @Override
    public String getEmail() {
        // Email, phone number, gender and email confirmation are held only by MeUser; other
        // wrapped types give null or false.
        if (MeUser.class.isInstance(user)) {
            return MeUser.class.cast(user).getEmail();
        }
        return null;
    }

    @Override
    public String getPhoneNumber() {
        if (MeUser.class.isInstance(user)) {
            return MeUser.class.cast(user).getPhoneNumber();
        }
        return null;
    }

    @Override
    public String getWebsiteUrl() {
        // Website, bio, dates and counts come only from a FullyPopulatedUser; other wrapped types
        // give null.
        if (FullyPopulatedUser.class.isInstance(user)) {
            return FullyPopulatedUser.class.cast(user).getWebsiteUrl();
        }
        return null;
    }

    @Override
    public String getBio() {
        if (FullyPopulatedUser.class.isInstance(user)) {
            return FullyPopulatedUser.class.cast(user).getBio();
        }
        return null;
    }

    @Override
    public boolean isEmailConfirmed() {
        if (MeUser.class.isInstance(user)) {
            return MeUser.class.cast(user).isEmailConfirmed();
        }
        return false;
    }

    @Override
    public String getGender() {
        if (MeUser.class.isInstance(user)) {
            return MeUser.class.cast(user).getGender();
        }
        return null;
    }

    @Override
    public Date getDateCreated() {
        if (FullyPopulatedUser.class.isInstance(user)) {
            return FullyPopulatedUser.class.cast(user).getDateCreated();
        }
        return null;
    }

    @Override
    public Date getLastLogin() {
        if (FullyPopulatedUser.class.isInstance(user)) {
            return FullyPopulatedUser.class.cast(user).getLastLogin();
        }
        return null;
    }

    @Override
    public UserCounts getCounts() {
        if (FullyPopulatedUser.class.isInstance(user)) {
            return FullyPopulatedUser.class.cast(user).getCounts();
        }
        return null;
    }

    @Override
    public String getArtistId() {
        return user.getArtistId();
    }

    @Override
    public String getSource() {
        return user.getSource();
    }

    @Override
    public String getStatus() {
        return user.getStatus();
    }

    @Override
    public UserRelationshipStatus getRelationshipStatus() {
        return user.getRelationshipStatus();
    }

    @Override
    public boolean isMe() {
        // Treats any wrapped MeUser as the current user; otherwise the id must match the logged-in
        // user's id.
        return MeUser.class.isInstance(user) || (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().currentUser.getId().equals(user.getId()));
    }

    @Override
    public boolean isFullyPopulated() {
        return FullyPopulatedUser.class.isInstance(user);
    }

    @Override
    public boolean isPrivate() {
        return user.isPrivate();
    }

    @Override
    public <T extends MinimallyPopulatedUser> T getAs(Class<T> clazz) {
        // Checks the runtime type first, so asking for a richer type than the wrapped one throws
        // instead of returning a partial object.
        if (!clazz.isInstance(user)) {
            throw new IllegalArgumentException("I'm not a " + clazz.getSimpleName());
        }
        return clazz.cast(user);
    }

    @Override
    public boolean equals(Object that) {
        if (that != null) {
            if (this == that) {
                return true;
            } else if (this.getClass() == that.getClass()) {
                User thatUser = (User)that;
                return this.getId().equals(thatUser.getId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        String id = getId();
        // Hashes the id alone, with a null id giving 0.
        return id != null ? id.hashCode() : 0;
    }

    public void updateUser(MinimallyPopulatedUser user) {
        // Replaces the wrapped object, and all later reads, equals and hashCode use the new one.
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the wrapped user as one value, which the Parcel constructor reads back with the
        // user class's loader.
        dest.writeValue(user);
    }

    protected CloudUser(Parcel in) {
        user = (MinimallyPopulatedUser) in.readValue(MinimallyPopulatedUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<CloudUser> CREATOR = new Parcelable.Creator<CloudUser>() {
        @Override
        public CloudUser createFromParcel(Parcel in) {
            return new CloudUser(in);
        }

        @Override
        public CloudUser[] newArray(int size) {
            return new CloudUser[size];
        }
    };
}
