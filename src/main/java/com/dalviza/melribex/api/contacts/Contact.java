/*
 * A plain holder for one contact's id, name, phone, email and two image URIs, filled through its
 * setters and copied across processes as a Parcelable. writeToParcel writes the four strings and
 * then the two URIs, and the protected Parcel constructor, which CREATOR calls, reads them back in
 * that same order. displayName() wraps the nullable name for callers who want an Optional instead
 * of a null check.
 */
package com.dalviza.melribex.api.contacts;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;

/**
 * One row of the device address book as ContactsDao reads it: the contact's id, name and photos,
 * with either a phone number or an email address.
 */
public class Contact extends AbstractModelObject {

    private String id;

    private String displayName;

    private String phoneNumber;

    private String emailAddress;

    private Uri photoUri;

    private Uri thumbnailUri;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The display name, empty when the address book has none.
     */
    @NonNull
    public Optional<String> displayName() {
        // A null name gives an empty Optional, but an empty string "" still gives a present one,
        // so callers that treat a blank name as missing must check that themselves.
        return Optional.ofNullable(displayName);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.emailAddress);
        // writeParcelable writes a null marker when a URI is null, so a contact without a photo or
        // thumbnail still round-trips, coming back with null in that field.
        dest.writeParcelable(this.photoUri, flags);
        dest.writeParcelable(this.thumbnailUri, flags);
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping any two reads shifts every
     * later field, for example putting the phone number into the display name.
     */
    protected Contact(Parcel in) {
        this.id = in.readString();
        this.displayName = in.readString();
        this.phoneNumber = in.readString();
        this.emailAddress = in.readString();
        // readParcelable needs a class loader that can find the Uri creator, which is why Uri's
        // own loader is passed for both images.
        this.photoUri = in.readParcelable(Uri.class.getClassLoader());
        this.thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a Contact from a Parcel,
     * so it must keep this name and modifiers.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
