/*
 * Mutable holder of upload access keys, session token, bucket name, upload id and URL.
 */
package com.dalviza.melribex.client;

public class UploadCredentials {
    public String accessKey;
    public String secretAccessKey;
    public String bucketName;
    public String uploadId;
    public String uploadUrl;
    public String sessionToken;
}
