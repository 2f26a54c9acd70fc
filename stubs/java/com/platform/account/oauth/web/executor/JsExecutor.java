// Stand-in for the device vendor's OAuth web SDK JS-bridge executor contract: an executor is added to
// an OAuthWebView as a JavaScript interface under its name, and acts for the page on the main thread.
package com.platform.account.oauth.web.executor;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public abstract class JsExecutor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Fragment fragment;
    protected WebView webView;

    public abstract String getName();

    public void attach(Fragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    protected void runOnMain(Runnable action) {
        mainHandler.post(action);
    }
}
