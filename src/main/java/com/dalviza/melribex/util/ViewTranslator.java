package com.dalviza.melribex.util;

import android.view.View;

public class ViewTranslator {

    /**
     * Only HorizontalAlignment.CENTER and VerticalAlignment.ABOVE are handled; other values leave
     * that axis's translation unchanged. Both views must already be laid out, or their sizes are
     * 0.
     */
    public static void alignView(final View toMove, final View anchorView, final HorizontalAlignment horizontalAlignment, final VerticalAlignment verticalAlignment) {
        final int viewWidth = toMove.getWidth();
        final int anchorWidth = anchorView.getWidth();
        final int viewHeight = toMove.getHeight();
        final int anchorHeight = anchorView.getHeight();

        //////////////////////////////////
        // Collecting Screen Coordinates

        final int[] toMoveCoordinates = new int[2];
        final int[] anchorCoordinates = new int[2];
        toMove.getLocationOnScreen(toMoveCoordinates);
        anchorView.getLocationOnScreen(anchorCoordinates);

        ///////////////////////
        // Determine X coord:
        switch(horizontalAlignment) {
            case CENTER:
                // First, determine the center x-coordinate of the View
                final int currentCenterX = toMoveCoordinates[0] + (int)(0.5f * viewWidth);
                // Then, determine the center x-coordinate of the anchor and set the translation
                final int cardViewCenterX = anchorCoordinates[0] + (int)(0.5f * anchorWidth);
                // Example: view at x=100, width 50 (centre 125); anchor at x=200, width 100
                // (centre 250); translationX grows by 125.
                toMove.setTranslationX(toMove.getTranslationX() + (cardViewCenterX - currentCenterX));
                break;
        }

        //////////////////////
        // Determine Y Coord:
        switch(verticalAlignment) {
            case ABOVE:
                final int currentBottomY = toMoveCoordinates[1] + viewHeight;
                // Moves the view so its bottom edge sits on the anchor's top edge.
                toMove.setTranslationY(toMove.getTranslationY() + (anchorCoordinates[1] - currentBottomY));
                break;
        }
    }

    public enum HorizontalAlignment {

        // The followings are left-edge aligned to the anchor-view
        LEFT,

        // The followings are center aligned to the anchor-view
        CENTER,

        // The followings are right-edge aligned to the anchor-view
        RIGHT
    }

    public enum VerticalAlignment {

        // The View's bottom edge should be above the anchor-view
        ABOVE,

        // The View's center point should align to the anchor-view's
        CENTER,

        // The View's top edge should be below the anchor-view
        BELOW
    }

}
