// Stand-in for the device vendor's OAuth web SDK executor
// com.platform.account.oauth.web.executor.OauthOpenWebViewExecutor: the page opens another web page
// in the same view.
package com.platform.account.oauth.web.executor;

import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

public class OauthOpenWebViewExecutor extends JsExecutor {

    @Override
    public String getName() {
        return "OAuthOpenWebView";
    }

    @JavascriptInterface
    public void openWebView(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        runOnMain(() -> {
            if (webView != null) {
                webView.loadUrl(url);
            }
        });
    }
}
