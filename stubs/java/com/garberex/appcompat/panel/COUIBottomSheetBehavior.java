// Stand-in for the UI toolkit's panel behaviour: Material's BottomSheetBehavior, with a check that
// can refuse the user's drags on the panel.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /** Asked on each touch; returning true refuses dragging the panel. */
    public interface DragCheck {
        boolean a();
    }

    private DragCheck dragCheck;

    public COUIBottomSheetBehavior() {
        super();
    }

    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the check that can refuse dragging the panel. */
    public void K(DragCheck check) {
        dragCheck = check;
    }

    private boolean dragRefused() {
        return dragCheck != null && dragCheck.a();
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !dragRefused() && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !dragRefused() && super.onTouchEvent(parent, child, event);
    }
}
