/*
 * Member-less interface implemented by the cover and video file providers shown here.
 */
package com.dalviza.melribex.content.provider;

public interface ContentFileProvider {

}
