/*
 * Finds runs of adjacent adapter items whose dates taken lie close together and records each run
 * as a Series of inclusive start and end positions. A background thread rebuilds the series list
 * from scratch, reading items through the base class accessors, and a dialog listener removes
 * series from the same list. maxGapMillis limits the gap allowed between neighbours, and
 * minSeriesSize sets the fewest items a run needs.
 */
package com.dalviza.melribex.media.impl;

import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.media.MediaSelectionHelper;

import java.util.List;

public class SeriesMediaSelectionHelper extends AbstractMediaSelectionHelper implements MediaSelectionHelper {

    List<Series> series;

    private long maxGapMillis;
    private int minSeriesSize;

    class Series {

        /**
         * Both indices are inclusive adapter positions.
         */
        int startIndex = 0;
        int endIndex = 0;

        Series(int start, int end) {
            startIndex = start;
            endIndex = end;
        }

    }

    // Groups consecutive items whose dates taken lie close together into series.
    private class SeriesDetectionThread extends Thread {

        SeriesMediaSelectionHelper helper;

        /**
         * Clearing running stops the scan between items and skips the check on a run that is still
         * open.
         */
        private boolean running = true;

        @Override
        public void run() {
            // Starts from an empty list, so results from an earlier scan never survive a rescan.
            helper.series.clear();

            int count = helper.getItemCount();

            int seriesStart = -1;

            // Starts at 1 because each step compares item i with item i - 1.
            for (int i = 1; running && i < count; i++) {

                // Returns without the final check when the adapter is detached during the scan.
                if (helper.adapter == null) {
                    return;
                }

                MediaItem prevItem = helper.getItem(i - 1);
                MediaItem currItem = helper.getItem(i);

                if (currItem != null && prevItem != null) {
                    long gap = Math.abs(currItem.getDateTaken() - prevItem.getDateTaken());
                    // A gap exactly equal to maxGapMillis neither ends nor starts a run. Example
                    // with maxGapMillis 60000 and minSeriesSize 3: dates 0, 10000, 20000, 200000
                    // open a run at 0 when i is 1, the gap of 180000 at i 3 closes it, and since 3
                    // - 0 >= 3 it records Series(0, 2).
                    if (seriesStart != -1 && gap > helper.maxGapMillis) {
                        if (i - seriesStart >= helper.minSeriesSize) {
                            helper.series.add(helper.new Series(seriesStart, i - 1));
                            new StringBuilder("Found series from ").append(seriesStart).append(" to ").append(i - 1);
                        }
                        seriesStart = -1;
                    } else if (seriesStart == -1 && gap < helper.maxGapMillis) {
                        seriesStart = i - 1;
                    }
                }
            }

            if (running) {
                // A run still open at the end reaches the last item and counts count - seriesStart
                // items, so a run opened at 7 of 10 items holds 3.
                if (seriesStart != -1 && count - seriesStart >= helper.minSeriesSize) {
                    helper.series.add(helper.new Series(seriesStart, count - 1));
                }
                new StringBuilder("Found ").append(helper.series.size()).append(" serieses");
            }
        }

    }

}
