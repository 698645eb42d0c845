/*
 * String constants grouped into four nested classes: where a post view was entered from, where a
 * profile was entered from, user actions, and the page a follow came from. All are compile-time
 * constants, so Java inlines them into calling classes, and a changed value reaches only callers
 * that are recompiled. Several values repeat across classes and within a class, so a value alone
 * does not show which constant produced it.
 */
package com.dalviza.melribex.bytedance.applog;

public class TTEventConstant {
    /**
     * Entry points for a post; profile pages are split by whose profile it is and which list
     * (flips, reflips, hidden), each with its own value.
     */
    public static class MelribexEnterFrom {
        public static final String HOME_FEED = "home_feed"; // feed页

        public static final String EXPLORE_FEED_TAB = "explore_feed_tab";

        public static final String HASHTAG_POPULAR = "hashtag_popular"; //热门标签页

        public static final String HASHTAG_RECENT = "hashtag_recent";

        public static final String ARTIST_PAGE = "artist_page"; //艺人页

        public static final String NOTIFICATION = "notification"; //通知页

        public static final String PUSH = "push"; //推送

        public static final String USER_PROFILE_FLIPS = "user_profile_flips"; //个人主页

        /**
         * Its value differs from USER_PROFILE_FLIPS although both carry the same trailing note,
         * and the OWN_PROFILE_* constants below follow the same split.
         */
        public static final String USER_PROFILE_REFLIPS = "user_profile_reflips"; //个人主页

        public static final String OWN_PROFILE_FLIPS = "own_profile_flips"; //自己个人主页

        public static final String OWN_PROFILE_HIDDEN = "own_profile_hidden"; //自己隐藏视频页

        public static final String OWN_PROFILE_REFLIPS = "own_profile_reflips"; //自己个人主页

        public static final String DIRECT_MESSAGE = "direct_message"; //私信（个人对话）

        public static final String WEB = "web"; //webview

    }

    public static class ProfileEnterFrom {
        public static final String MELRIBEX_VIEW = "melribex_view"; //详情页

        public static final String DIRECT_MESSAGE = "direct_message"; //私信（个人对话）

        public static final String DIRECT_MESSAGE_GROUPINFO = "direct_message_groupinfo"; //私信（群资料）

        public static final String PROFILE_TAB = "profile_tab"; //profile tab


        public static final String MY_FOLLOWERS = "my_followers"; //我的粉丝列表

        public static final String EXPLORE_MUSIC_TAB = "explore_music_tab";

        /**
         * Despite its name this holds search, the same value as SEARCH; OWN_PROFILE_HIDDEN and
         * OWN_PROFILE_REFLIPS likewise equal SUGGESTED_USERS and FIND_FRIENDS, so each of these
         * pairs is indistinguishable by value.
         */
        public static final String OWN_PROFILE_FLIPS = "search";

        public static final String OWN_PROFILE_HIDDEN = "suggested_users";

        public static final String OWN_PROFILE_REFLIPS = "find_friends";

        public static final String NOTIFICATION = "notification"; //通知页

        public static final String PUSH = "push"; //推送

        public static final String EXPLORE_TOPFLIPSTERS_TAB = "explore_topflipsters_tab";

        public static final String MY_FOLLOWING = "my_following";

        /**
         * Because this and OWN_PROFILE_FLIPS are both the constant search, using both as case
         * labels in one switch would not compile.
         */
        public static final String SEARCH = "search"; //搜索

        public static final String WEB = "web"; //webview

        public static final String UNHANDLE = "unhandle"; //未知


        public static final String FIND_FRIENDS = "find_friends"; //Find Friends

        public static final String COMMENTS_LIST = "comments_list"; //Comments list of 1 Melribex post


        public static final String SUGGESTED_USERS = "suggested_users"; //Suggested users

        public static final String USER_FOLLOWERS = "user_followers"; //user’s Followers list

        public static final String USER_FOLLOWING = "user_following"; //user’s Following list
    }

    /**
     * Liking has two values, DOUBLE_CLICK_LIKE and BTN_CLICK_LIKE, and undoing a like has two
     * distinct ones, BTN_CLICK_UNLIKE and CANCEL_LIKE, so a check for one does not match the
     * other.
     */
    public static class Action {
        public static final String SHARE = "share";

        public static final String DOUBLE_CLICK_LIKE = "double_click_like";

        public static final String BTN_CLICK_LIKE = "btn_click_like";

        public static final String BTN_CLICK_UNLIKE = "btn_click_unlike";

        public static final String COPY_LINK = "copy_link";

        public static final String DIRECT_MESSAGE = "direct_message";

        public static final String REPLY_MELRIBEX = "reply_melribex";

        public static final String REPLY_OTHERS = "reply_others";

        public static final String REFLIP = "reflip";

        public static final String REPORT = "report";

        public static final String SEND_AS_PRIVATE = "send_as_private";

        public static final String SEND_AS_PRIVATE_SUCCESS = "send_as_private_success";

        public static final String CANCEL_LIKE = "cancel_like";
    }

    /**
     * Shares seven values with ProfileEnterFrom, including unhandle and melribex_view, and adds
     * user_profile and profile_edit, which that class lacks.
     */
    public static class FollowPage {
        public static final String FIND_FRIENDS = "find_friends"; //Find Friends

        public static final String MELRIBEX_VIEW = "melribex_view"; //Melribex view

        public static final String USER_PROFILE = "user_profile"; //user profile（个人主页）

        public static final String SUGGESTED_USERS = "suggested_users"; //Suggested users

        public static final String SEARCH = "search"; //search

        public static final String PROFILE_EDIT = "profile_edit"; //Edit Profile page（编辑个人资料页）

        public static final String USER_FOLLOWERS = "user_followers"; //user’s Followers list

        public static final String USER_FOLLOWING = "user_following"; //user’s Following list

        public static final String UNHANDLE = "unhandle";


    }
}
