/*
 * Wraps Glide so a caller gets a decoded Bitmap for a Uri through a one-method callback instead of
 * an ImageView target; the load starts with the given context and the result arrives later.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

public class BitmapLoader {
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Delivers the result asynchronously: callback is invoked only from onResourceReady, and receives exactly
     * the bitmap passed to it.
     */
    public static void loadBitmap(@NonNull Uri uri, @NonNull Context context, @NonNull
            final BitmapCallback callback) {
        // asBitmap() makes Glide decode to a Bitmap rather than a Drawable, which is the type that
        // SimpleTarget<Bitmap> and the callback expect.
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @android.support.annotation.Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
    }
}
