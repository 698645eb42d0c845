package com.ss.android.usergrowth;

public final class BuildConfig {
}
