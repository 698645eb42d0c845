/*
 * Common read-only view over explore rows and trending tags.
 */
package com.dalviza.melribex.explore;

import java.util.List;

public interface ExploreRowTrendingTagInterface {

    ExploreRowType getRowType();
    String getTitle();
    List<ExploreEntity> getEntities();
    int getCount();
}
