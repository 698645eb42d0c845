/*
 * Loads images into ImageViews through Glide and provides three bitmap transformations. loadImage
 * first checks that the view's context can still show UI; if not, it sets a placeholder colour
 * without starting Glide. CircularTransformation crops to a circle with a grey rim, and
 * RoundedCornerTransformation rounds the corners by an amount scaled with screen density. The
 * third transformation paints a caption band with a badge, a name and a subtitle over the bottom
 * of the image.
 */
package com.dalviza.melribex.concurrent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideV3BitmapTransformation;

public class ImageLoader {

  public static void loadImage(ImageView imageView, Uri uri) {

    Context context = imageView.getContext();
    // A non-Activity context counts as valid as long as it is not null.
    boolean contextValid = context != null;
    if (context != null && Activity.class.isInstance(context)) {
      Activity activity = Activity.class.cast(context);
      // isDestroyed() exists only from API 17, so on older versions only the finishing and window
      // checks apply.
      if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) || activity.getWindow() == null) {
        contextValid = false;
      }
    }

    if (!contextValid) {
      // This is the same colour resource Glide uses below for placeholder, fallback and error, so
      // a dead screen looks like a load in progress.
      imageView.setImageResource(com.dalviza.melribex.R.color.fg_color_placeholder);
      return;
    }

     // Glide shows the fallback for a null uri and the error drawable for a failed load.
     GlideApp.with(imageView.getContext()).
       load(uri).
       withPlaceholderId(com.dalviza.melribex.R.color.fg_color_placeholder).
       withFallbackId(com.dalviza.melribex.R.color.fg_color_placeholder).
       withErrorId(com.dalviza.melribex.R.color.fg_color_placeholder).
       transition(DrawableTransitionOptions.withCrossFade()).
       into(imageView);
  }


  /**
   * Draws the source through a shader as a filled circle, then adds a 2px grey antialiased ring
   * around it.
   */
  public static class CircularTransformation extends GlideV3BitmapTransformation {

    private Paint borderPaint;

    public CircularTransformation() {
      super();
      borderPaint = new Paint();
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setColor(Color.GRAY);
      borderPaint.setAntiAlias(true);
      borderPaint.setStrokeWidth(2f);
    }

      @Override
      public final String getTransformationId () {
          return "CircularTransformation";
      }
      

      @Override
      protected final Bitmap transform (BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
          // The output has the source's size, not outWidth/outHeight. A pooled ARGB_8888 bitmap is
          // reused when one is available; otherwise a new one is created.
          Bitmap bitmap = pool.get ( toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
          if (bitmap == null) {
              bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
          }

          Canvas canvas = new Canvas(bitmap);
          final Paint paint = new Paint();
          paint.setAntiAlias(true);
          BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
          paint.setShader(shader);

          // The radius is half the shorter side, using integer division. A 101x80 source gives r =
          // 40 and centre (50, 40), so the circle touches the top and bottom edges.
          float r = Math.min(toTransform.getWidth(), toTransform.getHeight()) / 2;
          int x = toTransform.getWidth() / 2;
          int y = toTransform.getHeight() / 2;
          canvas.drawCircle(x, y, r, paint);
          // The ring is centred 1px outside the fill and has a 2px stroke, so it spans r to r+2
          // and borders the circle without covering it. For the 101x80 example it reaches y = 82,
          // which is past the 80px edge and is cut off.
          canvas.drawCircle(x, y, r + 1f, borderPaint);
          return bitmap;
      }
    }

    /**
     * Draws straight onto the source bitmap, which must be mutable. It adds a band over the bottom
     * quarter with a badge, the name, a name icon and a subtitle. The name and subtitle must be
     * non-null.
     */
    public static class InstagramArtistInteractionTransformation extends GlideV3BitmapTransformation {

        private String artistName;
        private String subtitle;
        private Paint backgroundPaint;
        private Paint namePaint;
        private Paint subtitlePaint;
        private Bitmap badge;
        private Bitmap nameIcon;

        /**
         * Text sizes are scaled by density: 18 at density 2 gives 36px. The badge and name icon
         * are decoded once here and reused on every transform.
         */
        public InstagramArtistInteractionTransformation(Context context, String artistName, String subtitle) {
            super();
            final Resources res = context.getResources();
            final float density = res.getDisplayMetrics().density;
            this.artistName = artistName;
            this.subtitle = subtitle;
            backgroundPaint = new Paint();
            backgroundPaint.setColor(0xB3000000);
            namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            namePaint.setColor(Color.WHITE);
            namePaint.setTypeface(Typeface.DEFAULT_BOLD);
            namePaint.setTextSize(18 * density);
            subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            subtitlePaint.setColor(Color.LTGRAY);
            subtitlePaint.setTextSize(14 * density);
            badge = BitmapFactory.decodeResource(res, R.drawable.fg_icon_brag_loop_insta);
            nameIcon = BitmapFactory.decodeResource(res, R.drawable.fg_icon_verified_colored);
        }

        @Override
        protected final Bitmap transform (BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Draws onto the source itself; the pool is not used.
            Canvas c = new Canvas(source);

            int height = source.getHeight();
            // The band covers the bottom quarter. For a 400px-high bitmap, start = 300 and the
            // band spans 300 to 400.
            int start = height - height / 4;
            int x = source.getWidth() / 2;
            c.drawRect(0, start, source.getWidth(), source.getHeight(), backgroundPaint);

            int badgeWidth = badge.getWidth();
            int badgeHeight = badge.getHeight();
            int badgeX = source.getWidth() / 2 - badgeWidth / 2;
            // The badge is centred horizontally, with its top two thirds of its height above the
            // band. A 60px badge gives top = 300 - 40 = 260, so it spans 260 to 320: 40px above
            // the band edge and 20px inside it.
            c.drawBitmap(badge, badgeX, start - (int) (badgeHeight / 1.5), null);

            Rect rect = new Rect();

            namePaint.getTextBounds(artistName, 0, artistName.length(), rect);
            float nameLength = namePaint.measureText(artistName);
            // The name baseline sits half a badge height below the band top, plus half the text
            // height.
            int nameY = start + badgeHeight / 2 + rect.height() / 2;

            c.drawText(artistName, x - nameLength / 2, nameY, namePaint);
            // The text ends at x + nameLength/2, so x + nameLength/1.7 places the icon just past
            // its right end. The icon's top is one text height above the baseline.
            c.drawBitmap(nameIcon, x + (int) (nameLength / 1.7), nameY - rect.height(), null);

            Rect subtitleRect = new Rect();
            subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), subtitleRect);
            float subtitleLength = subtitlePaint.measureText(subtitle);
            // The subtitle baseline is a name height plus its own height below the half-badge
            // offset, which places it under the name.
            c.drawText(subtitle, x - subtitleLength / 2, start + badgeHeight / 2 + rect.height() + subtitleRect.height(), subtitlePaint);
            return source;
        }

      @Override
      public final String getTransformationId () {
          // The texts are part of the id, so bands for other names are not taken from the cache.
          return "InstagramArtistInteractionTransformation(" + artistName + "," + subtitle + ")";
      }
    }
    /**
     * Like CircularTransformation, but keeps the full rectangle with rounded corners and draws a
     * grey border with the default zero stroke width, which Android draws as a hairline.
     */
    public static class RoundedCornerTransformation extends GlideV3BitmapTransformation {

        private Paint borderPaint;
        private float density;

        public RoundedCornerTransformation() {
            super();
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.GRAY);
            borderPaint.setAntiAlias(true);
            // Density comes from the application context, so this can be constructed without an
            // Activity.
            DisplayMetrics dm = MelribexApplication.getAppContext().getResources().getDisplayMetrics();
            density = dm.density;
        }

      @Override
      public final String getTransformationId () {
          return "RoundedCornerTransformation";
      }

      @Override
      protected final Bitmap transform (BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
          Bitmap bitmap = pool.get ( toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
          if (bitmap == null) {
              bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
          }

          Canvas canvas = new Canvas(bitmap);
          final Paint paint = new Paint();
          paint.setAntiAlias(true);
          BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
          paint.setShader(shader);
          RectF f = new RectF(0,0, toTransform.getWidth(), toTransform.getHeight());
          // The radius grows with both width and density: a 200px-wide source at density 2 gives
          // 200 × 0.11 × 2 = 44px.
          float radius = toTransform.getWidth() * .11f * density;

          canvas.drawRoundRect(f, radius, radius,  paint);
          // The border follows the same rounded outline, drawn on top of the filled image.
          canvas.drawRoundRect(f, radius, radius,  borderPaint);
          return bitmap;
      }
    }
}
