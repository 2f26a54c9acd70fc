// Stand-in for the UI toolkit's list row layout: a LinearLayout that can show a highlight behind
// the row (used to point at a searched-for setting).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListSelectedItemLayout extends LinearLayout {
    private static final int HIGHLIGHT_COLOR = 0x1F000000;

    public ListSelectedItemLayout(Context context) {
        super(context);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the highlight. */
    public void d() {
        setForeground(new ColorDrawable(HIGHLIGHT_COLOR));
    }

    /** Hides the highlight. */
    public void f() {
        setForeground(null);
    }
}
