/*
 * Hosts a web page in a WebView created in code, and reports a cancel through a ResultReceiver
 * passed in the fragment arguments. onCreateView builds the view, registers the JS executors, sets
 * up the toolbar, reads the "url" and "callback" arguments, installs the clients and starts the
 * first load, in that order. The WebViewClient moves NetStatusErrorView between loading and error
 * states and records webErrorCode, which the chrome client checks before it accepts a page title
 * for the toolbar. System back and the toolbar navigation icon both step back through WebView
 * history. Tapping the error view retries the load.
 */
package com.platform.account.oauth.web.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.platform.account.oauth.web.R;
import com.platform.account.oauth.web.executor.OAuthSetTitleExecutor;
import com.platform.account.oauth.web.executor.OauthOpenWebViewExecutor;
import com.platform.account.oauth.web.util.AcDeeplinkHelper;
import com.platform.account.oauth.web.web.OAuthWebView;
import com.platform.usercenter.oauth.util.AcOauthLogUtil;

import java.net.URL;

import jsexecutor.OAuthJsExecutor;
import listener.BaseClickListener;

@Keep
public class OAuthWebFragment extends Fragment {
    private static final String TAG = "OAuthWebFragment";

    /**
     * Argument key for the ResultReceiver that gets the cancel result; it is public so callers can
     * build the arguments Bundle.
     */
    public static final String CALL_BACK_KEY = "callback";
    /**
     * Query parameter name; when the page URL carries a non-empty value for it, setToorlbarTitle
     * leaves the toolbar title unchanged.
     */
    private static final String HT_TITLE_KEY = "htTitle";

    private NetStatusErrorView mErrorView;
    private OAuthWebView mWebView;
    private Toolbar mToolbar;

    /**
     * Start address taken from the "url" argument; a retry falls back to it only when the WebView
     * has no current URL.
     */
    private String mUrl;
    /**
     * http.error_code 错误码 参考{@link WebViewClient#onReceivedError(WebView, int, String, String)}
     * http.ssl_error_code 证书错误码 参考{@link SslError#getPrimaryError()}
     */
    private Integer webErrorCode;
    /**
     * Taken from the arguments; when it is null, back at the first page neither reports nor
     * finishes.
     */
    private ResultReceiver mResultReceiver;

    /**
     * The order matters: the executors and clients need mWebView, and setClient runs before
     * loadWebView so the first load's callbacks reach the error view and toolbar.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.ac_oauth_web_fragment_oauth_web, container, false);

        ViewGroup viewContainer = root.findViewById(R.id.container);
        mErrorView = root.findViewById(R.id.net_status_view);
        // A tap retries with reload true, so a page that already has a URL is reloaded instead of
        // restarting from mUrl.
        mErrorView.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                loadWebView(true);
            }
        });

        mWebView = new OAuthWebView(this);
        viewContainer.addView(mWebView);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Color 0 is fully transparent, so the container behind the WebView shows through.
        mWebView.setBackgroundColor(0);

        addJsExecutor();

        initToolbar(root);

        // Without arguments, mUrl stays null and loadWebView only logs, leaving the error view in
        // its loading state.
        if (getArguments() != null) {
            mResultReceiver = getArguments().getParcelable(CALL_BACK_KEY);
            mUrl = getArguments().getString("url");
        }

        setClient();
        //加载页面
        loadWebView(false);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent first, then stopped, cleared and destroyed; the
        // null check also covers a second onDestroy after the field is cleared.
        if (mWebView != null) {
            if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner, so the callback goes away with the view; true enables
        // it at once, so every system back press goes through checkWebViewBack.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                checkWebViewBack();
            }
        });
    }

    /**
     * Runs before the first load, so all three executors are set on the WebView before any page
     * can use them.
     */
    private void addJsExecutor() {
        mWebView.setExecutor(new OauthOpenWebViewExecutor());
        mWebView.setExecutor(new OAuthJsExecutor());
        mWebView.setExecutor(new OAuthSetTitleExecutor());
    }

