/*
 * Result contract for HttpClient's queued GET, which always posts the result to the main thread.
 */
package com.branefen.http;

public interface HttpCallback {
    /**
     * Runs on the main thread. code 0 means HTTP success and content is the body; otherwise code
     * is the HTTP status (-1 when no response came) and content the error message.
     */
    public void onResponse(int code, String content);
}
