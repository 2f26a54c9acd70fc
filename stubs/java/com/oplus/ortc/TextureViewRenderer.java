// Stand-in for the media engine's TextureViewRenderer (a vendor addition to the WebRTC API under
// com.oplus.ortc): a TextureView that takes frames as a VideoSink and reports first frame and
// resolution changes to its RendererEvents, and listens to its own SurfaceTexture. Nothing is drawn.
package com.oplus.ortc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoSink, RendererCommon.RendererEvents,
        TextureView.SurfaceTextureListener {
    private final FrameRendering rendering = new FrameRendering();

    public TextureViewRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the event callbacks are kept. The shared EGL context, config attributes and drawer are
     * ignored, so nothing is drawn, whereas WebRTC's view renderers build their EGL rendering from
     * these three.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
            int[] configAttributes, RendererCommon.GlDrawer drawer) {
        rendering.init(rendererEvents);
    }

    public void release() {
        rendering.release();
    }

    public void setMirror(boolean mirror) {
        rendering.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        rendering.onFrame(frame, this);
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        rendering.resolutionChanged(videoWidth, videoHeight, rotation);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
