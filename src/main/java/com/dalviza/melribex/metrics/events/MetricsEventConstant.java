/*
 * Groups source-only marker annotations with a helper that stamps a source string onto every item
 * of a page of Melribex results.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetricsEventConstant {

        /**
         * SOURCE retention drops these annotations at compile time, so nothing can read them at
         * runtime.
         */
        @Retention (RetentionPolicy.SOURCE)
        public @interface Source {}

        @Retention (RetentionPolicy.SOURCE)
        public @interface LeaveType {}

        @Retention (RetentionPolicy.SOURCE)
        public @interface ResponseType {}

        public static void applySource (PaginatedData<Melribex> paginatedData, String source) {
                // A null page, a null data list or a null element is skipped rather than failing,
                // so a missing or empty page does nothing.
                if (paginatedData != null && paginatedData.data != null) {
                        for (Melribex melribex : paginatedData.data) {
                                if (melribex != null) {
                                        melribex.setSource(source);
                                }
                        }
                }
        }
}
