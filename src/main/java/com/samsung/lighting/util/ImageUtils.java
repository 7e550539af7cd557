/*
 * Image helpers in two groups: synchronous size checks and decoding of content Uris through the
 * ContentResolver, and Glide loaders that put a drawable resource or URL into an ImageView. The
 * Uri helpers compare InputStream.available() against a byte limit, and loadBitmapFromUri reports
 * problems with a toast and returns null instead of throwing. Every Glide loader takes its context
 * from EvraBexApp.getAppContext() and does nothing when that is null. The loaders share full disk
 * caching, a placeholder drawable and no animation, and differ only in source type and scaling.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.EvraBexApp;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    private static String TAG = ImageUtils.class.getCanonicalName();

    /**
     * Returns true only when the stream opens and available() reports more than size bytes; a null
     * stream, an IOException or a count equal to size all give false, e.g. size 5242880 with
     * 5242881 reported gives true.
     */
    public static boolean isImageLargerThan(@NonNull Context context, @NonNull Uri uri, int size) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                if (inputStream.available() > size) {
                    return true;
                }
            }
            return false;
        } catch (IOException ex) {
            if (ex != null) {
                Log.d(TAG, ex.getStackTrace().toString());
            }
            return false;
        } finally {
            // Closing runs on every exit path, including the early return of true; a failure to
            // close is only logged, so it never changes the result.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    if (ex != null) {
                        Log.d(TAG, ex.getStackTrace().toString());
                    }
                }
        }
    }

    /**
     * Decodes on the calling thread and returns the Bitmap or null; the over-limit, IOException
     * and OutOfMemoryError cases each show a toast first, while a null stream or data
     * BitmapFactory cannot decode return null with no toast.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri imageUri) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream before the method returns, after decoding has
        // already consumed it.
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            if (inputStream != null) {
                // 5 MB limit
                if (inputStream.available() > 5242880) {
                    // 5242880 is 5 × 1024 × 1024; a stream reporting 5242881 bytes is refused here
                    // and bitmap stays null.
                    ToastUtils.showToast(context, context.getString(R.string.image_size_error));
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                }
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            ToastUtils.showToast(context, "Image not found or invalid");
        } catch (OutOfMemoryError e) {
            // Catching OutOfMemoryError turns a decode too large for the heap into the same
            // size-error toast and a null result instead of a crash.
            ToastUtils.showToast(context, context.getString(R.string.image_size_error));
        }
        return bitmap;
    }

    /**
     * Starts an asynchronous load of resID into imageView; fallBackResID is set as the placeholder
     * drawable shown in the view while the request runs.
     */
    public static void loadResourceWithFallback(@android.support.annotation.DrawableRes int resID, @android.support.annotation.DrawableRes int fallBackResID, ImageView imageView) {
        // The application context ties the request to the application lifecycle rather than to an
        // Activity or Fragment, so the load is not cancelled when a screen stops.
        Context context = EvraBexApp.getAppContext();
        if (context == null) {
            return;
        }

        // DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk, and
        // dontAnimate() swaps the image in without a transition.
        com.bumptech.glide.Glide.with(context)
                .load(resID)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(fallBackResID)
                        .dontAnimate())
                .into(imageView);
    }

    /**
     * Same request as loadResourceWithFallback with a URL string as the model, so the disk cache
     * also keeps the fetched data for later loads of the same URL.
     */
    public static void loadUrlWithFallback(String url, @android.support.annotation.DrawableRes int fallBackResID, ImageView imageView) {
        Context context = EvraBexApp.getAppContext();
        if (context == null) {
            return;
        }

        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(fallBackResID)
                        .dontAnimate())
                .into(imageView);
    }

    /**
     * Differs from loadResourceWithFallback only by the extra fitCenter() call; loadUrlCentered does the
     * same for a URL source.
     */
    public static void loadResourceCentered(@android.support.annotation.DrawableRes int resID, @android.support.annotation.DrawableRes int fallBackResID, ImageView imageView) {
        Context context = EvraBexApp.getAppContext();
        if (context == null) {
            return;
        }
        // fitCenter() scales the whole image to fit inside the view while keeping its aspect
        // ratio, e.g. a 400×200 image in a 100×100 view becomes 100×50.
        com.bumptech.glide.Glide.with(context)
                .load(resID)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(fallBackResID)
                        .dontAnimate())
                .into(imageView);
    }

    public static void loadUrlCentered(String url, @android.support.annotation.DrawableRes int fallBackResID, ImageView imageView) {
        Context context = EvraBexApp.getAppContext();
        if (context == null) {
            return;
        }
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(fallBackResID)
                        .dontAnimate())
                .into(imageView);
    }

    /**
     * Differs from loadResourceWithFallback only by the extra centerCrop() call; loadUrlCropped does the
     * same for a URL source.
     */
    public static void loadResourceCropped(@android.support.annotation.DrawableRes int resID, @android.support.annotation.DrawableRes int fallBackResID, ImageView imageView) {
        Context context = EvraBexApp.getAppContext();
        if (context == null) {
            return;
        }
        // centerCrop() fills the view and trims the overflow, e.g. the same 400×200 image in a
        // 100×100 view is scaled to 200×100 and its middle 100×100 is kept.
        com.bumptech.glide.Glide.with(context)
                .load(resID)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(fallBackResID)
                        .dontAnimate())
                .into(imageView);
    }

    public static void loadUrlCropped(String url, @android.support.annotation.DrawableRes int fallBackResID, ImageView imageView) {
        Context context = EvraBexApp.getAppContext();
        if (context == null) {
            return;
        }
        // Same cropping and caching as loadResourceCropped, with the image fetched from a URL
        // instead of read from resources.
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(fallBackResID)
                        .dontAnimate())
                .into(imageView);
    }
}
