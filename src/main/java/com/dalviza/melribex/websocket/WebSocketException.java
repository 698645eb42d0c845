/*
 * Unchecked exception that send throws when no open socket is set.
 */
package com.dalviza.melribex.websocket;

public class WebSocketException extends RuntimeException {

  public WebSocketException() {
    super();
  }

  public WebSocketException(String message) {
    super(message);
  }
}
