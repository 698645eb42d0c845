package com.dalviza.melribex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class Bitmaps {
    /**
     * Decodes filePath at a power-of-two downsample, then rotates or mirrors it per its EXIF
     * orientation and stretches it to exactly dWidth x dHeight, even when that aspect ratio
     * differs from the image.
     */
    public static Bitmap loadScaledBitmap(String filePath, int dWidth, int dHeight) throws IOException {
        Bitmap bMap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight only; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate the in sample size based on the bitmap size and the destination we would like
        // it to be. The actual calculated value is backwards of what one would think, if you want to generate
        // a smaller bitmap you pass it a bigger sample size.
        options.inSampleSize = calculateInSampleSize(options, dWidth, dHeight);

        // Decode the pixels this time, not just the bounds.
        options.inJustDecodeBounds = false;

        // We have a bitmap at the right scale but its possible that the image is in the wrong orientation
        // according to the exif meta data. Create the correct bitmap.
        bMap = BitmapFactory.decodeFile(filePath, options);
        bMap = applyExifOrientation(filePath, bMap, dWidth, dHeight);

        return bMap;
    }

    /**
     * Returns the largest power of two that keeps both decoded sides above the requested ones.
     * Example: 4000x3000 raw with a 1000x750 target gives halves 2000 and 1500; 1500/2 = 750 is
     * not above 750, so the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int dWidth, int dHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The decode only looks at the orientation that the raw image is in not that which it would be presented
        // to the user so we need to adjust the expected height and width based on the image orientation.
        int rHeight = height;
        int rWidth = width;
        // Example: raw 4000 wide by 3000 high against a 750x1000 portrait target compares 3000
        // with 750 and 4000 with 1000. Square images or targets never swap.
        if ((height > width && dHeight < dWidth) || (height < width && dHeight > dWidth)) {
            rHeight = width;
            rWidth = height;
        }

        if (rHeight > dHeight || rWidth > dWidth) {

            final int halfHeight = rHeight / 2;
            final int halfWidth = rWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > dHeight
                    && (halfWidth / inSampleSize) > dWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the input bitmap unchanged when the orientation tag is missing or unrecognized, or
     * when reading EXIF or building the new bitmap fails; those paths also skip the final scale.
     */
    private static Bitmap applyExifOrientation(String filePath, Bitmap bMap, int dWidth, int dHeight) {
        try {
            final ExifInterface ei = new ExifInterface(filePath);
            final int orientation = ei.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

            Matrix mat = new Matrix();
            // For rotated orientations all the scale factor stuff needs to be in the context of the displayed
            // image and not the raw image set which is sometimes in a different orientation.
            float widthScale = 1.0f;
            float heightScale = 1.0f;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    widthScale = ((float) dWidth) / ((float) bMap.getWidth());
                    heightScale = ((float) dHeight) / ((float) bMap.getHeight());
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    mat.setScale(-1, 1);
                    widthScale = ((float) dWidth) / ((float) bMap.getWidth());
                    heightScale = ((float) dHeight) / ((float) bMap.getHeight());
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mat.setRotate(180);
                    widthScale = ((float) dWidth) / ((float) bMap.getWidth());
                    heightScale = ((float) dHeight) / ((float) bMap.getHeight());
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // Rotating 180 and then mirroring horizontally equals a vertical flip.
                    mat.setRotate(180);
                    mat.postScale(-1, 1);
                    widthScale = ((float) dWidth) / ((float) bMap.getWidth());
                    heightScale = ((float) dHeight) / ((float) bMap.getHeight());
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    mat.setRotate(90);
                    mat.postScale(-1, 1);
                    // After a quarter turn the raw height becomes the displayed width, so the
                    // scales swap sources. Example: 2000x1500 decoded with a 750x1000 target gives
                    // 750/1500 and 1000/2000, both 0.5.
                    widthScale = ((float) dWidth) / ((float) bMap.getHeight());
                    heightScale = ((float) dHeight) / ((float) bMap.getWidth());
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    mat.setRotate(90);
                    widthScale = ((float) dWidth) / ((float) bMap.getHeight());
                    heightScale = ((float) dHeight) / ((float) bMap.getWidth());
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    mat.setRotate(-90);
                    mat.postScale(-1, 1);
                    widthScale = ((float) dWidth) / ((float) bMap.getHeight());
                    heightScale = ((float) dHeight) / ((float) bMap.getWidth());
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    mat.setRotate(-90);
                    widthScale = ((float) dWidth) / ((float) bMap.getHeight());
                    heightScale = ((float) dHeight) / ((float) bMap.getWidth());
                    break;
                default:
                    return bMap;
            }

            try {
                // The scale is applied after the rotation, so it acts in displayed coordinates.
                mat.postScale(widthScale, heightScale);
                bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return bMap;
    }
}
