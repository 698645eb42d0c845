/*
 * Integer codes for the start, progress and completion events of the cache.
 */
package com.dalviza.melribex.api.creation;

public class CreationMomentsCacheEvent {
    public static int startEvent = 0;
    public static int progressEvent = 1;
    public static int completeEvent = 2;

}
