/*
 * Stand-in for com.ss.android.ies.live.sdk.api.depend.IDependency of the vendor live SDK (no source
 * or artifact here): marks what the host app hands to the SDK.
 */
package com.ss.android.ies.live.sdk.api.depend;

public interface IDependency {
}
