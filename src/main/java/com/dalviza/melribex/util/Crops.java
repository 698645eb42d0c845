package com.dalviza.melribex.util;

import android.graphics.RectF;

import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.Dimension;

public class Crops {
    public enum CropTypes {
        FILL,
        FIT
    }

    /**
     * Computes a normalized crop rectangle, so you can use (0,0,1,1) to display a full-frame without
     * cropping it on the target area
     *
     * You can use the resulting rectangle to perform Bitmap scaling and centering operations
     */
    public static RectF computeCrop(CropTypes cropType, CreationMoment moment, Dimension dimension) {
        float mediaAspectRatio = moment.getMomentAspectRatio();
        int mediaHeight = moment.getIntrinsicHeight();
        int mediaWidth = moment.getIntrinsicWidth();
        // The natural and user rotations are summed and wrapped to 0-359, so a sum of 90 or 270
        // swaps the axes for photos.
        int rotation = (moment.getNaturalRotation() + moment.getUserRotation()) % 360;

        float targetAspectRatio = dimension.aspectRatio;

        // If the media is rotated sideways, then we should swap the width and height
        // and invert the media aspect ratio
        if (moment.getMediaItem().isPhoto()) {
            if (rotation == 90 || rotation == 270) {
                mediaAspectRatio = 1 / mediaAspectRatio;
                mediaWidth = mediaHeight;
                // This re-reads the intrinsic width because mediaWidth was already overwritten on
                // the line above.
                mediaHeight = moment.getIntrinsicWidth();
            }
        } else if (moment.getMediaItem().isVideo()) {

            // For videos, only apply the userRotation, not the naturalRotation
            if (moment.getUserRotation() == 90 || moment.getUserRotation() == 270) {
                mediaAspectRatio = 1 / mediaAspectRatio;
                mediaWidth = mediaHeight;
                mediaHeight = moment.getIntrinsicWidth();
            }
        }

        RectF cropRect;

        // Any cropType other than FILL, including null, gets the fit rectangle.
        if (cropType == Crops.CropTypes.FILL) {
            cropRect = computeFillRect(mediaAspectRatio, mediaWidth, mediaHeight, targetAspectRatio);
        } else {
            cropRect = computeFitRect(mediaAspectRatio, mediaWidth, mediaHeight, targetAspectRatio);
        }
        return cropRect;
    }

    public static RectF computeFillRect(float mediaAspectRatio,
                                        int effectiveMediaWidth,
                                        int effectiveMediaHeight,
                                        float targetAspectRatio) {
        // For 1920x1080 media (ratio 1.78) in a square target: pixelsToSkip = (1920 - 1080) / 2 =
        // 420, and xSkip = 420 / 1920 ≈ 0.219. That gives the rect (0.219, 0, 0.781, 1).
        if (mediaAspectRatio > targetAspectRatio) {

      	    /* Media is wider than target, let's chop off horizontally */
            float pixelsToSkip = (effectiveMediaWidth - (effectiveMediaHeight * targetAspectRatio))/2;
            float xSkip = pixelsToSkip / effectiveMediaWidth;

            return new RectF(xSkip, 0, 1.0f - xSkip, 1.0f);
        } else {
      	    /* Media is taller than target, let's chop off the top and bottom */
            float pixelsToSkip = (effectiveMediaHeight - (effectiveMediaWidth / targetAspectRatio))/2;
            float ySkip = pixelsToSkip / effectiveMediaHeight;

            // Shift the crop upwards by half of the skipped amount
            return new RectF(0, ySkip - (0.5f * ySkip), 1.0f, (1.0f - ySkip) - (0.5f * ySkip));
        }
    }

    public static RectF computeFitRect(float mediaAspectRatio,
                                       int effectiveMediaWidth,
                                       int effectiveMediaHeight,
                                       float targetAspectRatio) {
        // When fitting, the skip is negative, so the rect reaches outside 0..1, and that overhang
        // is the padding. For 1080x1920 media in a square: xSkip = -420 / 1080 ≈ -0.389, giving
        // (-0.389, 0, 1.389, 1).
        if (mediaAspectRatio < targetAspectRatio) {

      	    /* Media is narrower than target, let's pad horizontally */
            float pixelsToSkip = (effectiveMediaWidth - (effectiveMediaHeight * targetAspectRatio))/2;
            float xSkip = pixelsToSkip / effectiveMediaWidth;

            return new RectF(xSkip, 0, 1.0f - xSkip, 1.0f);
        } else {
      	    /* Media is wider than target, let's pad the top and bottom */
            float pixelsToSkip = (effectiveMediaHeight - (effectiveMediaWidth / targetAspectRatio))/2;
            float ySkip = pixelsToSkip / effectiveMediaHeight;

            RectF r =  new RectF(0, ySkip, 1.0f, (1.0f - ySkip));
            r.toShortString();
            return r;
        }
    }

}
