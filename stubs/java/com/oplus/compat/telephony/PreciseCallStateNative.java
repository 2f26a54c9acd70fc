// Stand-in for the device vendor's compat wrapper com.oplus.compat.telephony.PreciseCallStateNative:
// a view of the plain PreciseCallState.
package com.oplus.compat.telephony;

import android.telephony.PreciseCallState;

public class PreciseCallStateNative {

    private final PreciseCallState state;

    public PreciseCallStateNative(PreciseCallState state) {
        this.state = state;
    }

    public int getRingingCallState() {
        return state.getRingingCallState();
    }

    public int getForegroundCallState() {
        return state.getForegroundCallState();
    }

    public int getBackgroundCallState() {
        return state.getBackgroundCallState();
    }
}
