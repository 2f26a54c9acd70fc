package com.oplus.ortc.engine.def;

/**
 * A packed I420 copy of a rendered frame, with the frame's unrotated size and its rotation.
 */
public class OrtcVideoFrame {
    public byte[] buffer;
    public int width;
    public int height;
    public int rotation;
}
