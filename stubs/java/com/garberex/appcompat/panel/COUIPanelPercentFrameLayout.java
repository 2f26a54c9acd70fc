// Stand-in for the UI toolkit's panel sheet: the FrameLayout that holds a bottom panel's content.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class COUIPanelPercentFrameLayout extends FrameLayout {

    public COUIPanelPercentFrameLayout(Context context) {
        super(context);
    }

    public COUIPanelPercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPanelPercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The panel's drag handle; the stand-in panel has none, so this is null. */
    public View getDragView() {
        return null;
    }
}
