// Stand-in for the UI toolkit's grid-width list: a RecyclerView that keeps whether it is shown as
// the child pane of a parent-child (split screen) layout.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class COUIPercentWidthRecyclerView extends RecyclerView {
    private boolean parentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Marks the list as the child pane of a parent-child layout. */
    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        parentChildHierarchy = isParentChildHierarchy;
    }
}
