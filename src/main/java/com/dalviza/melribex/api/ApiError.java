package com.dalviza.melribex.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error of a failed API response ("error": {"code", "message"}). The code names the failure
 * (for example "AUTHENTICATION_FAILED") and is what callers switch on; the message is for people.
 */
public class ApiError extends AbstractModelObject {
    private String code;
    private String message;

    public ApiError() {
    }

    protected ApiError(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<ApiError> CREATOR = new Parcelable.Creator<ApiError>() {
        @Override
        public ApiError createFromParcel(Parcel in) {
            return new ApiError(in);
        }

        @Override
        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };
}
