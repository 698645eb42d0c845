package com.dalviza.melribex.api.user;

/**
 * The unread notification counts of the signed-in user ({@code data.activityCounts} of
 * {@code v2/users/self/activity/notifications/unread_count}), by kind.
 */
public class ActivityCount {

    private int likes;

    private int comments;

    private int follows;

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }
}
