/*
 * Carries the credentials sent to the authenticate call: a login and password, or one of several
 * access tokens plus a token secret. Fields left unset stay null. Setters return the request
 * itself so values can be chained. The class moves across Android Parcels as seven strings written
 * and read in one fixed order.
 */
package com.dalviza.melribex.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

public class UserAuthenticationRequest extends AbstractModelObject {
    /**
     * Only fbAccessToken is set and every other credential field stays null; this is the request
     * UserApi$$Lambda$1 sends for a Facebook token.
     */
    public static UserAuthenticationRequest forFacebook(String fbToken) {
        return new UserAuthenticationRequest().setFbAccessToken(fbToken);
    }

    private String login;
    private String password;
    private String fbAccessToken;
    private String igAccessToken;
    private String gpAccessToken;
    private String twAccessToken;
    private String twTokenSecret;

    public UserAuthenticationRequest() { }

    public String getLogin() {
        return login;
    }

    /**
     * Returning this lets calls chain, as forFacebook does with setFbAccessToken.
     */
    public UserAuthenticationRequest setLogin(String login) {
        this.login = login;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public UserAuthenticationRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public UserAuthenticationRequest setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
        return this;
    }

    public String getIgAccessToken() {
        return igAccessToken;
    }

    public UserAuthenticationRequest setIgAccessToken(String igAccessToken) {
        this.igAccessToken = igAccessToken;
        return this;
    }

    public String getGpAccessToken() {
        return gpAccessToken;
    }

    public UserAuthenticationRequest setGpAccessToken(String gpAccessToken) {
        this.gpAccessToken = gpAccessToken;
        return this;
    }

    public String getTwAccessToken() {
        return twAccessToken;
    }

    public UserAuthenticationRequest setTwAccessToken(String twAccessToken) {
        this.twAccessToken = twAccessToken;
        return this;
    }

    public String getTwTokenSecret() {
        return twTokenSecret;
    }

    public UserAuthenticationRequest setTwTokenSecret(String twTokenSecret) {
        this.twTokenSecret = twTokenSecret;
        return this;
    }


    /**
     * Parcelable implementation
     */

    protected UserAuthenticationRequest(Parcel in) {
        // Must read the seven strings in the same order writeToParcel writes them. readString and
        // writeString carry null, so unset credentials come back null.
        login = in.readString();
        password = in.readString();
        fbAccessToken = in.readString();
        igAccessToken = in.readString();
        gpAccessToken = in.readString();
        twAccessToken = in.readString();
        twTokenSecret = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(password);
        dest.writeString(fbAccessToken);
        dest.writeString(igAccessToken);
        dest.writeString(gpAccessToken);
        dest.writeString(twAccessToken);
        dest.writeString(twTokenSecret);
    }

    /**
     * Android uses this creator to rebuild requests from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<UserAuthenticationRequest> CREATOR = new Parcelable.Creator<UserAuthenticationRequest>() {
        @Override
        public UserAuthenticationRequest createFromParcel(Parcel in) {
            return new UserAuthenticationRequest(in);
        }

        @Override
        public UserAuthenticationRequest[] newArray(int size) {
            return new UserAuthenticationRequest[size];
        }
    };
}
