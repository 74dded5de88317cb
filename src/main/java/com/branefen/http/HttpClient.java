/*
 * Wraps one shared OkHttpClient for asynchronous GET requests. defaultClient returns the
 * process-wide instance, and NET_TIMEOUT is read only when that instance is built, so changing it
 * afterwards has no effect. The HttpParams overload builds the query, queues the call and routes
 * every outcome through deliver, which posts it to the main thread. The Callback overload leaves
 * threading to the caller.
 */
package com.branefen.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    /**
     * Network timeout in ms, for connect, read and write.
     */
    public static int NET_TIMEOUT = 10000;

    private static HttpClient defaultClient;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two clients; every
     * later call returns the same one.
     */
    public static synchronized HttpClient defaultClient() {
        if (defaultClient == null) {
            defaultClient = new HttpClient();
        }
        return defaultClient;
    }

    /**
     * GET url with every param added to the query in order. The callback runs on the main thread.
     */
    public void httpGet(Context context, String url, HttpParams params, final HttpCallback callback) {
        // Each param is appended with addQueryParameter, which percent-encodes it, after any query
        // already in url; for example, url ...?a=1 with x=y gives ?a=1&x=y.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // A 2xx reply is reported as code 0 with the body text; any other status
                        // passes its own code and reason phrase.
                        deliver(callback, 0, response.body().string());
                    } else {
                        deliver(callback, response.code(), response.message());
                    }
                } catch (IOException e) {
                    deliver(callback, -1, e.getMessage());
                } finally {
                    // Closing in finally frees the connection even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    /**
     * GET url; the okhttp callback runs on okhttp's thread.
     */
    public void httpGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Every outcome goes through here, so HttpCallback.onResponse never runs on okhttp's thread.
     */
    private void deliver(final HttpCallback callback, final int code, final String content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(code, content);
            }
        });
    }
}
