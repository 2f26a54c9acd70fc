// Stand-in for the device vendor's compat class com.oplus.compat.os.WaveformEffectNativeOplusCompat
// (the project ships WaveformEffectNative beside it). This device has no vendor waveform vibration
// effects, so there is no effect object to give.
package com.oplus.compat.os;

public class WaveformEffectNativeOplusCompat {

    public static Object initForQ() {
        return null;
    }
}
