// Stand-in for the UI toolkit's top tip bar: a horizontal LinearLayout with a start icon, the tip
// text and a close icon that hides the bar.
package com.garberex.appcompat.tips.def;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIDefaultTopTips extends LinearLayout {
    private final ImageView startIcon;
    private final TextView tipsText;
    private final ImageView closeIcon;

    public COUIDefaultTopTips(Context context) {
        this(context, null);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = dp(24);
        int gap = dp(12);
        setPadding(gap, gap, gap, gap);
        startIcon = new ImageView(context);
        startIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd(gap);
        addView(startIcon, iconParams);
        tipsText = new TextView(context);
        addView(tipsText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeIcon = new ImageView(context);
        closeIcon.setVisibility(GONE);
        closeIcon.setOnClickListener(v -> setVisibility(View.GONE));
        LayoutParams closeParams = new LayoutParams(iconSize, iconSize);
        closeParams.setMarginStart(gap);
        addView(closeIcon, closeParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Sets the tip text. */
    public void setTipsText(CharSequence text) {
        tipsText.setText(text);
    }

    /** Sets the icon before the text; null hides it. */
    public void setStartIcon(Drawable icon) {
        startIcon.setImageDrawable(icon);
        startIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    /** Sets the close icon after the text; null hides it. */
    public void setCloseDrawable(Drawable drawable) {
        closeIcon.setImageDrawable(drawable);
        closeIcon.setVisibility(drawable == null ? GONE : VISIBLE);
    }
}
