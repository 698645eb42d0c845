/*
 * Parcelable model of the follow and block state between the current user and another user, kept
 * in four string fields. The inbound fields describe the other user's actions and the outbound
 * fields describe yours. The boolean checks compare one field with one constant and read a null
 * field as NONE. Parcel writing and reading use the same field order.
 */
package com.dalviza.melribex.api.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class RelationshipStatus extends AbstractModelObject {
    /**
     * These string values are what the status fields hold and what the checks compare against.
     */
    public static final String NONE = "NONE";
    public static final String BLOCKED_BY_YOU = "BLOCKED_BY_YOU";
    public static final String BLOCKED_BY_THEM = "BLOCKED_BY_THEM";
    public static final String FOLLOWED_BY = "FOLLOWED_BY";
    public static final String FOLLOWS = "FOLLOWS";
    public static final String REQUESTED_BY = "REQUESTED_BY";
    public static final String REQUESTED = "REQUESTED";

    private String inboundBlockStatus = NONE;
    private String outboundBlockStatus = NONE;

    private String inboundFollowStatus = NONE;
    private String outboundFollowStatus = NONE;

    public RelationshipStatus() {
    }

    /**
     * The read order must match writeToParcel, which is inboundBlock, outboundBlock,
     * inboundFollow, outboundFollow. Swapping any two would mix up the fields.
     */
    protected RelationshipStatus(Parcel in) {
        this.inboundBlockStatus = in.readString();
        this.outboundBlockStatus = in.readString();
        this.inboundFollowStatus = in.readString();
        this.outboundFollowStatus = in.readString();
    }

    public static final Parcelable.Creator<RelationshipStatus> CREATOR = new Parcelable.Creator<RelationshipStatus>() {
        @Override
        public RelationshipStatus createFromParcel(Parcel in) {
            return new RelationshipStatus(in);
        }

        @Override
        public RelationshipStatus[] newArray(int size) {
            return new RelationshipStatus[size];
        }
    };

    @JsonIgnore
    public boolean isBlockedByThem() {
        // A null status falls back to NONE, so this returns false instead of throwing.
        return Optional.ofNullable(inboundBlockStatus).orElse(NONE).equals(BLOCKED_BY_THEM);
    }

    @JsonIgnore
    public boolean isBlockedByYou() {
        return Optional.ofNullable(outboundBlockStatus).orElse(NONE).equals(BLOCKED_BY_YOU);
    }

    @JsonIgnore
    public boolean isFollowRequestedByThem() {
        // This reads the inbound follow field, so a pending request from the other user gives true
        // here, not in isFollowedRequestedByYou.
        return Optional.ofNullable(inboundFollowStatus).orElse(NONE).equals(REQUESTED_BY);
    }

    @JsonIgnore
    public boolean isFollowedByThem() {
        return Optional.ofNullable(inboundFollowStatus).orElse(NONE).equals(FOLLOWED_BY);
    }

    @JsonIgnore
    public boolean isFollowedRequestedByYou() {
        return Optional.ofNullable(outboundFollowStatus).orElse(NONE).equals(REQUESTED);
    }

    @JsonIgnore
    public boolean isFollowedByYou() {
        return Optional.ofNullable(outboundFollowStatus).orElse(NONE).equals(FOLLOWS);
    }

    @JsonIgnore
    public boolean isRequestedByYou()
    {
        // Checks the same field against the same constant as isFollowedRequestedByYou, so the two
        // always agree.
        return Optional.ofNullable(outboundFollowStatus).orElse(NONE).equals(REQUESTED);
    }

    @Nullable
    public String getInboundBlockStatus() {
        return inboundBlockStatus;
    }

    public void setInboundBlockStatus(String inboundBlockStatus) {
        this.inboundBlockStatus = inboundBlockStatus;
    }

    @Nullable
    public String getInboundFollowStatus() {
        return inboundFollowStatus;
    }

    public void setInboundFollowStatus(String inboundFollowStatus) {
        this.inboundFollowStatus = inboundFollowStatus;
    }

    @Nullable
    public String getOutboundBlockStatus() {
        return outboundBlockStatus;
    }

    public void setOutboundBlockStatus(String outboundBlockStatus) {
        this.outboundBlockStatus = outboundBlockStatus;
    }

    @Nullable
    public String getOutboundFollowStatus() {
        return outboundFollowStatus;
    }

    public void setOutboundFollowStatus(String outboundFollowStatus) {
        this.outboundFollowStatus = outboundFollowStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the order the Parcel constructor reads them back, and null values
        // come back as null.
        dest.writeString(inboundBlockStatus);
        dest.writeString(outboundBlockStatus);
        dest.writeString(inboundFollowStatus);
        dest.writeString(outboundFollowStatus);
    }
}
