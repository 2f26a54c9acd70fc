/*
 * Exposes an alarm-notification effect constant that is filled once, when the class loads, by
 * asking the compat delegate on Q and later.
 */
package com.oplus.compat.os;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.oplus.compatsdk.annotation.OplusCompatibleMethod;

public class WaveformEffectNative {
    private static final String TAG = "WaveformEffectNative";

    /**
     * Stays at the int default of 0 when the SDK is below Q or the delegate returns null.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static int EFFECT_ALARM_NOTIFICATION;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Object effect = initForQ();
            if (effect != null) {
                // Unboxing cast, so a non-Integer result would fail the class's static
                // initialization.
                EFFECT_ALARM_NOTIFICATION = (Integer) effect;
            }
        } else {
            Log.e(TAG, "only support before Q");
        }
    }

    /**
     * Delegates to the compat class; the static block stores the result.
     */
    @OplusCompatibleMethod
    private static Object initForQ() {
        return WaveformEffectNativeOplusCompat.initForQ();
    }
}
