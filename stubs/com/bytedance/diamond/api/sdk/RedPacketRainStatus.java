/*
 * Stand-in for com.bytedance.diamond.api.sdk.RedPacketRainStatus of the vendor campaign SDK (no
 * source or artifact here): marks an int that holds the status of the red packet activity.
 */
package com.bytedance.diamond.api.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RedPacketRainStatus {
}
