package com.dalviza.melribex.activity.musiccamera;

import android.annotation.TargetApi;
import android.util.Size;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@TargetApi(21)
public class MusicCameraPreviewHelper {
    /**
     * Sorts {@code availableSizes} by area and returns the smallest {@code Size} whose both
     * sides are larger than the smaller of the given screen dimensions. If there is none,
     * returns the largest size.
     *
     * @param availableSizes The list of sizes that the camera supports for the intended output class
     * @param screenWidth The screen width
     * @param screenHeight The screen height
     * @return The chosen {@code Size}
     */
    public static Size choosePreviewSize(List<Size> availableSizes, int screenWidth, int screenHeight) {
        // Both limits use the shorter screen side: a 1080x1920 screen needs sizes with both sides
        // above 1080. The caller's list is sorted in place.
        int minimumPreviewDimension = Math.min(screenWidth, screenHeight);

        // Pick the smallest size larger than the minimum preview dimension. If we can't find one,
        // fall back to the largest size.
        Collections.sort(availableSizes, MusicCameraPreviewHelper::compareByArea);

        for (Size option : availableSizes) {
            if (meetsMinimum(option, minimumPreviewDimension, minimumPreviewDimension))
                return option;
        }

        // An empty list throws IndexOutOfBoundsException here.
        return availableSizes.get(availableSizes.size() - 1);
    }

    /**
     * Collections.sort is stable, so sizes of equal area keep their given order.
     */
    static int compareByArea(Size lhs, Size rhs) {
        int lhsArea = lhs.getWidth() * lhs.getHeight();
        int rhsArea = rhs.getWidth() * rhs.getHeight();

        return Integer.valueOf(lhsArea).compareTo(rhsArea);
    }

    private static boolean meetsMinimum(Size size, int minLong, int minShort) {
        int sizeLong = Math.max(size.getWidth(), size.getHeight());
        int sizeShort = Math.min(size.getWidth(), size.getHeight());

        // Strictly greater: a side equal to the limit does not qualify.
        return sizeLong > minLong && sizeShort > minShort;
    }
}
