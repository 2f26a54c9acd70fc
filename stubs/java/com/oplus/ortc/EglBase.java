// Stand-in for the media engine's EglBase (WebRTC API under com.oplus.ortc): no GL runs here, so
// the context is a plain token that renderers and capturers share.
package com.oplus.ortc;

public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, 4, 0x3038};

    static EglBase create() {
        return new PlainEglBase();
    }

    Context getEglBaseContext();

    void release();

    final class PlainEglBase implements EglBase {
        private final Context context = () -> 0L;

        @Override
        public Context getEglBaseContext() {
            return context;
        }

        @Override
        public void release() {
        }
    }
}
