/*
 * Converts between an image's on-screen transform inside a crop frame and the image region that
 * frame shows, in coordinates normalized to the image size. computeTransform builds workMatrix so
 * the image fits cropRect along its long side, centred and rotated about the frame's centre. reset
 * copies baseMatrix into workMatrix and translate pans it. calculateCropRect reads workMatrix
 * back, undoes the rotation and turns its scale and offset into a 0..1 rectangle, limited in zoom
 * and shifted toward the unit square. cropRect and imageSize must be set first, and the returned
 * Matrix and RectF are shared fields that the next call overwrites.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class CropCalculator {
    /**
     * A new Matrix is the identity, and this one is used only to clear workMatrix.
     */
    private static final Matrix identityMatrix = new Matrix();
    final RectF unitRect = new RectF(0, 0, 1, 1);
    public final RectF cropRect = new RectF();
    public final PointF imageSize = new PointF();
    public final Matrix baseMatrix = new Matrix();
    final Matrix workMatrix = new Matrix();
    final Matrix resultMatrix = new Matrix();
    final float[] matrixValues = new float[9];
    final RectF cropBounds = new RectF();
    /**
     * Rotation in degrees, applied about the crop frame's centre by computeTransform and undone by
     * calculateCropRect.
     */
    public float rotation = 0;

    CropCalculator() { }

    public final CropCalculator reset() {
        workMatrix.set(baseMatrix);
        return this;
    }

    // workMatrix must be initialized first with reset(), or you'll get strange results.
    final CropCalculator translate(float x, float y) {
        workMatrix.postTranslate(x, y);
        return this;
    }

    /**
     * Returns the part of the image visible in cropRect, in coordinates
     * normalized to the image size.
     *
     * @return The crop rectangle, based on the state of workMatrix.
     */
    public final RectF calculateCropRect() {
        float x = cropRect.left;
        float y = cropRect.top;

        // scale at which the image fits into cropRect
        float minUnitFitScale;
        // Square images take the landscape branch. For example, a 2000x1000 image in a 500x500
        // frame gives 500/2000 = 0.25.
        if (imageSize.y > imageSize.x) {  // Portrait
            minUnitFitScale = cropRect.height() / imageSize.y;
        } else {                // Landscape
            minUnitFitScale = cropRect.width() / imageSize.x;
        }

        // rotate result matrix
        resultMatrix.set(workMatrix);
        // Rotating back by -rotation about the same centre leaves only scale and translation, so
        // the matrix entries read below are unrotated.
        resultMatrix.postRotate(-rotation, x + cropRect.width() / 2, y + cropRect.height() / 2);

        resultMatrix.getValues(matrixValues);
        // position of the image's upper left corner relative to cropRect
        float xPos = matrixValues[Matrix.MTRANS_X] - x;
        float yPos = matrixValues[Matrix.MTRANS_Y] - y;
        float imageScale = matrixValues[Matrix.MSCALE_Y];
        // The comparison is an exact float comparison, so any difference between the two axes'
        // scales throws.
        if (matrixValues[Matrix.MSCALE_X] != imageScale) {
            throw new IllegalStateException("can't have unequal scales");
        }

        float userUnitScale = imageScale / minUnitFitScale;
        // Because userUnitScale divides by minUnitFitScale, this equals imageSize.x * imageScale,
        // which is the image's on-screen width.
        float imageScreenWidth = imageSize.x * minUnitFitScale * userUnitScale;
        float imageScreenHeight = imageSize.y * minUnitFitScale * userUnitScale;

        // For example, a 2000x1000 image in a 500x500 frame at (0,0), with scale 0.5 and
        // translation (-250, 0), has a screen size of 1000x500, so left = 0.25 and top = 0.
        float cropRectX = xPos / imageScreenWidth * -1;
        float cropRectY = yPos / imageScreenHeight * -1;
        // These hold the right and bottom edges, each being the left or top edge plus the frame's
        // share of the image. In the example, right = 0.25 + 1 - 500/1000 = 0.75 and bottom = 1.
        float cropRectWidth = (float) (cropRectX + 1.0 - ((imageScreenWidth - cropRect.width()) / imageScreenWidth));
        float cropRectHeight = (float) (cropRectY + 1.0 - ((imageScreenHeight - cropRect.height()) / imageScreenHeight));

        cropBounds.set(cropRectX, cropRectY, cropRectWidth, cropRectHeight);

        // If the bounds are larger than 1 along the image's long side, shrink them back to 1
        float minZoomWidthHeight = imageSize.x > imageSize.y
                ? (cropBounds.width() > 1 ? 1f / cropBounds.width() : 1f)
                : (cropBounds.height() > 1 ? 1f / cropBounds.height() : 1f);
        // limit the zoom to a factor of 10
        float maxZoomWidthHeight = Math.max(1f / cropBounds.width(), 1f / cropBounds.height());
        // For example, bounds 0.05 wide and high give 20, so a ratio of 2 doubles them to 0.1, and
        // at most a tenth of the image is shown.
        float maxZoomRatio = maxZoomWidthHeight > 10 ? maxZoomWidthHeight / 10f : 1;

        float scale = minZoomWidthHeight * maxZoomRatio;

        // Scale around the center
        if (scale != 1.0) {
            float cx = cropBounds.centerX();
            float cy = cropBounds.centerY();
            // Scaling about the origin moves the centre, and the offset puts it back. Bounds (0.4,
            // 0.4, 0.45, 0.45) at scale 2 become (0.375, 0.375, 0.475, 0.475).
            cropBounds.left *= scale;
            cropBounds.top *= scale;
            cropBounds.right *= scale;
            cropBounds.bottom *= scale;
            cropBounds.offset(cx - cropBounds.centerX(), cy - cropBounds.centerY());
        }


        // Only a rectangle overhanging one side is shifted, by the lesser of the overhang and the
        // room on the other side. Left -0.1 and right 0.8 move by 0.1 to (0, 0.9), while a
        // rectangle overhanging both sides stays put.
        if (cropBounds.left < 0 && cropBounds.right < 1) {
            cropBounds.offset(Math.min(-cropBounds.left, 1 - cropBounds.right), 0);
        } else if (cropBounds.left > 0 && cropBounds.right > 1) {
            cropBounds.offset(-Math.min(cropBounds.left, cropBounds.right - 1), 0);
        }

        if (cropBounds.top < 0 && cropBounds.bottom < 1) {
            cropBounds.offset(0, Math.min(-cropBounds.top, 1 - cropBounds.bottom));
        } else if (cropBounds.top > 0 && cropBounds.bottom > 1) {
            cropBounds.offset(0, -Math.min(cropBounds.top, cropBounds.bottom - 1));
        }

        return cropBounds;
    }

    final Matrix computeTransform() {
        float x = cropRect.left;
        float y = cropRect.top;

        float minUnitFillScale;
        if (imageSize.y > imageSize.x) {
            // With unitRect at its initial full 0..1 square this is 1, and the offsets below start
            // at 0.
            minUnitFillScale = 1f / unitRect.height();
        } else {
            minUnitFillScale = 1f / unitRect.width();
        }

        float minUnitFitScale;
        if (imageSize.y > imageSize.x) {  // Portrait
            minUnitFitScale = cropRect.height() / imageSize.y;
        } else {                // Landscape
            minUnitFitScale = cropRect.width() / imageSize.x;
        }

        float imageScreenWidth = imageSize.x * minUnitFitScale * minUnitFillScale;
        float imageScreenHeight = imageSize.y * minUnitFitScale * minUnitFillScale;
        float centerOffsetY = -unitRect.top * imageScreenHeight;
        float centerOffsetX = -unitRect.left * imageScreenWidth;

        // An image shorter than the frame along an axis is centred on that axis. The 2000x1000
        // image at scale 0.25 is 500x250 on screen, so it moves down 125.
        if (imageScreenHeight < cropRect.height()) {
            centerOffsetY = (cropRect.height() - imageScreenHeight) / 2;
        }
        if (imageScreenWidth < cropRect.width()) {
            centerOffsetX = (cropRect.width() - imageScreenWidth) / 2;
        }

        // The matrix is rebuilt from identity on each call: scale, move to the frame, centre, then
        // rotate about the frame centre. The returned matrix is workMatrix itself.
        workMatrix.set(identityMatrix);
        workMatrix.postScale(minUnitFitScale, minUnitFitScale);
        workMatrix.postScale(minUnitFillScale, minUnitFillScale);
        workMatrix.postTranslate(x, y);
        workMatrix.postTranslate(centerOffsetX, centerOffsetY);
        workMatrix.postRotate(rotation, x + cropRect.width() / 2, y + cropRect.height() / 2);
        return workMatrix;
    }
}
