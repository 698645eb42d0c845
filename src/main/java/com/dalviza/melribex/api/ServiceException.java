/*
 * Unchecked exception that can carry the ApiResponse behind a failed service call.
 */
package com.dalviza.melribex.api;

public class ServiceException extends RuntimeException {
    public ApiResponse response;

    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}
