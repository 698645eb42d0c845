/*
 * Reports whether the summed likes, comments and follows are above zero, and a null count gives
 * false.
 */
package com.dalviza.melribex.api.user;

public class ActivityCounts {
     public static Boolean hasActivity(final ActivityCount activityCount) {
         long activitySum = activityCount != null ?
                 activityCount.getLikes() + activityCount.getComments() + activityCount.getFollows() : 0;

         return activitySum > 0;
     }
}
