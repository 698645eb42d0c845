/*
 * Declares an HTTP response: status, headers, length and body stream, closed through Closeable,
 * plus a separate disconnect call.
 */
package com.dalviza.melribex.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Response extends Closeable {
    public boolean isSuccessful();

    public int getStatusCode();

    public Pairs getHeaders();

    public long getContentLength();

    public InputStream getContent() throws IOException;

    public String getStatusMessage();

    public void disconnect();
}
