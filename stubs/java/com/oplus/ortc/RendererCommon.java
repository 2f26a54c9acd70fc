// Stand-in for the media engine's RendererCommon (WebRTC API under com.oplus.ortc): renderer event
// callbacks and the drawer type renderers take.
package com.oplus.ortc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public interface GlDrawer {
        void release();
    }
}
