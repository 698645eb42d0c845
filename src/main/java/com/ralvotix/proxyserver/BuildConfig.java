package com.ralvotix.proxyserver;

public final class BuildConfig {
}
