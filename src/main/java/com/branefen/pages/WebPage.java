/*
 * Hosts a full-screen WebView page with back, forward, refresh and close footer buttons, a
 * rotating loading overlay and an image picker for file inputs. onCreate inflates the layout
 * through initView, applies the settings, installs the chrome and view clients, then loads the
 * "url" parameter. URL interception and SSL handling go through protected hooks that subclasses
 * replace. A file input stores the WebView callback in mValueCallback or mUploadMessage and starts
 * the picker via selectImage; onActivityResult later answers that callback and clears it. Closing
 * always runs forward() then doClose(), so the page is left before the platform web callback
 * fires.
 */
package com.branefen.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.branefen.callback.WebCallBack;
import com.branefen.http.HttpClient;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.branefen.view.WebView;

import java.io.File;

/**
 * 通用网页
 */
public class WebPage extends BasePage {
    /**
     * 网页控件
     */
    protected WebView webView;
    /**
     * 网页控件的返回
     */
    private RelativeLayout webViewGoBack;
    /**
     * 退出WebView
     */
    private RelativeLayout webViewClose;
    /**
     * 刷新
     */
    private RelativeLayout webViewRefresh;
    /**
     * 前进
     */
    private RelativeLayout webViewForward;
    // 加载模块
    private View loading;
    // 导航栏
    private LinearLayout navigation_bar;
    //加载动画
    private ImageView progress;
    /**
     * With no previous page, forward() finishes the host activity instead of going back to a page.
     */
    public WebPage(Activity context) {
        super(context, null);
    }

    public WebPage(Activity context, Page prevPage) {
        super(context, prevPage);
    }

    public WebPage(Activity context, Page prevPage, Bundle parameter) {
        super(context, prevPage, parameter);
    }

