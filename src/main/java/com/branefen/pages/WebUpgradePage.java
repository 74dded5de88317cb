/*
 * Web page variant that calls forward with RESULTCODE_ISUPGRADE when a URL carries isUpgrade=1,
 * and otherwise uses WebPage's interception. On close it first notifies the platform web callback,
 * then an optional CloseCallBack registered through registCallBack.
 */
package com.branefen.pages;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public class WebUpgradePage extends WebPage {
    public WebUpgradePage(Activity context, Page prevPage) {
        super(context, prevPage);
    }

    public WebUpgradePage(Activity context, Page prevPage, Bundle parameter) {
        super(context, prevPage, parameter);
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view,
                                                 String url) {
        // Once the marker appears, the URL is consumed rather than loaded.
        if (url.contains("isUpgrade=1")) {
            forward(RESULTCODE_ISUPGRADE);
        } else {
            return super.onShouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @Override
    protected void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    private CloseCallBack callback = null;

    interface CloseCallBack {
        void callBack(String message);
    }

    @Override
    protected void doClose() {
        super.doClose();
        // The registered callback receives null, and only the most recent registration is kept.
        if (callback != null) {
            callback.callBack(null);
        }
    }

    public void registCallBack(CloseCallBack callback) {
        this.callback = callback;
    }
}
