/*
 * Reports whether the dual feed is enabled and supplies its staggered feed fragment, which may be
 * null.
 */
package com.dalviza.melribex.home;

import android.support.annotation.Nullable;

public interface DualFeedContract {
  boolean isDualFeedEnabled();

  @Nullable StaggeredFeedFragment getStaggeredFeedFragment();
}
