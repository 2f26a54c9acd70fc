// Stand-in for the media engine's TextureRendererBase (a vendor addition to the WebRTC API under
// com.oplus.ortc): a renderer that is not a view; it takes frames and a mirror flag.
package com.oplus.ortc;

public class TextureRendererBase implements VideoSink {
    private boolean mirror;

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
