/*
 * A unit of HTTP work that is run by handing it the client.
 */
package com.dalviza.melribex.http;

import java.io.IOException;

public abstract interface HttpCommand {
  public abstract void execute(HttpClient httpClient)
    throws HttpException, IOException;
}
