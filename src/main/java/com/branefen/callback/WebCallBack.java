/*
 * Callback that reports a code back to the game when a web page ends.
 */
package com.branefen.callback;

public interface WebCallBack {
    /**
     * Called with 0 when the platform web page closes.
     */
    public void callback(int code);
}
