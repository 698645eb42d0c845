package com.dalviza.melribex.upload;

/**
 * A media file known by its URL, with the key under which it is cached locally.
 */
public class UploadMedia {
    public String url;
    public String key;
}
