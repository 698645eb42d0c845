package com.dalviza.melribex.iab;

public final class BuildConfig {
}
