/*
 * Web page variant that adds no URL or SSL handling of its own; both hooks pass straight through
 * to WebPage.
 */
package com.branefen.pages;

import android.Manifest;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

/**
 * 企业QQ网页
 */
public class WebQiyeQQPage extends WebPage {

    public WebQiyeQQPage(Activity context, Page prevPage) {
        super(context, prevPage);
    }

    public WebQiyeQQPage(Activity context, Page prevPage, Bundle parameter) {
        super(context, prevPage, parameter);
        // Only this constructor requests storage read access, with request code 100, as soon as
        // the page is built; the two-argument constructor does not.
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view,
                                                 String url) {

        return super.onShouldOverrideUrlLoading(view, url);
    }

    @Override
    protected void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
