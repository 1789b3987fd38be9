package app.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.imageload.ImageRequests;
import app.imagetarget.LoadTarget;
import app.imagetransition.ImageTransition;

/**
 * Loads the two images one after the other and reports them together.
 */
public class ImageLoader {
    /**
     * A failed main load reports (null, null) and never requests the style URL. An empty style
     * URL, or a failed style load, reports the main bitmap with null.
     */
    public static void loadImages(final Context context, final String urlMain, final String urlStyle, final BitmapCallback callback) {
        ImageRequests.with(context)
                .load(urlMain)
                .asBitmap()
                .into(new LoadTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmapMain, ImageTransition<? super Bitmap> transition) {
                        if (TextUtils.isEmpty(urlStyle)) {
                            callback.onImagesLoaded(bitmapMain, null);
                        } else {
                            // The second request starts only after the first succeeds, so the
                            // callback sees both results at once.
                            ImageRequests.with(context)
                                    .load(urlStyle)
                                    .asBitmap()
                                    .into(new LoadTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmapStyle, ImageTransition<? super Bitmap> transition) {
                                            callback.onImagesLoaded(bitmapMain, bitmapStyle);
                                        }
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            callback.onImagesLoaded(bitmapMain, null);
                                        }
                                    });
                        }
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        callback.onImagesLoaded(null, null);
                    }
                });
    }

    public interface BitmapCallback {
        void onImagesLoaded(Bitmap bitmapMain, Bitmap bitmapStyle);
    }
}
