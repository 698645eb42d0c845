/*
 * Converts user objects from the api.user package into the older cloud model types by copying
 * field by field. toOldMeUser builds a MeUser and hands counts and relationship status to the two
 * toOld overloads, which return null for null input.
 */
package com.dalviza.melribex.model;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.user.RelationshipStatus;
import com.dalviza.melribex.model.cloud.MeUser;
import com.dalviza.melribex.model.cloud.UserCounts;
import com.dalviza.melribex.model.cloud.UserRelationshipStatus;

public class NewToOldUser {

    /**
     * Unlike the overloads there is no null check, so meUser must be non-null.
     */
    public static MeUser toOldMeUser(com.dalviza.melribex.api.user.User meUser) {
        MeUser user = new MeUser();
        user.setId(meUser.getId());
        user.setStatus(meUser.getStatus());
        user.setPhoneNumber(meUser.getPhoneNumber());
        user.setArtistId(meUser.getArtistId());
        user.setEmail(meUser.getEmail());
        user.setEmailConfirmed(meUser.getEmailConfirmed());
        user.setGender(meUser.getGender());
        user.setAvatarUrl(meUser.getAvatarUrl());
        user.setBio(meUser.getBio());
        user.setCounts(toOld(meUser.getCounts()));
        user.setDateCreated(meUser.getDateCreated());
        user.setLastLogin(meUser.getLastLogin());
        user.setName(meUser.getName());
        // Optional skips Uri.parse when the profile url is null, leaving the field null instead.
        user.setProfileUrl(Optional.ofNullable(meUser.getProfileUrl()).map(ur -> Uri.parse(ur)).orElse(null));
        user.setRelationshipStatus(toOld(meUser.getRelationshipStatus()));
        user.setWebsiteUrl(meUser.getWebsiteUrl());
        return user;
    }

    /**
     * Only the five count fields copied here carry over.
     */
    public static UserCounts toOld(com.dalviza.melribex.api.user.UserCounts meUser) {
        if (meUser == null) return null;

        UserCounts user = new UserCounts();
        user.setFlipagrams(meUser.getFlipagrams());
        user.setHiddenFlipagrams(meUser.getHiddenFlipagrams());
        user.setFollowers(meUser.getFollowers());
        user.setFollowings(meUser.getFollowings());
        user.setReflips(meUser.getReflips());
        return user;
    }

    /**
     * Chosen over the UserCounts overload by the argument's static type; only the four block and
     * follow statuses are copied.
     */
    public static  UserRelationshipStatus toOld(RelationshipStatus meUser) {
        if (meUser == null) return null;

        UserRelationshipStatus status = new UserRelationshipStatus();
        status.setInboundBlockStatus(meUser.getInboundBlockStatus());
        status.setInboundFollowStatus(meUser.getInboundFollowStatus());
        status.setOutboundBlockStatus(meUser.getOutboundBlockStatus());
        status.setOutboundFollowStatus(meUser.getOutboundFollowStatus());
        return status;

    }
}
