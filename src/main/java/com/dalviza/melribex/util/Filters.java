/*
 * Lists the selectable filters, each with a display label and, for some, a drawable id for a
 * lookup image; fromLabel maps a label back to its constant.
 */
package com.dalviza.melribex.util;

import com.dalviza.melribex.R;

public enum Filters {
    NONE                ("None"),
    CHAPLIN             ("Chaplin"),
    SOCRATES            ("Socrates"),
    CUMMINGS            ("Cummings",    R.drawable.lookup_cummings),
    HAFEZ               ("Hafez",       R.drawable.lookup_hafez),
    BORGES              ("Borges",      R.drawable.lookup_borges),
    RUMI                ("Rumi",        R.drawable.lookup_rumi),
    KAFKA               ("Kafka",       R.drawable.lookup_kafka),
    DICKENS             ("Dickens",     R.drawable.lookup_dickens),
    JUNG                ("Jung",        R.drawable.lookup_jung),
    CAMUS               ("Camus",       R.drawable.lookup_camus),
    JOYCE               ("Joyce",       R.drawable.lookup_joyce),
    DALI                ("Dali"),
    DANESH              ("Danesh")
    ;

    public String label;
    /**
     * Stays 0 for filters built with the one-argument constructor, such as NONE or DALI.
     */
    public int lookupResId;

    Filters(String label) {
        this.label = label;
    }

    Filters(String label, int lookupResId) {
        this.label = label;
        this.lookupResId = lookupResId;
    }

    /**
     * Matches labels exactly and case-sensitively; an unknown or null label yields NONE rather
     * than null.
     */
    public static Filters fromLabel(String label) {
        for (Filters filters : Filters.values()) {
            if (filters.label.equals(label)) {
                return filters;
            }
        }
        return NONE;
    }
}
