package com.lanbevex.lanbevex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @ClassName: BroswerActivity
 */
public class BroswerActivity extends ActivityBase {

    private static final String TAG = "BroswerActivity";


    /**
     * Intent extra key that showActivity writes and onCreate reads.
     */
    public static final String EXTRA_BROSWER_URL = "BroswerURL";

    private String mUrl;

    private WebView mWebView;


    /**
     * Handler given to the base class in onCreate; its switch has no cases, so every message only
     * reaches super.handleMessage.
     */
    private BaseHandler mHandler = new BaseHandler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);

        // All WebView setup runs only when the layout is set successfully; otherwise mWebView
        // stays null.
        if (setContentViewCatchException(R.layout.broswer)) {
            Intent intent = getIntent();
            mUrl = intent.getExtras().getString(EXTRA_BROSWER_URL);
            if (!mUrl.startsWith("http")) {
                mUrl = "http://" + mUrl;
            }
            DebugBase.Log(TAG, "onCreate mUrl[" + mUrl + "]");
            mWebView = (WebView) findViewById(R.id.broswer_webview);
            WebSettings ws = mWebView.getSettings();

            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setDomStorageEnabled(true);

            // 启用插件
            ws.setPluginState(WebSettings.PluginState.ON);

            // 启用缩放功能
            ws.setUseWideViewPort(true);
            // Together with the wide viewport, pages open zoomed out to fit the screen width.
            ws.setLoadWithOverviewMode(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);

            mWebView.setWebViewClient(new WebViewClient() {

                // Loading the URL in this same view and returning true keeps link navigation
                // inside this WebView rather than handing it elsewhere.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    DebugBase.Log(TAG, "onReceivedError description[" + description + "]");
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });

            mWebView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int progress) {
                    DebugBase.Log(TAG, "onProgressChanged progress[" + progress + "]");
                    // WebView reports progress as a percentage, and it is multiplied by 1000
                    // before going to the activity's progress indicator, so 42 becomes 42000.
                    setProgress(progress * 1000);
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    DebugBase.Log(TAG, "onConsoleMessage message[" + message + "]");
                    super.onConsoleMessage(message, lineNumber, sourceID);
                }

            });
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The WebView does not download anything itself; the URL goes to
                    // Util.openBrowser with this activity as the context.
                    Util.openBrowser(BroswerActivity.this, url);
                }
            });

            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onPause() {
        DebugBase.Log(TAG, "onPause");
        super.onPause();
        // super.onPause runs first, then the WebView's own onPause is invoked by name.
        callHiddenWebViewMethod("onPause");
    }

    @Override
    protected void onResume() {
        DebugBase.Log(TAG, "onResume");
        super.onResume();
        callHiddenWebViewMethod("onResume");
    }

    @Override
    protected void onDestroy() {
        // Hides the view, clears its state and stops loading before destroy(), which comes last
        // because a destroyed WebView must not be used; super.onDestroy follows.
        mWebView.setVisibility(View.GONE);
        mWebView.clearAnimation();
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.clearCache(true);
        mWebView.freeMemory();
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does it fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The caller passes the URL as given; the scheme is added later in onCreate.
     */
    public static void showActivity(Context from, String url) {
        Intent it = new Intent(from, BroswerActivity.class);
        it.putExtra(EXTRA_BROSWER_URL, url);
        from.startActivity(it);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it. The null check covers
     * the case where the layout failed, and lookup or invocation failures are only logged, so the
     * caller is never interrupted.
     */
    private void callHiddenWebViewMethod(String name) {
        if (mWebView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            } catch (NoSuchMethodException e) {
                DebugBase.Log(TAG, e.toString());
            } catch (IllegalAccessException e) {
                DebugBase.Log(TAG, e.toString());
            } catch (InvocationTargetException e) {
                DebugBase.Log(TAG, e.toString());
            }
        }
    }
}
