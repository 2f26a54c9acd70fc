/*
 * start saves the audio mode, speakerphone and mute settings, switches to communication mode,
 * starts the Bluetooth helper and registers for wired-headset plug broadcasts, and stop undoes
 * these. updateAudioDeviceState turns the Bluetooth state and the plug flag into an available set
 * and a selected device; it runs at the end of start, on each plug broadcast, and when called from
 * outside. The mStarted flag makes a repeated start or stop do nothing, and updates outside a
 * start-stop span return early.
 */
package com.oplus.ortc.ext.audiomanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Chooses where call audio plays for an RTC session: a Bluetooth headset when one is connected,
 * else a wired headset, else the speaker. It puts the audio system in communication mode while
 * started and restores it on stop, and reports the chosen and available devices to its listener.
 */
public class OrtcAudioManager {
    private static final String TAG = "OrtcAudioManager";

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE,
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final OrtcBluetoothManager mBluetoothManager;
    private AudioManagerEvents mEvents;
    private boolean mStarted;
    /**
     * Holds MODE_INVALID until start records the real mode, which stop then puts back.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID;
    private boolean mSavedSpeakerphoneOn;
    private boolean mSavedMicrophoneMute;
    private boolean mHasWiredHeadset;
    private AudioDevice mSelectedAudioDevice = AudioDevice.NONE;
    /**
     * The set last reported to the listener; updateAudioDeviceState compares against it to decide
     * whether to notify.
     */
    private Set<AudioDevice> mAudioDevices = new LinkedHashSet<>();

    private final BroadcastReceiver mWiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A plug broadcast with "state" 1 means plugged; a missing extra reads as 0, so
            // unplugged. Because this broadcast is sticky, registering in start also delivers the
            // current state here.
            mHasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDeviceState();
        }
    };

    private OrtcAudioManager(Context context) {
        // The application context keeps the registered receiver from holding on to a shorter-lived
        // context; the given context is used only when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mBluetoothManager = OrtcBluetoothManager.create(mContext, this);
    }

    public static OrtcAudioManager create(Context context) {
        return new OrtcAudioManager(context);
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public void start(AudioManagerEvents events) {
        Log.d(TAG, "start " + getThreadInfo());
        if (mStarted) {
            Log.w(TAG, "already started");
            return;
        }
        mStarted = true;
        mEvents = events;
        // Read before any change below so stop restores the user's own settings.
        mSavedAudioMode = mAudioManager.getMode();
        mSavedSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        mSavedMicrophoneMute = mAudioManager.isMicrophoneMute();
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setMicrophoneMute(false);
        mSelectedAudioDevice = AudioDevice.NONE;
        mAudioDevices.clear();
        mBluetoothManager.start();
        mContext.registerReceiver(mWiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDeviceState();
    }

    public void stop() {
        Log.d(TAG, "stop " + getThreadInfo());
        if (!mStarted) {
            return;
        }
        mStarted = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets the Bluetooth stop and the settings restore still run.
        try {
            mContext.unregisterReceiver(mWiredHeadsetReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "unregisterReceiver: " + e.getMessage());
        }
        mBluetoothManager.stop();
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphoneOn);
        mAudioManager.setMicrophoneMute(mSavedMicrophoneMute);
        mAudioManager.setMode(mSavedAudioMode);
        mEvents = null;
    }

    /**
     * The Bluetooth link is gone: its headset and SCO state are forgotten.
     */
    public void resetBluetoothState() {
        Log.d(TAG, "resetBluetoothState");
        mBluetoothManager.resetState();
    }

    /**
     * Recomputes the available devices, selects one and reports a change.
     */
    public void updateAudioDeviceState() {
        if (!mStarted) {
            return;
        }
        mBluetoothManager.updateDevice();
        final OrtcBluetoothManager.State bluetoothState = mBluetoothManager.getState();
        Set<AudioDevice> available = new LinkedHashSet<>();
        // A connected or connecting SCO link counts as Bluetooth, as does a headset that has no
        // SCO link yet.
        final boolean bluetooth = bluetoothState == OrtcBluetoothManager.State.SCO_CONNECTED
                || bluetoothState == OrtcBluetoothManager.State.SCO_CONNECTING
                || bluetoothState == OrtcBluetoothManager.State.HEADSET_AVAILABLE;
        if (bluetooth) {
            available.add(AudioDevice.BLUETOOTH);
        }
        // The earpiece is listed only when no wired headset is plugged in and the device has
        // telephony; the speaker is always listed.
        if (mHasWiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(AudioDevice.EARPIECE);
        }
        available.add(AudioDevice.SPEAKER_PHONE);

        // Priority is Bluetooth, then wired, then speaker: with a headset available and a wire
        // plugged in the result is BLUETOOTH; with only the wire, WIRED_HEADSET; with neither,
        // SPEAKER_PHONE.
        final AudioDevice selected = bluetooth ? AudioDevice.BLUETOOTH
                : mHasWiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        // SCO is started only from HEADSET_AVAILABLE, so a link already connecting or connected is
        // not started again.
        if (selected == AudioDevice.BLUETOOTH && bluetoothState == OrtcBluetoothManager.State.HEADSET_AVAILABLE) {
            mBluetoothManager.startScoAudio();
        } else if (selected != AudioDevice.BLUETOOTH && (bluetoothState == OrtcBluetoothManager.State.SCO_CONNECTED
                || bluetoothState == OrtcBluetoothManager.State.SCO_CONNECTING)) {
            mBluetoothManager.stopScoAudio();
        }
        mAudioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);

        // Set equality compares contents, so an update that finds the same device and the same
        // devices calls no listener.
        if (selected != mSelectedAudioDevice || !available.equals(mAudioDevices)) {
            mSelectedAudioDevice = selected;
            mAudioDevices = available;
            Log.d(TAG, "audio device: " + selected + ", available: " + available);
            // Read once into a local so the null check and the call use the same listener.
            final AudioManagerEvents events = mEvents;
            if (events != null) {
                // The listener gets a read-only view because the same set object is kept as
                // mAudioDevices for the next comparison.
                events.onAudioDeviceChanged(selected, Collections.unmodifiableSet(available));
            }
        }
    }
}
