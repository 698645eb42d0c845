/*
 * One image album: its bucket id, its display name and its image count, which starts at 0.
 */
package com.dalviza.melribex.content;

public class PhotoBucket {
    public String bucketId;
    public String displayName;
    public int count;

    public PhotoBucket(String bucketId, String displayName) {
        this.bucketId = bucketId;
        this.displayName = displayName;
        this.count = 0;
    }
}
