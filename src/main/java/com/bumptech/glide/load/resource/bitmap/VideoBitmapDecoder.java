/*
 * Decodes one video frame from a file descriptor into a pooled Bitmap using
 * MediaMetadataRetriever. Two disk options pick the frame: a target time and an optional retriever
 * option. Their cache key updaters hash the option key plus the value's bytes, so different frame
 * requests give different cache keys. The public decode ignores width and height and hands off to
 * the private decode, which checks the time, reads the frame, releases the retriever and closes
 * the descriptor.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VideoBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
   // Requested frame time; -1 means the retriever's default frame.
   public static final Option<Long> TARGET_FRAME = Option.disk("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.TargetFrame", -1L, new Option.CacheKeyUpdater<Long>() {
      // One 8-byte buffer is shared by every key update of this static option, so it is locked and
      // rewound before each use; putLong then always fills bytes 0 to 7.
      private final ByteBuffer buffer = ByteBuffer.allocate(8);

      @Override
      public final void update(byte[] keyBytes, Long value, MessageDigest digest) {
         digest.update(keyBytes);
         synchronized (buffer) {
            ((Buffer) buffer).position(0);
            // For example, a value of 1000 adds the eight big-endian bytes of 1000 to the digest
            // after the key bytes.
            digest.update(buffer.putLong(value.longValue()).array());
         }
      }
   });
   // Optional MediaMetadataRetriever option used together with the requested frame time.
   public static final Option<Integer> FRAME_OPTION = Option.disk("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.FrameOption", null, new Option.CacheKeyUpdater<Integer>() {
      private final ByteBuffer buffer = ByteBuffer.allocate(4);

      @Override
      public final void update(byte[] keyBytes, Integer value, MessageDigest digest) {
         // A null frame option hashes nothing, not even its key, so an unset option leaves the
         // digest unchanged.
         if(value != null) {
            digest.update(keyBytes);
            synchronized (buffer) {
               ((Buffer) buffer).position(0);
               digest.update(buffer.putInt(value.intValue()).array());
            }
         }
      }
   });
   private static final VideoBitmapDecoder.MediaMetadataRetrieverFactory DEFAULT_FACTORY = new VideoBitmapDecoder.MediaMetadataRetrieverFactory();
   private final BitmapPool bitmapPool;
   private final VideoBitmapDecoder.MediaMetadataRetrieverFactory factory;

   @Override
   public final boolean handles(ParcelFileDescriptor descriptor, Options options) throws IOException {
      // Every descriptor is accepted; unreadable input only fails later, inside decode.
      return true;
   }

   @Override
   public final Resource<Bitmap> decode(ParcelFileDescriptor descriptor, int width, int height, Options options) throws IOException {
      // The frame comes back at the retriever's own size, whatever width and height are requested.
      return this.decode(descriptor, options);
   }

   public VideoBitmapDecoder(BitmapPool pool) {
      this(pool, DEFAULT_FACTORY);
   }

   private VideoBitmapDecoder(BitmapPool pool, VideoBitmapDecoder.MediaMetadataRetrieverFactory retrieverFactory) {
      this.bitmapPool = pool;
      this.factory = retrieverFactory;
   }

   private Resource<Bitmap> decode(ParcelFileDescriptor descriptor, Options options) throws IOException {
      long frame = options.get(TARGET_FRAME).longValue();
      // Among negative values only -1 is allowed: -5 throws, while 0 asks for the frame at time 0.
      if(frame < 0L && frame != -1L) {
         throw new IllegalArgumentException("Requested frame must be non-negative, or DEFAULT_FRAME, given: " + frame);
      } else {
         Integer frameOption = options.get(FRAME_OPTION);
         MediaMetadataRetriever retriever = VideoBitmapDecoder.MediaMetadataRetrieverFactory.build();

         Bitmap bitmap;
         try {
            retriever.setDataSource(descriptor.getFileDescriptor());
            // The order of checks matters: -1 uses the retriever's default frame, a time with no
            // option uses the time alone, and a time with an option uses both.
            if(frame == -1L) {
               bitmap = retriever.getFrameAtTime();
            } else if(frameOption == null) {
               bitmap = retriever.getFrameAtTime(frame);
            } else {
               bitmap = retriever.getFrameAtTime(frame, frameOption.intValue());
            }
         } catch (RuntimeException e) {
            throw new IOException(e);
         } finally {
            retriever.release();
         }

         descriptor.close();
         // The bitmap is wrapped with the pool so that it can be returned there when the resource
         // is released.
         return BitmapResource.obtain(bitmap, this.bitmapPool);
      }
   }

   static class MediaMetadataRetrieverFactory {
      public static MediaMetadataRetriever build() {
         return new MediaMetadataRetriever();
      }
   }
}
