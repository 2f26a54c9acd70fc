// Part of the media-engine stand-in (WebRTC API under com.oplus.ortc): the frame bookkeeping the
// renderers share. A frame is a plain object; it is counted and measured, not drawn.
package com.oplus.ortc;

final class FrameRendering {
    private RendererCommon.RendererEvents events;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int width = -1;
    private int height = -1;
    private int rotation = -1;
    boolean mirror;

    synchronized void init(RendererCommon.RendererEvents events) {
        this.events = events;
        initialized = true;
        firstFrameRendered = false;
        width = height = rotation = -1;
    }

    synchronized void release() {
        initialized = false;
        events = null;
    }

    /** Reports a change of size or rotation, and the first frame, to the renderer. */
    void onFrame(VideoFrame frame, RendererCommon.RendererEvents self) {
        final RendererCommon.RendererEvents listener;
        final boolean first;
        final boolean changed;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            listener = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            final int w = frame.getBuffer().getWidth();
            final int h = frame.getBuffer().getHeight();
            changed = w != width || h != height || frame.getRotation() != rotation;
            width = w;
            height = h;
            rotation = frame.getRotation();
        }
        if (changed) {
            self.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
        if (first && listener != null) {
            listener.onFirstFrameRendered();
        }
    }

    void resolutionChanged(int videoWidth, int videoHeight, int frameRotation) {
        final RendererCommon.RendererEvents listener;
        synchronized (this) {
            listener = events;
        }
        if (listener != null) {
            listener.onFrameResolutionChanged(videoWidth, videoHeight, frameRotation);
        }
    }
}
