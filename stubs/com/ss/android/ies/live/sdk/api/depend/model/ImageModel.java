/*
 * Stand-in for com.ss.android.ies.live.sdk.api.depend.model.ImageModel of the vendor live SDK (no
 * source or artifact here): an image given by the server. Only the type is used here.
 */
package com.ss.android.ies.live.sdk.api.depend.model;

public class ImageModel {
}
