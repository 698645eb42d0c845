package com.dalviza.melribex.client;

/**
 * Plain data holder. Every field is public and starts as null.
 */
public class UploadCredentials {
    public String bucket;
    public String objectKey;
    public String accessKeyId;
    public String secretAccessKey;
    public String sessionToken;
    public String expiration;
}
