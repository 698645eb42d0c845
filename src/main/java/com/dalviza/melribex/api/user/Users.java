package com.dalviza.melribex.api.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;

import java.util.Collections;
import java.util.List;

public class Users {

    public static final List<User> EMPTY_USERS = Collections.emptyList();

    public static void sortUsers(List<User> users) {
        // Sorts in place by String.compareTo, so the order is case-sensitive and uppercase sorts
        // before lowercase. A user with neither a name nor a username throws here.
        Collections.sort(users, (user1, user2) -> getDisplayName(user1).compareTo(getDisplayName(user2)));
    }

    // Falls back to the username when the user has no name
    public static String getDisplayName(@NonNull User user) {
        return Optional.ofNullable(user.getName()).orElseGet(user::getUsername);
    }

    // A user without a status counts as private
    public static boolean isPrivate(@Nullable User user) {
        // A null user also counts as private, as does any status other than exactly "PUBLIC".
        return Optional.ofNullable(user).map(User::getStatus).map(x -> !x.equals("PUBLIC")).orElse(true);
    }

    public static boolean isPublic(@Nullable User user) {
        // The exact complement of isPrivate, so a null user or status is never public.
        return Optional.ofNullable(user).map(User::getStatus).map(x -> x.equals("PUBLIC")).orElse(false);
    }

    public static boolean isCurrentUser(@Nullable User user) {
        // With no signed-in user, nobody is the current user. A null id on the current user also
        // yields false.
        return user != null && Optional.ofNullable(AuthApi.getCurrentUser()).map(User::getId).filter(id -> id.equals(user.getId())).isPresent();
    }

    public static boolean isNotCurrentUser(@Nullable User user) {
        return !isCurrentUser(user);
    }

    public static boolean isRequestedByYou(@Nullable User user) {
        // A null user or a missing relationship status reads as false here and in the two checks
        // below.
        return Optional.ofNullable(user).map(User::getRelationshipStatus).map(x -> x.isRequestedByYou()).orElse(false);
    }

    public static boolean isFollowedByYou(@Nullable User user) {
        return Optional.ofNullable(user).map(User::getRelationshipStatus).map(x -> x.isFollowedByYou()).orElse(false);
    }

    public static boolean isFollowRequestedByThem(@Nullable User user) {
        return Optional.ofNullable(user).map(User::getRelationshipStatus).map(x -> x.isFollowRequestedByThem()).orElse(false);
    }

    /**
     * Someone other than the signed-in user whom the signed-in user neither follows nor has asked
     * to follow yet.
     */
    public static boolean canBeFollowed(@Nullable User user) {
        return user != null && isNotCurrentUser(user) && !isFollowedByYou(user) && !isRequestedByYou(user);
    }

    /**
     * An official account of the service; these carry the verified badge.
     */
    public static boolean isStaff(@Nullable User user) {
        return Optional.ofNullable(user).map(User::getVerified).orElse(false);
    }
}
