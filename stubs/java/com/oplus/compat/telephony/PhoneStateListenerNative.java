// Stand-in for the device vendor's compat wrapper com.oplus.compat.telephony.PhoneStateListenerNative:
// a plain PhoneStateListener (callbacks on the main thread) that passes precise call states on as
// PreciseCallStateNative.
package com.oplus.compat.telephony;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseCallState;

public class PhoneStateListenerNative extends PhoneStateListener {

    public PhoneStateListenerNative() {
        super(new Handler(Looper.getMainLooper())::post);
    }

    @Override
    public void onPreciseCallStateChanged(PreciseCallState callState) {
        onPreciseCallStateChanged(callState == null ? null : new PreciseCallStateNative(callState));
    }

    public void onPreciseCallStateChanged(PreciseCallStateNative callState) {
    }
}
