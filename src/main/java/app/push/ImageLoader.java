/*
 * Loads a main image and an optional second image as bitmaps with Glide, and reports both through
 * one callback. The second request starts only after the main bitmap arrives. If the main load
 * fails, the callback gets two nulls. If the second URL is empty or its load fails, the callback
 * gets the main bitmap with null.
 */
package app.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class ImageLoader {
    public static void loadImages(final Context context, final String urlMain, final String urlStyle, final BitmapCallback callback) {
        Glide.with(context)
                .load(urlMain)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmapMain, GlideAnimation<? super Bitmap> transition) {
                        // An empty or null style URL skips the second request. For example,
                        // urlStyle "" delivers (bitmapMain, null) at once.
                        if (TextUtils.isEmpty(urlStyle)) {
                            callback.onImagesLoaded(bitmapMain, null);
                        } else {
                            Glide.with(context)
                                    .load(urlStyle)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmapStyle, GlideAnimation<? super Bitmap> transition) {
                                            // bitmapMain is captured from the outer target, so
                                            // both bitmaps reach the callback together.
                                            callback.onImagesLoaded(bitmapMain, bitmapStyle);
                                        }
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            // The superclass handler runs first, then the callback
                                            // still fires, so the caller gets an answer even when
                                            // the second image fails.
                                            super.onLoadFailed(e, errorDrawable);
                                            callback.onImagesLoaded(bitmapMain, null);
                                        }
                                    });
                        }
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // When the main image fails, the style image is never requested.
                        super.onLoadFailed(e, errorDrawable);
                        callback.onImagesLoaded(null, null);
                    }
                });
    }

    /**
     * Either argument may be null, so implementations must handle a missing main image.
     */
    public interface BitmapCallback {
        void onImagesLoaded(Bitmap bitmapMain, Bitmap bitmapStyle);
    }
}
