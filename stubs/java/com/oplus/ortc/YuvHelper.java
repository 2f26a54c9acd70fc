// Stand-in for the media engine's YuvHelper (WebRTC API under com.oplus.ortc): the two plane
// conversions the project calls, done in plain Java.
package com.oplus.ortc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Rotates an I420 image and writes it packed (Y, then U, then V) into dst. */
    public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
            ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int srcWidth, int srcHeight, int rotationMode) {
        final int dstWidth = rotationMode % 180 == 0 ? srcWidth : srcHeight;
        final int dstHeight = rotationMode % 180 == 0 ? srcHeight : srcWidth;
        final int chromaSrcWidth = (srcWidth + 1) / 2;
        final int chromaSrcHeight = (srcHeight + 1) / 2;
        final int chromaDstWidth = (dstWidth + 1) / 2;
        final int chromaDstHeight = (dstHeight + 1) / 2;
        final int start = dst.position();
        rotatePlane(srcY, srcStrideY, srcWidth, srcHeight, dst, start, dstWidth, rotationMode);
        final int offsetU = start + dstWidth * dstHeight;
        rotatePlane(srcU, srcStrideU, chromaSrcWidth, chromaSrcHeight, dst, offsetU, chromaDstWidth, rotationMode);
        final int offsetV = offsetU + chromaDstWidth * chromaDstHeight;
        rotatePlane(srcV, srcStrideV, chromaSrcWidth, chromaSrcHeight, dst, offsetV, chromaDstWidth, rotationMode);
    }

    private static void rotatePlane(ByteBuffer src, int srcStride, int width, int height, ByteBuffer dst,
            int dstOffset, int dstStride, int rotation) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx;
                int dy;
                switch ((rotation % 360 + 360) % 360) {
                    case 90: dx = height - 1 - y; dy = x; break;
                    case 180: dx = width - 1 - x; dy = height - 1 - y; break;
                    case 270: dx = y; dy = width - 1 - x; break;
                    default: dx = x; dy = y; break;
                }
                final int index = dstOffset + dy * dstStride + dx;
                // Bytes that would land past dst's limit are skipped without error, whereas
                // WebRTC's version throws IllegalArgumentException when dst is smaller than the
                // packed rotated image.
                if (index < dst.limit()) {
                    dst.put(index, src.get(src.position() + y * srcStride + x));
                }
            }
        }
    }

    /** Converts 4-byte pixels laid out A, B, G, R (ARGB ints read big-endian) to I420 planes. */
    public static void ABGRToI420(ByteBuffer src, int srcStride, ByteBuffer dstY, int dstStrideY,
            ByteBuffer dstU, int dstStrideU, ByteBuffer dstV, int dstStrideV, int width, int height) {
        final int rowBytes = Math.max(srcStride, width * 4);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                final int p = j * rowBytes + i * 4;
                if (p + 3 >= src.limit()) {
                    return;
                }
                final int r = src.get(p + 1) & 0xFF;
                final int g = src.get(p + 2) & 0xFF;
                final int b = src.get(p + 3) & 0xFF;
                dstY.put(j * dstStrideY + i, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Each U and V sample comes from the top-left pixel of its 2x2 block only, whereas
                // libyuv, which WebRTC's helper calls, averages all four pixels.
                if (j % 2 == 0 && i % 2 == 0) {
                    dstU.put(j / 2 * dstStrideU + i / 2, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    dstV.put(j / 2 * dstStrideV + i / 2, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }
}
