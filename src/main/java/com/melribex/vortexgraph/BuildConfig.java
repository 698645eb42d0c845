package com.melribex.vortexgraph;

public final class BuildConfig {
}
