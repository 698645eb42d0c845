/*
 * Models how the current user and another user relate in terms of blocking and following, stored
 * as four raw status strings. The boolean helpers compare those strings against fixed constants.
 * The writeToParcel method and the Parcel constructor copy the four strings across an Android
 * Parcel in one fixed order.
 */
package com.dalviza.melribex.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class UserRelationshipStatus implements Parcelable {

    /**
     * These are the only values the helpers recognise; any other value, including null, makes the
     * matching helper return false.
     */
    private static final String INBOUND_BLOCK_STATUS_BLOCKED_BY_THEM = "BLOCKED_BY_THEM";

    private static final String OUTBOUND_BLOCK_STATUS_BLOCKED_BY_YOU = "BLOCKED_BY_YOU";

    private static final String INBOUND_FOLLOW_STATUS_FOLLOWED_BY = "FOLLOWED_BY";

    private static final String INBOUND_FOLLOW_STATUS_REQUESTED_BY = "REQUESTED_BY";

    private static final String OUTBOUND_FOLLOW_STATUS_FOLLOWS = "FOLLOWS";

    private static final String OUTBOUND_FOLLOW_STATUS_REQUESTED = "REQUESTED";

    /**
     * The inbound fields back the ...ByThem helpers and the outbound fields back the ...ByMe
     * helpers; any of them may be null.
     */
    private String inboundBlockStatus;

    private String outboundBlockStatus;

    private String inboundFollowStatus;

    private String outboundFollowStatus;

    public UserRelationshipStatus() {
    }

    @JsonIgnore
    public boolean isBlockedByThem() {
        return INBOUND_BLOCK_STATUS_BLOCKED_BY_THEM.equals(inboundBlockStatus);
    }

    @JsonIgnore
    public boolean isBlockedByMe() {
        return OUTBOUND_BLOCK_STATUS_BLOCKED_BY_YOU.equals(outboundBlockStatus);
    }

    @JsonIgnore
    public boolean isFollowedByThem() {
        // Shares inboundFollowStatus with isFollowRequestedByThem, so at most one of the two can
        // be true at a time; the same holds for the two outbound follow helpers.
        return INBOUND_FOLLOW_STATUS_FOLLOWED_BY.equals(inboundFollowStatus);
    }

    @JsonIgnore
    public boolean isFollowRequestedByThem() {
        return INBOUND_FOLLOW_STATUS_REQUESTED_BY.equals(inboundFollowStatus);
    }

    @JsonIgnore
    public boolean isFollowedByMe() {
        return OUTBOUND_FOLLOW_STATUS_FOLLOWS.equals(outboundFollowStatus);
    }

    @JsonIgnore
    public boolean isFollowRequestByMe() {
        return OUTBOUND_FOLLOW_STATUS_REQUESTED.equals(outboundFollowStatus);
    }

    public String getInboundBlockStatus() {
        return inboundBlockStatus;
    }

    public void setInboundBlockStatus(String inboundBlockStatus) {
        this.inboundBlockStatus = inboundBlockStatus;
    }

    public String getOutboundBlockStatus() {
        return outboundBlockStatus;
    }

    public void setOutboundBlockStatus(String outboundBlockStatus) {
        this.outboundBlockStatus = outboundBlockStatus;
    }

    public String getInboundFollowStatus() {
        return inboundFollowStatus;
    }

    public void setInboundFollowStatus(String inboundFollowStatus) {
        this.inboundFollowStatus = inboundFollowStatus;
    }

    public String getOutboundFollowStatus() {
        return outboundFollowStatus;
    }

    public void setOutboundFollowStatus(String outboundFollowStatus) {
        this.outboundFollowStatus = outboundFollowStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so unset statuses survive the round
        // trip; the constructor below must read in this same order.
        dest.writeString(this.inboundBlockStatus);
        dest.writeString(this.outboundBlockStatus);
        dest.writeString(this.inboundFollowStatus);
        dest.writeString(this.outboundFollowStatus);
    }

    protected UserRelationshipStatus(Parcel in) {
        this.inboundBlockStatus = in.readString();
        this.outboundBlockStatus = in.readString();
        this.inboundFollowStatus = in.readString();
        this.outboundFollowStatus = in.readString();
    }

    public static final Parcelable.Creator<UserRelationshipStatus> CREATOR = new Parcelable.Creator<UserRelationshipStatus>() {
        @Override
        public UserRelationshipStatus createFromParcel(Parcel source) {
            return new UserRelationshipStatus(source);
        }

        @Override
        public UserRelationshipStatus[] newArray(int size) {
            return new UserRelationshipStatus[size];
        }
    };
}