    /**
     * Target address read from the "url" parameter in onCreate; when it is empty or null, no page
     * is loaded.
     */
    private String url = "";
    @SuppressLint("NewApi")
    @Override
    protected void onCreate() {
        super.onCreate();
        // 页面
        initView("gamesdk_web");
        // 系统栏显示变化时重新隐藏导航栏
        getContext().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-applies the full-screen, hidden-navigation flags every time the system bars
                // change visibility, so bars revealed by the user are hidden again.
                int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                // Immersive sticky needs KITKAT; older versions fall back to low-profile mode,
                // which dims the bars rather than hiding them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOption |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getContext().getWindow().getDecorView().setSystemUiVisibility(uiOption);
            }
        });
        // 设置参数
        url = this.getParameter().getString("url");
        // 网页设置
        WebSettings webSettings = webView.getSettings();
        // initView must already have run, because webView is only assigned there; the settings are
        // applied before any loadUrl so the first page already uses them.
        onSetWebSettings(webSettings);
        // 清除缓存
        webView.clearCache(true);
        // 显示加载，1.5秒后自动关闭
        showLoading(1500);
        // Both clients are installed before loadUrl, so the very first navigation already passes
        // through the interception and SSL hooks.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the overlay as soon as loading completes, which can be before the 1500 ms
                // timer posted above fires.
                if (newProgress == 100) {
                    closeLoading();
                }
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Takes the request only when the permission is present and no earlier multi-Uri
                // callback is pending; returning true keeps the callback for onActivityResult to
                // answer, while false hands the request back to WebView.
                if (verifyStoragePermission() && mValueCallback == null) {
                    mValueCallback = filePathCallback;
                    selectImage();
                    return true;
                }
                return false;
            }

            // Single-Uri variant of the file request: stores into mUploadMessage and opens the
            // picker whenever no single-Uri callback is pending.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                verifyStoragePermission();
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    selectImage();
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                // The capture argument is ignored, so this overload behaves exactly like the
                // two-argument one.
                openFileChooser(uploadMsg, acceptType);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    String url) {
                return WebPage.this.onShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view,
                                           SslErrorHandler handler, SslError error) {
                WebPage.this.onReceivedSslError(view, handler, error);
            }

        });
        // An empty or null url loads nothing and leaves the view blank.
        if (!Utils.isEmptyOrNull(url)) {
            webView.loadUrl(url);
        }
        webView.setListener(new WebView.OnScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });

    }

    /**
     * 检查相册读取权限，没有权限时提示去授权
     */
    private boolean verifyStoragePermission() {
        // Below M there are no runtime permission checks, so the method reports the permission as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
            // Without the permission a dialog is shown and false is returned at once; the dialog's
            // outcome doesn't change that result, so the page must ask for the file again after
            // access is granted.
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                Alert alert = new Alert(activity);
                alert.setFirstText("您当前没有访问相册的权限");
                alert.addPositive("取消", new Alert.OnClickListener() {
                    @Override
                    public void onClick(Alert view, View v) {
                        view.dismiss();
                    }
                });
                // The second button opens this app's settings screen through simpleSetting so the
                // user can grant storage access there.
                alert.addNegative("去授权", new Alert.OnClickListener() {
                    @Override
                    public void onClick(Alert view, View v) {
                        view.dismiss();
                        simpleSetting();
                    }
                });
                alert.showDialog();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public void simpleSetting() {
        Intent intent = new Intent();
        // Opens this app's details screen in system settings; if that activity can't be started,
        // the exception handler opens the general settings screen instead.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent1);
        }
    }

    /**
     * 选择图片
     */
    private static final int REQ_CHOOSE = 2183;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mValueCallback;

    protected final void selectImage() {
        // Picks one image from the external media store, wrapped in a system chooser; the result
        // comes back to onActivityResult under REQ_CHOOSE, where afterChosePic turns it into a URI
        // for the pending callback.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        activity.startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    /**
     * 网页设置
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void onSetWebSettings(WebSettings webSettings) {
        // JavaScript and DOM storage are enabled; the wide viewport together with overview mode
        // fits the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // On LOLLIPOP and later, HTTP subresources inside an HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * 拦截链接
     */
    protected boolean onShouldOverrideUrlLoading(android.webkit.WebView view,
                                                 String url) {
        // Runs for every navigation, including those that are not intercepted, so the navigation
        // bar stays hidden.
        hideBottomUIMenu(activity.getWindow());
        // The checks run in this order, so a URL that holds both isclose=1 and t_jumpBrowser=1
        // closes the page rather than opening a browser.
        if (url.contains("isclose=1")) {
            forward();
            doClose();
        } else if (url.startsWith("mqqwpa://")) {
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.contains("t_jumpBrowser=1")) {
            // The marker is removed before the URL goes to the system viewer, e.g.
            // ?a=1&t_jumpBrowser=1 becomes ?a=1&.
            Uri uri = Uri.parse(url.replace("t_jumpBrowser=1", ""));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } else {
            return false; // 不拦截
        }
        return true;// 拦截
    }
    /**
     * Every subclass shown delegates to this method, so any certificate error stops the load.
     */
    protected void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();// 证书校验失败时取消加载
    }


    /**
     * 网页加载结束
     */
    protected void onFinish() {

    }

    /**
     * 网页回退事件
     */
    protected void onGoBack() {

    }

    /**
     * 网页前进事件
     */
    protected void onGoForward() {

    }

    @Override
    protected void initView(String resName) {
        super.initView(resName);
        // Views are looked up by resource name strings, so these names must match the layout
        // inflated by super.initView.
        webView = (WebView) findViewById("gamesdk_webview");
        webViewGoBack = (RelativeLayout) findViewById("gamesdk_footerbar_goback");
        webViewClose = (RelativeLayout) findViewById("gamesdk_footerbar_close");
        webViewRefresh = (RelativeLayout) findViewById("gamesdk_footerbar_refresh");
        webViewForward = (RelativeLayout) findViewById("gamesdk_footerbar_go_forward");
        navigation_bar = (LinearLayout) findViewById("gamesdk_webview_navigation_bar");
        // All four footer buttons route to onClick, which tells them apart by object identity.
        webViewGoBack.setOnClickListener(this);
        webViewClose.setOnClickListener(this);
        webViewForward.setOnClickListener(this);
        webViewRefresh.setOnClickListener(this);
        loading = findViewById("gamesdk_loading");
        progress = (ImageView) findViewById("gamesdk_loading_progress");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each navigation hook runs before the matching WebView action, and the navigation bar is
        // hidden again after each action.
        if (view == webViewGoBack) {
            onGoBack();
            webView.goBack();
            hideBottomUIMenu(activity.getWindow());
        } else if (view == webViewRefresh) {
            webView.reload();
            hideBottomUIMenu(activity.getWindow());

        } else if (view == webViewForward) {
            onGoForward();
            webView.goForward();
            hideBottomUIMenu(activity.getWindow());

        } else if (view == webViewClose) {
            // forward() runs before doClose(), so the page or the activity is left before the
            // platform callback fires.
            forward();
            doClose();
        }
    }

    /**
     * 关闭平台网页回调
     */
    protected void doClose() {
        // Notifies the platform's web callback with 0; nothing happens when none is registered.
        WebCallBack webCallBack = platform.getWebCallBack();
        if (webCallBack != null) {
            webCallBack.callback(0);
        }
    }

    @Override
    protected void showLoading() {
        this.showLoading("");
    }

    @Override
    protected void showLoading(int closeTime) {
        // Shows the overlay, which also queues a NET_TIMEOUT close, and then queues a second close
        // after closeTime ms. For example, onCreate passes 1500, so the overlay is hidden by 1.5 s
        // unless progress 100 hides it first. closeLoading only sets GONE, so any later call
        // changes nothing.
        showLoading("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, closeTime);
    }

    @Override
    protected void showLoading(String text) {
        loading.setVisibility(View.VISIBLE);
        //旋转动画
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The spinner makes one full turn every 2000 ms around the view's centre at constant speed
        // and repeats indefinitely.
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        progress.startAnimation(animation);

        // Hides the overlay after HttpClient.NET_TIMEOUT even if nothing else has closed it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, HttpClient.NET_TIMEOUT);
    }

    @Override
    protected void closeLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void forward() {
        // The first page in the stack has no prevPage, so leaving it finishes the activity.
        if (prevPage == null) {
            activity.finish();
        } else {
            super.forward();
        }
    }

    /**
     * Returns a file URI for the picked image. File URIs pass through unchanged; other URIs are
     * resolved by reading the media store DATA column of the first row and wrapping that path. The
     * result is null when there is no data, no cursor or no path.
     */
    private Uri afterChosePic(Intent data) {
        Uri uri = null;
        if (data != null) {
            Uri result = data.getData();
            if (result != null && result.getScheme().equals("file")) {
                return result;
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            // 从媒体库查询图片的文件路径
            Cursor cursor = activity.getContentResolver().query(data.getData(), proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                // 根据索引值获取图片路径
                String path = cursor.getString(column_index);
                if (path != null) {
                    File newFile = new File(path);
                    uri = Uri.fromFile(newFile);
                }
                cursor.close();
            }
        }
        return uri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is handled before the request code is checked: any pending callback
        // is answered with null and cleared, so the next file request is accepted.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mValueCallback != null) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
            return;
        }
        // Only the picker's own result is handled, and only while a callback is waiting for it.
        if (requestCode == REQ_CHOOSE
                && (mUploadMessage != null || mValueCallback != null)) {
            Uri imageUri = afterChosePic(data);
            // The single-Uri callback takes precedence; both fields are cleared afterwards so a
            // new chooser request can be stored.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(imageUri);
            } else if (mValueCallback != null) {
                mValueCallback.onReceiveValue(new Uri[]{imageUri});
            }
            mUploadMessage = null;
            mValueCallback = null;
        }
    }
}
