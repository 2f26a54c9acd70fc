// Stand-in for the device vendor's OAuth web SDK view com.platform.account.oauth.web.web.OAuthWebView:
// a plain WebView for the fragment that hosts it, with JavaScript on and the executors the fragment
// sets added as JavaScript interfaces.
package com.platform.account.oauth.web.web;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.platform.account.oauth.web.executor.JsExecutor;

public class OAuthWebView extends WebView {

    private final Fragment fragment;

    @SuppressLint("SetJavaScriptEnabled")
    public OAuthWebView(Fragment fragment) {
        super(fragment.requireContext());
        this.fragment = fragment;
        getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    public void setExecutor(JsExecutor executor) {
        executor.attach(fragment, this);
        addJavascriptInterface(executor, executor.getName());
    }
}
