package com.samsung.lighting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.af;

public class BitmapLoader {
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Delivers the result asynchronously: callback is invoked only from a, and receives exactly
     * the bitmap passed to it.
     */
    public static void loadBitmap(@af Uri uri, @af Context context, @af
            final BitmapCallback callback) {
        com.a.a.d_2.c(context)
                .k()
                .b(uri)
                .a(new com.a.a.h.a.l<Bitmap>() {
                    @Override
                    public void a(@af Bitmap bitmap, @android.support.annotation.ag com.a.a.h.b.f<? super Bitmap> transition) {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
    }
}
