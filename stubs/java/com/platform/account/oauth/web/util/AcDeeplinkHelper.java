// Stand-in for the device vendor's OAuth web SDK helper
// com.platform.account.oauth.web.util.AcDeeplinkHelper: a link with an app scheme (not a web page) is
// an account deeplink, opened with a plain VIEW intent when some app on this device handles it.
package com.platform.account.oauth.web.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

public class AcDeeplinkHelper {

    public static boolean checkIsAccountDeeplink(String url) {
        if (url == null || URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url)
                || URLUtil.isDataUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        }
        return Uri.parse(url).getScheme() != null;
    }

    public static void jump(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
