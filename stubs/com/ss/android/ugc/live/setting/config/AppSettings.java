/*
 * Stand-in for com.ss.android.ugc.live.setting.config.AppSettings of the vendor app (no source or
 * artifact here): the settings the server sends. Only the type is used here.
 */
package com.ss.android.ugc.live.setting.config;

public interface AppSettings {
}
