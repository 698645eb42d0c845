/*
 * Stand-in for com.bytedance.retrofit2.mime.TypedInput of the vendor HTTP library (no source or
 * artifact here): a body to read, with its MIME type.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {
    String mimeType();

    /** The length in bytes, -1 when unknown. */
    long length();

    InputStream in() throws IOException;
}
