/*
 * Carries the data sent to register a new account: profile fields, login credentials and access
 * tokens from several sign-in providers, all as nullable strings. Most setters return this, so a
 * request can be built in one chained expression. UserService.registerUser sends it as the request
 * body, and it crosses Android Parcels through writeToParcel, the Parcel constructor and CREATOR.
 * The Parcel layout is purely positional, so any change to field order on one side must be
 * mirrored on the other.
 */
package com.dalviza.melribex.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class UserRegistrationRequest extends AbstractModelObject {

    private String name;

    private String username;

    private String email;

    private String password;

    /**
     * Declared among the profile fields but written last in the Parcel, so its Parcel position
     * does not follow its place in the declarations.
     */
    private String avatarUri;

    private String profileStatus;

    private String phoneNumber;

    private String igAccessToken;

    private String fbAccessToken;

    private String gpAccessToken;

    private String twAccessToken;

    private String twTokenSecret;

    public String getName() {
        return name;
    }

    public UserRegistrationRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public UserRegistrationRequest setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public UserRegistrationRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public UserRegistrationRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Unlike the other setters, this returns void, so it cannot sit inside a setter chain and must
     * be called as its own statement.
     */
    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public UserRegistrationRequest setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
        return this;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public UserRegistrationRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public String getIgAccessToken() {
        return igAccessToken;
    }

    public UserRegistrationRequest setIgAccessToken(String igAccessToken) {
        this.igAccessToken = igAccessToken;
        return this;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public UserRegistrationRequest setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
        return this;
    }

    public String getGpAccessToken() {
        return gpAccessToken;
    }

    public UserRegistrationRequest setGpAccessToken(String gpAccessToken) {
        this.gpAccessToken = gpAccessToken;
        return this;
    }

    public String getTwAccessToken() {
        return twAccessToken;
    }

    public UserRegistrationRequest setTwAccessToken(String twAccessToken) {
        this.twAccessToken = twAccessToken;
        return this;
    }

    public String getTwTokenSecret() {
        return twTokenSecret;
    }

    public UserRegistrationRequest setTwTokenSecret(String twTokenSecret) {
        this.twTokenSecret = twTokenSecret;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve strings in a fixed positional order with no keys or flags, and
     * Parcel.writeString handles null values itself. avatarUri goes last, after twTokenSecret,
     * even though it is declared earlier.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.profileStatus);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.igAccessToken);
        dest.writeString(this.fbAccessToken);
        dest.writeString(this.gpAccessToken);
        dest.writeString(this.twAccessToken);
        dest.writeString(this.twTokenSecret);
        dest.writeString(this.avatarUri);
    }

    public UserRegistrationRequest() {
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Swapping two reads
     * would silently move, for example, the email into username, since nothing in the Parcel
     * labels the values.
     */
    protected UserRegistrationRequest(Parcel in) {
        this.name = in.readString();
        this.username = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.profileStatus = in.readString();
        this.phoneNumber = in.readString();
        this.igAccessToken = in.readString();
        this.fbAccessToken = in.readString();
        this.gpAccessToken = in.readString();
        this.twAccessToken = in.readString();
        this.twTokenSecret = in.readString();
        this.avatarUri = in.readString();
    }

    /**
     * Used by the platform to rebuild requests from a Parcel; newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<UserRegistrationRequest> CREATOR = new Parcelable.Creator<UserRegistrationRequest>() {
        @Override
        public UserRegistrationRequest createFromParcel(Parcel source) {
            return new UserRegistrationRequest(source);
        }

        @Override
        public UserRegistrationRequest[] newArray(int size) {
            return new UserRegistrationRequest[size];
        }
    };

}
