/*
 * Stand-in for com.ralvotix.proxyserver.SocketWriteException of the vendor video proxy (no source
 * or artifact here): writing to the player's socket failed, so the request is over (unlike a
 * network error, which is retried).
 */
package com.ralvotix.proxyserver;

class SocketWriteException extends Exception {
    SocketWriteException() {
        super("Writing to the player failed");
    }
}
