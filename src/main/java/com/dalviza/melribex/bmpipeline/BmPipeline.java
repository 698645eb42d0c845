package com.dalviza.melribex.bmpipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.dalviza.melribex.bmpipeline.operations.CropOperation;
import com.dalviza.melribex.bmpipeline.operations.ResizeOperation;
import com.dalviza.melribex.bmpipeline.operations.RotateOperation;
import com.dalviza.melribex.bmpipeline.operations.SetSizeOperation;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a picture and runs it through a chain of operations (rotate, resize, crop, fit into a
 * size, draw a title or watermark):
 * {@code BmPipeline.using(context).with(uri).autoRotate(true).crop(rect).setSize(w, h, color).get()}.
 * Not instantiable; start with {@link #using(Context)}.
 */
public class BmPipeline {

    private BmPipeline() {}

    public static Builder using(Context context) {
        return new Builder(context);
    }

    /**
     * The type of unary operation function to use in a {@code Builder}
     */
    public interface ModifyOperation {
        /**
         * Get the String containing data describing this operation
         *
         * @return String representation of all data of this operation
         */
        String describe();

        /**
         * Applies the operation. The result is either the given bitmap, changed in place (it must
         * then be mutable), or a new mutable bitmap; the given one is not recycled.
         */
        Bitmap modify(Context context, Bitmap bm);

        /**
         * A key that differs whenever the operation gives a different picture.
         */
        default String key() {
            return describe();
        }
    }

    public static class Builder {

        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Sizes default to 0 and the background defaults to black.
         */
        private int maxWidth = 0, maxHeight = 0, minWidth = 0, minHeight = 0, bgColor = Color.BLACK;
        private Uri uri;
        private Bitmap buffer;
        private Bitmap.Config preferredConfig = Bitmap.Config.ARGB_8888;
        private boolean autoRotate;
        private byte[] tempStorage = new byte[16 * 1024];

        private List<ModifyOperation> operations = new ArrayList<ModifyOperation>();

        /** The picture to load: a file or content URI. */
        public final Builder with(Uri uri) {
            this.uri = uri;
            return this;
        }

        /** Turns the picture upright as its EXIF orientation tells, before any operation. */
        public final Builder autoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        /** A picture smaller than this (both sides) is scaled up to cover it, keeping its shape. */
        public final Builder minSize(int width, int height) {
            this.minWidth = width;
            this.minHeight = height;
            return this;
        }

        /** A picture larger than this is scaled down to fit in it, keeping its shape. */
        public final Builder maxSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        /** Cuts out the rect, in pixels of the upright picture; null leaves the picture whole. */
        public final Builder crop(Rect crop) {
            if (crop != null) {
                operations.add(new CropOperation(new RectF(crop)));
            }
            return this;
        }

        /** Fits the picture, centred and keeping its shape, into width x height filled with bgColor. */
        public final Builder setSize(int width, int height, int bgColor) {
            this.bgColor = bgColor;
            operations.add(new SetSizeOperation(width, height, bgColor, preferredConfig));
            return this;
        }

        public final Builder addOperation(ModifyOperation operation) {
            operations.add(operation);
            return this;
        }

        /**
         * Loads the picture and runs the operations; the result is a new mutable bitmap, which the
         * caller recycles.
         */
        public final Bitmap get() throws IOException {
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Can't decode " + uri);
            }
            final int rotation = autoRotate ? readRotation() : 0;
            final boolean quarterTurn = rotation == 90 || rotation == 270;
            final int width = quarterTurn ? bounds.outHeight : bounds.outWidth;
            final int height = quarterTurn ? bounds.outWidth : bounds.outHeight;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = preferredConfig;
            options.inTempStorage = tempStorage;
            options.inMutable = true;
            options.inSampleSize = sampleSize(width, height);
            Bitmap bm = decode(options);
            if (bm == null) {
                throw new IOException("Can't decode " + uri);
            }
            if (rotation != 0) {
                bm = apply(new RotateOperation(rotation), bm);
            }
            int lastCrop = -1;
            for (int i = 0; i < operations.size(); i++) {
                if (operations.get(i) instanceof CropOperation) {
                    lastCrop = i;
                }
            }
            if (lastCrop < 0) {
                bm = fitToLimits(bm);
            }
            for (int i = 0; i < operations.size(); i++) {
                bm = apply(operations.get(i), bm);
                if (i == lastCrop) {
                    bm = fitToLimits(bm);
                }
            }
            return bm;
        }

        private Bitmap apply(ModifyOperation operation, Bitmap bm) {
            final Bitmap result = operation.modify(context, bm);
            if (result != bm) {
                bm.recycle();
            }
            return result;
        }

        private InputStream openStream() throws IOException {
            final InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Can't open " + uri);
            }
            return in;
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            final InputStream in = openStream();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                IO.closeQuietly(in);
            }
        }

        /**
         * The EXIF turn of the picture in degrees clockwise (0, 90, 180 or 270); 0 when unknown.
         */
        private int readRotation() {
            InputStream in = null;
            try {
                final ExifInterface exif;
                if ("file".equals(uri.getScheme())) {
                    exif = new ExifInterface(uri.getPath());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    in = openStream();
                    exif = new ExifInterface(in);
                } else {
                    return 0;
                }
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            } finally {
                IO.closeQuietly(in);
            }
        }

        /**
         * The largest power-of-two reduction that keeps the picture at least as large as the
         * maximum and minimum sizes ask. Crops are given in pixels of the full picture, so a
         * pipeline that crops decodes it whole.
         */
        private int sampleSize(int width, int height) {
            for (ModifyOperation operation : operations) {
                if (operation instanceof CropOperation) {
                    return 1;
                }
            }
            final int targetWidth = Math.max(maxWidth, minWidth);
            final int targetHeight = Math.max(maxHeight, minHeight);
            if (targetWidth <= 0 || targetHeight <= 0) {
                return 1;
            }
            int sampleSize = 1;
            while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }
            return sampleSize;
        }

        /**
         * Scales the picture down into the maximum size, or up to cover the minimum size.
         */
        private Bitmap fitToLimits(Bitmap bm) {
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            float scale = 1f;
            if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
                scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
            } else if (minWidth > 0 && minHeight > 0 && width < minWidth && height < minHeight) {
                scale = Math.max(minWidth / (float) width, minHeight / (float) height);
            }
            if (scale == 1f) {
                return bm;
            }
            return apply(new ResizeOperation(Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale))), bm);
        }

        @Override
        public String toString() {
            String bufferDesc = buffer != null ? buffer.getConfig() + "x" + buffer.getWidth()
                    + "x" + buffer.getHeight() : "null";
            // Renders the settings as a URI-like query string. preferredConfig and tempStorage
            // must be non-null here or this throws NullPointerException. A null buffer shows as
            // "null".
            String res = uri + "?preferredConfig=" + preferredConfig.name()
                    + "&maxWidth=" + maxWidth
                    + "&maxHeight=" + maxHeight
                    + "&minWidth=" + minWidth
                    + "&minHeight=" + minHeight
                    + "&buffer=" + bufferDesc
                    + "&bgColor=" + Graphics.toHexString(bgColor)
                    + "&autoRotate=" + autoRotate
                    + "&tempStorage=" + tempStorage.length
                    + "&ops=[";
            // Descriptions are joined with no separator, for example
            // "ops=[Resize(640x480)CropCenterOperation()]".
            for (ModifyOperation operation : operations) {
                res += operation.describe();
            }
            return res + "]";
        }
    }
}
