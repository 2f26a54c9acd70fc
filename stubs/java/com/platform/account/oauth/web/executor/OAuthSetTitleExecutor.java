// Stand-in for the device vendor's OAuth web SDK executor
// com.platform.account.oauth.web.executor.OAuthSetTitleExecutor: the page sets the screen title.
package com.platform.account.oauth.web.executor;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class OAuthSetTitleExecutor extends JsExecutor {

    @Override
    public String getName() {
        return "OAuthSetTitle";
    }

    @JavascriptInterface
    public void setTitle(String title) {
        runOnMain(() -> {
            Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity != null) {
                activity.setTitle(title);
            }
        });
    }
}
