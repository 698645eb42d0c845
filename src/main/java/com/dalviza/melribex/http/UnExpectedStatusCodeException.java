/*
 * Builds an HttpException whose message quotes the response's status code and status message.
 */
package com.dalviza.melribex.http;

public class UnExpectedStatusCodeException extends HttpException {
    public UnExpectedStatusCodeException(Response response) {
        super(response, "Unexpected status code: (" + response.getStatusCode() + ") - " + response.getStatusMessage());
    }
}
