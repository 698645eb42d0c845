package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user: a fully populated user plus the account fields only its owner sees (email,
 * phone number, gender, whether the email is confirmed). Parser binds a node as this type when it
 * has "email"; CloudUser takes any MeUser for the current user.
 */
public class MeUser extends FullyPopulatedUser {

    private String email;
    private String phoneNumber;
    private String gender;
    private boolean emailConfirmed;

    public MeUser() {
    }

    protected MeUser(Parcel in) {
        super(in);
        email = in.readString();
        phoneNumber = in.readString();
        gender = in.readString();
        emailConfirmed = in.readByte() != 0;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isEmailConfirmed() {
        return emailConfirmed;
    }

    public void setEmailConfirmed(boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeString(gender);
        dest.writeByte((byte) (emailConfirmed ? 1 : 0));
    }

    public static final Parcelable.Creator<MeUser> CREATOR = new Parcelable.Creator<MeUser>() {
        @Override
        public MeUser createFromParcel(Parcel in) {
            return new MeUser(in);
        }

        @Override
        public MeUser[] newArray(int size) {
            return new MeUser[size];
        }
    };
}
