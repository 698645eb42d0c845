package com.dalviza.melribex;

public final class BuildConfig {}
