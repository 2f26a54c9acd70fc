// Stand-in for the mediasoup client's NativeCrashMonitor (under com.oplus.ortc.mediasoup): keeps the
// listener a native crash would be reported to. No native code runs here, so none is reported.
package com.oplus.ortc.mediasoup;

public class NativeCrashMonitor {
    public interface NativeCrashListener {
        void onNativeCrash(String reason, String backtrace);
    }

    private NativeCrashListener listener;

    public void init(NativeCrashListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
