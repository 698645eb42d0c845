/*
 * Kinds of explore row, with NONE as the fallback.
 */
package com.dalviza.melribex.explore;

public enum ExploreRowType {
    NONE,
    BANNER,
    CHALLENGE,
    TRENDING
}
