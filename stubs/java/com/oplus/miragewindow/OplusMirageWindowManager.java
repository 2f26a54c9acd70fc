// Stand-in for the device vendor's mirage-window (app cast) service
// com.oplus.miragewindow.OplusMirageWindowManager. Starting a cast creates a virtual display, named
// as the app expects the cast display to be named, with the size and density of the options (the
// default display's when absent), and tells the observers on the main thread; stopping releases it
// and tells them the cast ended. A display is rebound to the cast only while that cast is live.
// This device's compositor cannot keep windows out of a cast, so the
// privacy list and cast flag are accepted without effect.
package com.oplus.miragewindow;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusMirageWindowManager {

    private static final String TAG = "OplusMirageWindowManager";
    static final String CAST_DISPLAY_NAME = "Mirage_appshare_display";
    private static final int REASON_DISPLAY_FAILED = 1;
    private static final int REASON_STOPPED = 0;

    private static final OplusMirageWindowManager INSTANCE = new OplusMirageWindowManager();

    private final List<IOplusMirageDisplayObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VirtualDisplay castDisplay;
    private int lastSessionId;

    public static OplusMirageWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean registerMirageDisplayObserver(IOplusMirageDisplayObserver observer) {
        return observer != null && observers.add(observer);
    }

    public boolean unregisterMirageDisplayObserver(IOplusMirageDisplayObserver observer) {
        return observers.remove(observer);
    }

    /** Returns the new session id, or -1 when no cast display could be made. */
    public synchronized int startMirageWindowMode(Intent intent, Bundle options) {
        Bundle opts = options != null ? options : new Bundle();
        releaseCastDisplay();
        Context context = ActivityThread.currentApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = opts.getInt(OplusMirageOptions.KEY_DISPLAY_WIDTH, metrics.widthPixels);
        int height = opts.getInt(OplusMirageOptions.KEY_DISPLAY_HEIGHT, metrics.heightPixels);
        int density = opts.getInt(OplusMirageOptions.KEY_DENSITY_DPI, metrics.densityDpi);
        try {
            castDisplay = context.getSystemService(DisplayManager.class)
                    .createVirtualDisplay(CAST_DISPLAY_NAME, width, height, density, null, 0);
        } catch (RuntimeException e) {
            Log.w(TAG, "startMirageWindowMode: no cast display", e);
        }
        if (castDisplay == null) {
            mainHandler.post(() -> {
                for (IOplusMirageDisplayObserver observer : observers) {
                    observer.onMirageDisplayCastFailed(REASON_DISPLAY_FAILED);
                }
            });
            return -1;
        }
        int displayId = castDisplay.getDisplay().getDisplayId();
        OplusMirageDisplayCastInfo castInfo = new OplusMirageDisplayCastInfo(opts);
        mainHandler.post(() -> {
            for (IOplusMirageDisplayObserver observer : observers) {
                observer.onMirageDisplayCastSuccess(castInfo, displayId);
            }
        });
        return ++lastSessionId;
    }

    public synchronized void stopMirageWindowMode(Bundle options) {
        if (castDisplay == null) {
            return;
        }
        releaseCastDisplay();
        mainHandler.post(() -> {
            for (IOplusMirageDisplayObserver observer : observers) {
                observer.onMirageDisplayExit(REASON_STOPPED);
            }
        });
    }

    private void releaseCastDisplay() {
        if (castDisplay != null) {
            castDisplay.release();
            castDisplay = null;
        }
    }

    public synchronized boolean rebindDisplayIfNeeded(int displayId, int castDisplayId) {
        return castDisplay != null && castDisplay.getDisplay().getDisplayId() == castDisplayId;
    }

    public void updateMirageWindowCastFlag(int flag, Bundle options) {
    }

    public void updatePrivacyProtectionList(List<String> windowList, boolean append) {
    }
}
