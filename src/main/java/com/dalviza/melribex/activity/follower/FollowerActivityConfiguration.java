/*
 * Names the four modes a follower list screen can be set to show.
 */
package com.dalviza.melribex.activity.follower;

public enum FollowerActivityConfiguration {
    FOLLOWERS, FOLLOWING, REMOVE_FOLLOWERS, APPROVE_FOLLOWERS
}
