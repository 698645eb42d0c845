/*
 * Stand-in for com.bytedance.retrofit2.mime.TypedOutput of the vendor HTTP library (no source or
 * artifact here): a body to send, with its MIME type.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
