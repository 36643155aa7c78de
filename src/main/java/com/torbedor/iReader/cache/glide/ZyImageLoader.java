package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;

/**
 * Loads images by url through Glide (memory and disk cache, HTTP over HttpURLConnection); the
 * url's origin is resolved by {@link URL#resolve(String)}. Answers come on the main thread.
 */
public class ZyImageLoader {

    private static volatile ZyImageLoader sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ZyImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ZyImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ZyImageLoader();
                }
            }
        }
        return sInstance;
    }

    private static Context context() {
        return APP.getAppContext();
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    public void get(String url, ZyImageLoaderListener listener, int width, int height) {
        get(url, listener, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Loads url at about width x height (0: the image's own size) and answers the listener with
     * the bitmap (isCache true when it came from the memory cache) or with the error; url is
     * handed back as it was given.
     */
    public void get(final String url, final ZyImageLoaderListener listener, final int width, final int height,
                    final Bitmap.Config config) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    if (listener != null) {
                        listener.onError(new IllegalArgumentException("empty url"), url, null);
                    }
                    return;
                }
                int w = width > 0 ? width : Target.SIZE_ORIGINAL;
                int h = height > 0 ? height : Target.SIZE_ORIGINAL;
                bitmapRequest(url, config).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        if (listener != null) {
                            listener.onError(e, url, null);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onResponse(resource, url, dataSource == DataSource.MEMORY_CACHE);
                        }
                        return true;
                    }
                }).into(new CustomTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });
    }

    /** Shows url in the view, at about width x height (0: the view's size). */
    public void load(final ImageView view, final String url, final int width, final int height, final Bitmap.Config config) {
        if (view == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RequestBuilder<Bitmap> request = bitmapRequest(url, config);
                if (width > 0 && height > 0) {
                    request = request.override(width, height);
                }
                request.into(view);
            }
        });
    }

    private static RequestBuilder<Bitmap> bitmapRequest(String url, Bitmap.Config config) {
        return Glide.with(context()).asBitmap()
                .load(TextUtils.isEmpty(url) ? null : URL.resolve(url))
                .format(config == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
    }
}
