/*
 * Empty abstract base that implements the member-less ContentFileProvider interface.
 */
package com.dalviza.melribex.content.provider;

public abstract class AbstractContentFileProvider implements ContentFileProvider {

}
