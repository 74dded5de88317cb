/*
 * Loads images for ImageViews through the shared HttpClient's raw okhttp GET. A bitmap cached
 * under imgName is set at once; otherwise a download is queued and decoded on okhttp's thread. A
 * single runnable is then posted to the main thread that both caches and sets the bitmap, so the
 * cache is written only there. Failures, non-2xx replies and bodies that do not decode are
 * dropped, leaving the view as it was.
 */
package com.branefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.branefen.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches pictures off the main thread and sets them on an ImageView on the main thread.
 * Pictures are kept in memory under their imgName, so a new name fetches again.
 */
public class AsyncImageLoader {
    private static AsyncImageLoader loader;

    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncImageLoader() {
    }

    /**
     * The context is not used; every caller shares one loader and one cache.
     */
    public static synchronized AsyncImageLoader getLoader(Context context) {
        if (loader == null) {
            loader = new AsyncImageLoader();
        }
        return loader;
    }

    public void loadImage(final ImageView imageView, String url, final String imgName) {
        // imgName, not url, is the key, so two urls with the same imgName share one bitmap.
        Bitmap cached = cache.get(imgName);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        HttpClient.defaultClient().httpGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // decodeStream returns null when the bytes are not an image; that case returns
                    // before anything is posted.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(imgName, bitmap);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } finally {
                    // finally closes the response on every path, including the early returns
                    // above.
                    response.close();
                }
            }
        });
    }
}
