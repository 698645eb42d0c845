/*
 * Names where a login was started; the login code switches on it to pick hint text, request codes
 * and the screen opened after login.
 */
package com.dalviza.melribex.login;

public enum LoginLocationType {
    MAIN,
    MAIN_TO_CREATION,
    MAIN_TO_INBOX,
    MAIN_TO_FIND_FRIENDS,
    DETAIL,
    PROFILE,
    FOLLOW_ACTIVITY,
    LIKE_ACTIVITY,
    REFLIP,
    PREVIEW_TO_CAPTION,
    LANDING,
    HASHTAG,
    SEARCH,
    NOT_LOGIN,
    REACT_NATIVE,
    DETAIL_LIKE,
    DETAIL_FOLLOW,
    DETAIL_COMMENT,
    TRACK_FEED,
    STICKER_FEED,
}
