/*
 * Subclasses SurfaceViewRenderer without adding behavior; its two constructors only forward the
 * context and optional XML attributes to the parent.
 */
package com.oplus.ortc.assistance.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.oplus.ortc.SurfaceViewRenderer;

/**
 * Surface render.
 */
public class AssistanceSurfaceViewRender extends SurfaceViewRenderer {

    public AssistanceSurfaceViewRender(Context context) {
        super(context);
    }

    public AssistanceSurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
