/*
 * Stand-in for com.bytedance.ies.api.exceptions.server.ApiServerException of the vendor API
 * library (no source or artifact here): the server answered with an error code.
 */
package com.bytedance.ies.api.exceptions.server;

public class ApiServerException extends Exception {
    public ApiServerException(int code) {
        super("server error code " + code);
    }
}
