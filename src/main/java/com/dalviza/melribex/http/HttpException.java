/*
 * Unchecked exception that can carry the response it failed on. code holds that response's status,
 * or -1 when built without a response, as with the message-only or cause-only constructors.
 */
package com.dalviza.melribex.http;

public class HttpException extends RuntimeException {

  public Response response;
  public int code;

  private HttpException(Response response, String message, Throwable cause) {
    super(message, cause);
    this.response = response;
    code = response != null ? response.getStatusCode() : -1;
  }

  public HttpException(Response response, String message) {
    this(response, message, null);
  }

  public HttpException(String message, Throwable cause) {
    this(null, message, cause);
  }

  public HttpException(String message) {
    this(null, message, null);
  }

  public HttpException(Throwable cause) {
    this(null, null, cause);
  }
}
