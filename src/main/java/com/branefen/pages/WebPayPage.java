package com.branefen.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.branefen.callback.PayCallBack;

/**
 * 平台支付页面
 */
public class WebPayPage extends WebPage {

    public WebPayPage(Activity context, Page prevPage) {
        super(context, prevPage);
    }

    public WebPayPage(Activity context, Page prevPage, Bundle parameter) {
        super(context, prevPage, parameter);
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view,
                                                 String url) {
        // status=1 is tested first, so a URL containing both markers counts as a failure.
        if (url.contains("status=1")) {
            Bundle bundle = new Bundle();
            bundle.putInt("paystatus", PayCallBack.PAY_FAIL);
            forward(RESULTCODE_WEB_PAY, bundle);
        } else if (url.contains("status=0")) {
            Bundle bundle = new Bundle();
            bundle.putInt("paystatus", PayCallBack.PAY_SUCCESS);
            forward(RESULTCODE_WEB_PAY, bundle);
        } else if (url.startsWith("intent://platformapi")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } else {
            return super.onShouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @Override
    protected void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Delegates to WebPage, which cancels the load.
        super.onReceivedSslError(view, handler, error);
    }
}
