// Stand-in for the UI toolkit's popup window: android.widget.PopupWindow.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.widget.PopupWindow;

public class COUIPopupWindow extends PopupWindow {

    public COUIPopupWindow(Context context) {
        super(context);
    }

    /** Sets whether a touch outside the popup dismisses it. */
    public void h(boolean dismissTouchOutside) {
        setOutsideTouchable(dismissTouchOutside);
        setFocusable(dismissTouchOutside);
    }
}
