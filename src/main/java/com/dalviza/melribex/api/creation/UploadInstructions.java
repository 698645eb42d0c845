package com.dalviza.melribex.api.creation;

/**
 * Where and how to upload one file, as the upload-credentials call returns it: the bucket, the
 * object key (uploadId, which later names the upload when the melribex is saved), the upload URL
 * and temporary credentials for the bucket.
 */
public class UploadInstructions {
    private String bucketName;
    private String uploadId;
    private String uploadUrl;
    private Credentials uploadCredentials;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public Credentials getUploadCredentials() {
        return uploadCredentials;
    }

    public void setUploadCredentials(Credentials uploadCredentials) {
        this.uploadCredentials = uploadCredentials;
    }

    /**
     * Temporary session credentials for the bucket.
     */
    public static class Credentials {
        private String accessKey;
        private String secretAccessKey;
        private String sessionToken;

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getSecretAccessKey() {
            return secretAccessKey;
        }

        public void setSecretAccessKey(String secretAccessKey) {
            this.secretAccessKey = secretAccessKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }
}