    /**
     * Goes back in history while possible; at the first page it sends RESULT_CANCELED with an
     * empty Bundle and finishes the activity, but with no ResultReceiver the press is consumed
     * with no effect.
     */
    private void checkWebViewBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            AcOauthLogUtil.i(TAG, "go back");
            if (getActivity() != null) {
                if (mResultReceiver != null) {
                    mResultReceiver.send(Activity.RESULT_CANCELED, new Bundle());
                    getActivity().finish();
                }
            }
        }
    }

    private void initToolbar(View root) {
        mToolbar = root.findViewById(R.id.toolbar);

        //标题颜色默认黑色
        mToolbar.setTitleTextColor(requireActivity().getResources().getColor(R.color.web_sdk_black));
        mToolbar.setNavigationContentDescription(R.string.safe_verification_cancel);
        // The navigation icon shares the same back logic as the system back button.
        mToolbar.setNavigationOnClickListener(v -> checkWebViewBack());
    }

    /**
     * Null until onCreateView has read the arguments, or when no callback was passed.
     */
    public ResultReceiver getResultReceiver() {
        return mResultReceiver;
    }

    /**
     * reload is true only from the error view's retry tap. Clearing webErrorCode first lets page
     * titles show again for the new load.
     */
    private void loadWebView(boolean reload) {
        webErrorCode = null;
        mErrorView.startLoading();
        String curUrl = mWebView.getUrl();
        //刷新时加载当前页面而不是原始页面
        if (reload && !TextUtils.isEmpty(curUrl)) {
            mWebView.reload();
        } else {
            if (TextUtils.isEmpty(mUrl)) {      //传入URL错误
                AcOauthLogUtil.i(TAG, "mUrl is isEmpty");
                return;
            }
            mWebView.loadUrl(mUrl);
        }
    }

    private void setClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AcOauthLogUtil.i(TAG, "onPageFinished url = " + url);
                mErrorView.endLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start puts the error view back into its loading state.
                mErrorView.startLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AcOauthLogUtil.d(TAG, "onReceivedError error = " + errorCode + "  " + description);
                // The code is kept, such as ERROR_TIMEOUT, and blocks title updates until the next
                // loadWebView clears it.
                webErrorCode = errorCode;
                showErrorViewAndClearTitle();
                // 超时、host 无法解析时停止加载
                if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    // For a timeout or an unresolved host, loading is stopped here rather than
                    // left running.
                    view.stopLoading();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the handler, so the page does not go on
                // loading with the failing certificate.
                super.onReceivedSslError(view, handler, error);
                //此处主要记录ssl错误码
                AcOauthLogUtil.d(TAG, "onReceivedSslError error = " + error.toString());
                // Maps the primary error to the value kept in webErrorCode: SSL_UNTRUSTED gives 2,
                // SSL_DATE_INVALID gives 4, and every other kind, such as an expired or mismatched
                // certificate, gives 3.
                int errorType = error.getPrimaryError();
                switch (errorType) {
                    case SslError.SSL_UNTRUSTED:
                        webErrorCode = 2;
                        break;
                    case SslError.SSL_DATE_INVALID:
                        webErrorCode = 4;
                        break;
                    default:
                        webErrorCode = 3;
                        break;
                }
                showErrorViewAndClearTitle();
                //取消请求
                view.stopLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AcOauthLogUtil.i(TAG, "shouldOverrideUrlLoading url = " + url);
                // Account deeplinks go to AcDeeplinkHelper, and returning true keeps the WebView
                // from loading them; any other URL gets the default handling.
                if (AcDeeplinkHelper.checkIsAccountDeeplink(url)) {
                    AcDeeplinkHelper.jump(getContext(), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // An empty or about:blank URL, or any recorded error, skips the title, so an error
                // page's title never refills the toolbar that showErrorViewAndClearTitle blanked.
                String currentUrl = view.getUrl();
                AcOauthLogUtil.e(TAG, "onReceivedTitle url = " + currentUrl + " title = " + title);
                if (TextUtils.isEmpty(currentUrl) || currentUrl.contains("about:blank") || webErrorCode != null) {
                    AcOauthLogUtil.i(TAG, "setTitle but url is empty or blank");
                    return;
                }

                // Also rejects an empty title, the text null in any letter case, and titles that
                // are themselves http or https URLs.
                if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title) || // toolbar显示匹配符null
                        URLUtil.isNetworkUrl(title)) { // toolbar展示http://xxx.jpg
                    AcOauthLogUtil.e(TAG, "setTitle but title is error");
                    return;
                }
                setToorlbarTitle(currentUrl, title);
            }
        });
    }

    /**
     * Skips the update when the title contains both the host and the path of currentUrl; for
     * example, with host h and path /p, a title holding h and /p is not shown. A URL that fails to
     * parse is only logged, and the next check still runs.
     */
    public void setToorlbarTitle(String currentUrl, String title) {
        //title 已包含 url 的 host 和 path 时不设置
        try {
            URL url = new URL(currentUrl);
            if (title.contains(url.getHost()) && title.contains(url.getPath())) {
                return;
            }
        } catch (Exception e) {
            AcOauthLogUtil.e(TAG, "onReceivedTitle url parse failed! " + e.getMessage());
        }

        //toolbar优先根据参数展示title
        UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(currentUrl);
        // A non-empty htTitle value in currentUrl makes the method return without touching the
        // toolbar title.
        String htmlTitle = urlQuerySanitizer.getValue(HT_TITLE_KEY);
        if (!TextUtils.isEmpty(htmlTitle)) {
            return;
        }

        // The title is parsed as HTML, so entities such as &amp; show decoded.
        mToolbar.setTitle(Html.fromHtml(title));
    }

    /**
     * Does nothing when no error is recorded; otherwise it passes the code with an empty message
     * to the error view and blanks the toolbar title.
     */
    private void showErrorViewAndClearTitle() {
        if (webErrorCode != null) {
            mErrorView.showErrorView(webErrorCode, "");
            mToolbar.setTitle("");
        }
    }

}
