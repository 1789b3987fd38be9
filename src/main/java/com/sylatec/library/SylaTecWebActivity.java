/*
 * Shows one web page full screen in a WebView, taking the address from the starting intent's
 * EXTRA_TEXT extra, which openUrl fills in. The loadFailed flag links the WebView callbacks to a
 * connectivity receiver. Load errors set the flag, each load or reload clears it, and a network
 * change while it is set triggers a reload. The receiver is registered in onCreate and released in
 * onDestroy.
 */
package com.sylatec.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页专用显示界面
 */
public class SylaTecWebActivity extends Activity {
    private WebView webView;
    /**
     * Written by the WebView client, the receiver and the load helpers, all of which are called on
     * the main thread.
     */
    boolean loadFailed;
    // 网络状态变化时，若上次加载失败则重新加载
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after a successful load are ignored, so network changes do
            // not interrupt a page that loaded.
            if( loadFailed ){
                reloadPage();
            }
        }
    };

    private void reloadPage() {
        // Cleared before reloading, so only errors from the new attempt can set it again.
        loadFailed = false;
        webView.reload();
    }

    private void loadPage(String url) {
        loadFailed = false;
        webView.loadUrl( url );
    }

    private void loadIntentUrl() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(url)) {
                loadPage( url );
                return;
            }
        }
        // If there is no intent or the URL is empty, the activity closes without showing anything.
        finish();
    }
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent( context , SylaTecWebActivity.class);
        // NEW_TASK lets a non-Activity context, such as an Application, start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity( intent );
    }

    @Override
    public void onBackPressed(){       //重写onBackPressed()方法
        // System back walks the page history first and closes the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//true全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {//Android4。x全屏
            View decorView = getWindow().getDecorView();
            // Hides both the status bar and the navigation bar on API 16 and up; older versions
            // only get the full-screen window flag.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // On Android 9 and later, lets content draw into the display cutout on the short edges
            // instead of leaving that strip empty.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        setContentView(R.layout.web_act);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button always closes the activity, skipping the web history
                // that system back walks.
                finish();
            }
        });

        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 设置不用系统浏览器打开,直接显示在当前Webview
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The API 23+ form also fires for failed subresources such as images, so one
                // broken resource marks the page failed and the next network change reloads the
                // whole page.
                loadFailed = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Below API 23 only this form is called.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default returns false, so the WebView loads the link itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

        });

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before the URL is loaded, so even the finish path for an empty URL leaves a
        // registered receiver for onDestroy's unregisterReceiver.
        registerReceiver(connectivityReceiver, filter);
        loadIntentUrl();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources; the view must not be used after this.
            webView.destroy();
        }
        unregisterReceiver(connectivityReceiver);
    }
}
