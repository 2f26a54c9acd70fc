// Stand-in for the UI toolkit's app bar with a divider: Material's AppBarLayout that shows or hides
// its child with id divider_line.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.support.panel.R;

public class COUIDividerAppBarLayout extends AppBarLayout {
    public COUIDividerAppBarLayout(Context context) {
        super(context);
    }

    public COUIDividerAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIDividerAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows or hides the divider line under the bar. */
    public void setHasDivider(boolean hasDivider) {
        View divider = findViewById(R.id.divider_line);
        if (divider != null) {
            divider.setVisibility(hasDivider ? VISIBLE : GONE);
        }
    }
}
