// Stand-in for the media engine's GlRectDrawer (WebRTC API under com.oplus.ortc): no GL draws here.
package com.oplus.ortc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
