/*
 * Declares a media provider holding its class-name id and a key formed by appending .selfiCam to
 * that id.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.media.MediaProvider;

public class PhotoBoothMediaProvider implements MediaProvider {

	private static final String providerId = PhotoBoothMediaProvider.class.getName();
	private static final String selfieCamKey = providerId+".selfiCam";
	
}
