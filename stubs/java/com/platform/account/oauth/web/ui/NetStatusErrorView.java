// Stand-in for the device vendor's OAuth web SDK view com.platform.account.oauth.web.ui.NetStatusErrorView:
// over the web page, a spinner while a page loads and an error line (tap to retry) when it fails.
package com.platform.account.oauth.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NetStatusErrorView extends RelativeLayout {

    private final ProgressBar progress;
    private final TextView message;

    public NetStatusErrorView(Context context) {
        this(context, null);
    }

    public NetStatusErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams centered = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centered.addRule(CENTER_IN_PARENT);
        progress = new ProgressBar(context);
        addView(progress, centered);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(centered));
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        setClickable(false);
        progress.setVisibility(VISIBLE);
        message.setVisibility(GONE);
    }

    public void endLoading() {
        setVisibility(GONE);
    }

    public void showErrorView(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        setClickable(true);
        progress.setVisibility(GONE);
        message.setText("Network error " + errorCode + (errorMessage == null || errorMessage.isEmpty() ? "" : ": " + errorMessage));
        message.setVisibility(VISIBLE);
    }
}
