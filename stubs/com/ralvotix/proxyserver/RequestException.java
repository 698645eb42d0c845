/*
 * Stand-in for com.ralvotix.proxyserver.RequestException of the vendor video proxy (no source or
 * artifact here): a player request the proxy could not read; the message names what was wrong.
 */
package com.ralvotix.proxyserver;

import java.io.IOException;

class RequestException extends IOException {
    RequestException(String message) {
        super(message);
    }
}
