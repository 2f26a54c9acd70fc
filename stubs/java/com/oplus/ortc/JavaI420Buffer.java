// Stand-in for the media engine's JavaI420Buffer (WebRTC API under com.oplus.ortc): an I420 buffer
// held in three heap byte buffers.
package com.oplus.ortc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideUV;

    private JavaI420Buffer(int width, int height, ByteBuffer y, int strideY, ByteBuffer u, ByteBuffer v, int strideUV) {
        this.width = width;
        this.height = height;
        this.dataY = y;
        this.dataU = u;
        this.dataV = v;
        this.strideY = strideY;
        this.strideUV = strideUV;
    }

    /**
     * Three heap buffers here; WebRTC slices the planes from one native direct buffer.
     */
    public static JavaI420Buffer allocate(int width, int height) {
        final int chromaWidth = (width + 1) / 2;
        final int chromaHeight = (height + 1) / 2;
        return new JavaI420Buffer(width, height, ByteBuffer.allocate(width * height), width,
                ByteBuffer.allocate(chromaWidth * chromaHeight), ByteBuffer.allocate(chromaWidth * chromaHeight),
                chromaWidth);
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public ByteBuffer getDataY() { return dataY.duplicate(); }
    @Override public ByteBuffer getDataU() { return dataU.duplicate(); }
    @Override public ByteBuffer getDataV() { return dataV.duplicate(); }
    @Override public int getStrideY() { return strideY; }
    @Override public int getStrideU() { return strideUV; }
    @Override public int getStrideV() { return strideUV; }
    @Override public VideoFrame.I420Buffer toI420() { return this; }
    /**
     * Counting is a no-op; WebRTC frees the planes at zero.
     */
    @Override public void retain() { }
    @Override public void release() { }
}
