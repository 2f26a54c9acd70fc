/*
 * Tracks whether a Bluetooth headset is connected and drives the SCO audio link to it, reporting
 * each change to the owning OrtcAudioManager through updateAudioDeviceState(). start() requests
 * the headset profile proxy and registers one broadcast receiver. From then on, the proxy listener
 * and the receiver move the State machine between HEADSET_UNAVAILABLE, HEADSET_AVAILABLE and the
 * SCO states. startScoAudio() posts the actual SCO start and a timeout check on a private handler
 * thread, and stopScoAudio() ends the link. stop() unregisters everything and sets UNINITIALIZED,
 * which makes every later callback return early.
 */
package com.oplus.ortc.ext.audiomanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class OrtcBluetoothManager {
  private static final String TAG = "OrtcBluetoothManager";

  /**
   * Delay before the posted SCO start runs. The timeout below is armed in the same call, so SCO
   * has roughly 3.9 s after starting to report connected.
   */
  private static final int BLUETOOTH_SCO_START_MS = 100;
  private static final int BLUETOOTH_SCO_TIMEOUT_MS = 4000;
  /**
   * startScoAudio() enforces this limit with the literal 2: a third start is refused until a
   * connect, success or drop resets the count.
   */
  private static final int MAX_SCO_CONNECTION_ATTEMPTS = 2;

  /**
   * Shorter delay and timeout, used when an active-device change restarts SCO.
   */
  private static final int BLUETOOTH_SCO_START_MS_BROADCAST = 10;
  private static final int BLUETOOTH_SCO_TIMEOUT_MS_BROADCAST = 2000;

  private static final String PERMISSION_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
  private static final String ACTION_ACTIVE_DEVICE_CHANGED = "android.bluetooth.headset.profile.action.ACTIVE_DEVICE_CHANGED";
  private static final int ANDROID_VERSION_CODES_R = 30;

  private final Context mContext;
  private BluetoothAdapter mBluetoothAdapter;
  private final AudioManager mAudioManager;
  /**
   * Held weakly so this manager does not keep its owner alive; each report dereferences it with
   * get().
   */
  private final WeakReference<OrtcAudioManager> mOrtcAudioManager;
  /**
   * Runs the SCO start, the timeout and the service-check runnables on mHandlerThread, so those
   * delays never block the caller.
   */
  private final Handler mHandler;

  /**
   * -1 means no headset audio state has been seen; start(), resetState() and updateDevice() with
   * no headset all restore it.
   */
  private int mBluetoothAudioState = -1;
  private BluetoothHeadset mBluetoothHeadset;
  private BluetoothDevice mBluetoothDevice;
  private BluetoothProfile.ServiceListener mBluetoothServiceListener;
  private BroadcastReceiver mBluetoothHeadsetReceiver;
  /**
   * Counts SCO starts made by the start runnable; reset on headset connect, on SCO connect and
   * when SCO drops while connecting.
   */
  private int mScoConnectionAttempts;
  private State mBluetoothState;
  /**
   * Only the first proxy connection triggers a device update; later reconnections of the proxy
   * just store it.
   */
  private boolean mFirstConnected = true;

  /**
   * Tracks the posted SCO start so an active-device change can either pull a pending start forward
   * or restart a running link.
   */
  public enum ScoStartState {
    SCO_IDLE,
    SCO_START_POSTED,
    SCO_START_RUNNING,
    SCO_STARTED,
  }
  /**
   * Set once getProfileProxy() accepts the request, so a connecting headset does not request the
   * proxy a second time.
   */
  private boolean mHasRegisterProfileListener = false;
  private boolean mServiceConnected = false;
  /**
   * Set by every updateAudioDeviceState() call; the 400 ms check skips its own update if one
   * already happened.
   */
  private boolean mHasUpdatedAudioDevice = false;
  private ScoStartState mScoStartState = ScoStartState.SCO_IDLE;
  public enum State {
    UNINITIALIZED,
    ERROR,
    HEADSET_UNAVAILABLE,
    HEADSET_AVAILABLE,
    SCO_DISCONNECTING,
    SCO_CONNECTING,
    SCO_CONNECTED
  }

  private HandlerThread mHandlerThread;

  public class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
    private BluetoothServiceListener() {}

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
      // Profile 1 is HEADSET. A proxy that arrives after stop() is closed; other callbacks that
      // arrive after stop() has set UNINITIALIZED are ignored.
      if (profile == 1 && mBluetoothServiceListener == null) {
        try {
          BluetoothAdapter.getDefaultAdapter().closeProfileProxy(1, proxy);
        } catch (Exception e) {
          Log.w(TAG,"closeProfileProxy exception: " + e);
        }
        return;
      }
      if (profile != 1 || mBluetoothState == State.UNINITIALIZED) {
        return;
      }
      Log.d(TAG,"BluetoothServiceListener.onServiceConnected: BT state=" + mBluetoothState);

      // Until this is set, isBluetoothConnected() returns false and updateDevice() and
      // bluetoothTimeout() return early.
      mBluetoothHeadset = (BluetoothHeadset) proxy;
      Log.d(TAG,"onServiceConnected BluetoothHeadset="+mBluetoothHeadset);
      mServiceConnected = true;

      if (mFirstConnected) {
        mFirstConnected = false;
        updateAudioDeviceState();
      }
      Log.d(TAG,"onServiceConnected done: BT state=" + mBluetoothState);
    }

    @Override
    public void onServiceDisconnected(int profile) {
      if (profile != 1 || mBluetoothState == State.UNINITIALIZED) {
        return;
      }
      Log.d(TAG,"BluetoothServiceListener.onServiceDisconnected: BT state=" + mBluetoothState);
      // SCO is ended first, because stopScoAudio() acts only while the state is still an SCO
      // state; the owner then resets and recomputes its devices.
      mServiceConnected = false;
      stopScoAudio();
      resetBluetoothState();
      updateAudioDeviceState();
      Log.d(TAG,"onServiceDisconnected done: BT state=" + mBluetoothState);
    }
  }

  public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {
    private BluetoothHeadsetBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
      if (mBluetoothState == State.UNINITIALIZED) {
        return;
      }
      String action = intent.getAction();
      if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
        // State 2 is CONNECTED, 1 CONNECTING and 0 DISCONNECTED, as stateToString() names them.
        int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
        Log.d(TAG,"BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_CONNECTION_STATE_CHANGED, s=" + stateToString(state) + ", sb=" + isInitialStickyBroadcast() + ", BT state: " + mBluetoothState);
        if (state == 2) {
          // A newly connected headset gets a fresh pair of SCO attempts.
          mScoConnectionAttempts = 0;
          updateAudioDeviceState();
        } else {
          if (state == 1) {
            // If the adapter was not ON when start() ran, no proxy was requested; it is requested
            // here so it can arrive before the headset finishes connecting.
            if (!mHasRegisterProfileListener) {
              mHasRegisterProfileListener = getBluetoothProfileProxy(mContext, mBluetoothServiceListener, 1);
              Log.d(TAG,"BluetoothAdapter.getProfileProxy(HEADSET) " + mHasRegisterProfileListener + " when STATE_CONNECTING");
            }
          } else if (state == 0) {
            // End any SCO link before the owner re-reads devices, so it does not see a live SCO
            // state for a gone headset.
            stopScoAudio();
            updateAudioDeviceState();
          }
        }
      } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
        // A missing extra defaults to 10, which this branch treats as audio disconnected.
        int state2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
        Log.d(TAG,"BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_AUDIO_STATE_CHANGED, s=" + stateToString(state2) + ", sb=" + isInitialStickyBroadcast() + ", BT state: " + mBluetoothState);
        mBluetoothAudioState = state2;
        // Audio connected: the pending timeout is cancelled because the link came up in time.
        // Outside SCO_CONNECTING this is only logged and the state stays as it is.
        if (state2 == 12) {
          cancelTimer();
          if (State.SCO_CONNECTING == mBluetoothState) {
            Log.d(TAG,"+++ Bluetooth audio SCO is now connected");
            mBluetoothState = State.SCO_CONNECTED;
            mScoConnectionAttempts = 0;
            updateAudioDeviceState();
          } else {
            Log.w(TAG,"Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED state=" + state2);
          }

        } else if (state2 == 11) {
          Log.d(TAG,"+++ Bluetooth audio SCO is now connecting...");
        } else if (state2 == 10) {
          Log.d(TAG,"+++ Bluetooth audio SCO is now disconnected");
          // A drop while connecting moves to SCO_DISCONNECTING, so the later timeout returns
          // early, and it resets attempts.
          if (State.SCO_CONNECTING == mBluetoothState) {
            mBluetoothState = State.SCO_DISCONNECTING;
            mScoConnectionAttempts = 0;
            Log.d(TAG,"audio SCO is now disconnected, BT state: SCO_CONNECTING => SCO_DISCONNECTING");
          }
          // The sticky broadcast delivered at registration replays an old state; the state change
          // above still applies, but no device update is sent for it.
          if (isInitialStickyBroadcast()) {
            Log.d(TAG,"Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
            return;
          }
          updateAudioDeviceState();
        }
      } else if (action.equals(ACTION_ACTIVE_DEVICE_CHANGED)) {
        Log.d(TAG,"BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_ACTIVE_DEVICE_CHANGED, mScoStartState=" + mScoStartState);
        // Pending start: the queued runnable is replaced by one that runs after 10 ms, while the
        // timeout armed by startScoAudio() stays. Started: SCO is stopped, restarted after 10 ms
        // and given a fresh 2000 ms timeout.
        if (ScoStartState.SCO_START_POSTED == mScoStartState) {
          mHandler.removeCallbacks(mStartBluetoothScoRunnable);
          mScoStartState = ScoStartState.SCO_STARTED;
          startBluetoothSco(BLUETOOTH_SCO_START_MS_BROADCAST);
        } else if (ScoStartState.SCO_STARTED == mScoStartState) {
          cancelTimer();
          mAudioManager.stopBluetoothSco();
          startBluetoothSco(BLUETOOTH_SCO_START_MS_BROADCAST);
          startTimer(BLUETOOTH_SCO_TIMEOUT_MS_BROADCAST);
        }
      } else if (action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
        int state3 = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", 0);
        Log.d(TAG,"BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_SCO_AUDIO_STATE_UPDATED, BT sco audio state="+state3 + "pre BT sco audio state="+intent.getIntExtra("android.media.extra.SCO_AUDIO_PREVIOUS_STATE", 0));
        // SCO audio state 0 while connecting changes the state without a device update; the owner
        // hears of it through the next timeout or headset broadcast.
        if (state3 == 0 && State.SCO_CONNECTING == mBluetoothState) {
          mBluetoothState = State.SCO_DISCONNECTING;
          mScoConnectionAttempts = 0;
          Log.d(TAG,"BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_SCO_AUDIO_STATE_UPDATED, BT state: SCO_CONNECTING => SCO_DISCONNECTING");
        }
      }
      Log.d(TAG,"onReceive done: BT state=" + mBluetoothState);
    }
  }

  private Runnable mBluetoothTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      bluetoothTimeout();
    }
  };

  /**
   * Fallback for start() finding the headset already connected: if the proxy has not connected
   * within 400 ms and nothing else has updated the devices, update once so the owner is not left
   * waiting.
   */
  private Runnable mCheckServiceConnectedRunnable = () -> {
    Log.d(TAG,"CheckServiceConnectedRunnable ServiceConnected=" + mServiceConnected + ", HasUpdatedAudio=" + mHasUpdatedAudioDevice);
    if (!mServiceConnected && !mHasUpdatedAudioDevice) {
      updateAudioDeviceState();
    }
  };
  private static final int CHECK_SERVICE_CONNECTED_MS = 400;

  private Runnable mStartBluetoothScoRunnable = new Runnable() {
    @Override
    public void run() {
      // SCO_CONNECTING is set before the SCO request, so an audio-connected broadcast that follows
      // at once passes the receiver's SCO_CONNECTING check.
      mScoStartState = ScoStartState.SCO_START_RUNNING;
      Log.d(TAG,"Starting Bluetooth SCO and waits for ACTION_AUDIO_STATE_CHANGED...");
      mBluetoothState = State.SCO_CONNECTING;
      mAudioManager.startBluetoothSco();
      mAudioManager.setBluetoothScoOn(true);
      mScoConnectionAttempts++;
      mScoStartState = ScoStartState.SCO_STARTED;
      Log.d(TAG,"Starting Bluetooth SCO exit");
    }
  };

  /**
   * Runs when the timeout expires. It acts only in SCO_CONNECTING, checks just the first connected
   * device, and either promotes the state to SCO_CONNECTED or stops SCO, which leaves
   * SCO_DISCONNECTING. An exception is logged and skips the device update.
   */
  private void bluetoothTimeout() {
    if (!hasPermissionBt()) {
      Log.w(TAG,"bluetoothTimeout lacks permission");
      return;
    }
    if (mBluetoothState == State.UNINITIALIZED ||  mBluetoothHeadset == null) {
      return;
    }
    Log.d(TAG,"bluetoothTimeout: BT state=" + mBluetoothState + ", attempts: " + mScoConnectionAttempts + ", SCO is on: " + isScoOn());
    if (mBluetoothState != State.SCO_CONNECTING) {
      return;
    }
    boolean scoConnected = false;
    try {
      List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
      if (connectedDevices.size() > 0) {
        BluetoothDevice device = connectedDevices.get(0);
        mBluetoothDevice = device;
        if (mBluetoothHeadset.isAudioConnected(device)) {
          Log.d(TAG,"SCO connected with " + mBluetoothDevice.getName());
          scoConnected = true;
        } else {
          Log.d(TAG,"SCO is not connected with " + mBluetoothDevice.getName());
        }
      }
      if (scoConnected) {
        mBluetoothState = State.SCO_CONNECTED;
        mScoConnectionAttempts = 0;
      } else {
        Log.w(TAG,"BT failed to connect after timeout");
        stopScoAudio();
      }
      updateAudioDeviceState();
      Log.d(TAG,"bluetoothTimeout done: BT state=" + mBluetoothState);
    } catch (Exception e) {
      Log.w(TAG,"bluetoothTimeout() " + e);
    }
  }

  public OrtcBluetoothManager(Context context, OrtcAudioManager ortcAudioManager) {
    Log.d(TAG,"ctor");
    mContext = context;
    mOrtcAudioManager = new WeakReference<>(ortcAudioManager);
    mAudioManager =  getAudioManager(mContext);
    // UNINITIALIZED is the only state in which start() proceeds.
    mBluetoothState = State.UNINITIALIZED;
    mBluetoothServiceListener = new BluetoothServiceListener();
    mBluetoothHeadsetReceiver = new BluetoothHeadsetBroadcastReceiver();
    // The thread starts here, so mHandler exists before any start() or SCO call posts to it.
    mHandlerThread = new HandlerThread("OrtcBluetoothManager");
    mHandlerThread.start();
    mHandler = new Handler(mHandlerThread.getLooper());
  }

  private void checkServiceConnected() {
    Log.d(TAG,"checkServiceConnected");
    mHandler.postDelayed(mCheckServiceConnectedRunnable, CHECK_SERVICE_CONNECTED_MS);
  }

  public static OrtcBluetoothManager create(Context context, OrtcAudioManager ortcAudioManager) {
    Log.d(TAG,"create() " + OrtcAudioManager.getThreadInfo());
    return new OrtcBluetoothManager(context, ortcAudioManager);
  }

  private boolean hasPermissionBt() {
    if (hasPermission(mContext, PERMISSION_BLUETOOTH_CONNECT)) {
      Log.d(TAG,"hasPermissionBt() has BLUETOOTH permission");
      return true;
    }
    Log.w(TAG,"hasPermissionBt() lacks BLUETOOTH_CONNECT permission");
    return false;
  }

  private void resetBluetoothState() {
    Log.d(TAG,"resetBluetoothState");
    mOrtcAudioManager.get().resetBluetoothState();
  }

  /**
   * The state becomes SCO_START_POSTED before posting, so an active-device broadcast arriving
   * during the delay sees the pending start.
   */
  private void startBluetoothSco(int begin) {
    Log.d(TAG,"startBluetoothSco() delayMs=" + begin);
    mScoStartState = ScoStartState.SCO_START_POSTED;
    mHandler.postDelayed(mStartBluetoothScoRunnable, begin);
  }

  private void startTimer(int timeoutMs) {
    Log.d(TAG,"startTimer " + timeoutMs);
    mHandler.postDelayed(mBluetoothTimeoutRunnable, timeoutMs);
  }

  private void updateAudioDeviceState() {
    Log.d(TAG,"updateAudioDeviceState");
    // The flag is set first so the service-check runnable does not issue a second update.
    mHasUpdatedAudioDevice = true;
    mOrtcAudioManager.get().updateAudioDeviceState();
  }

  /**
   * Needs mBluetoothAdapter, which start() assigns; any exception is reported as false, like a
   * refused request.
   */
  public boolean getBluetoothProfileProxy(Context context, BluetoothProfile.ServiceListener serviceListener, int profile) {
    try {
      return mBluetoothAdapter.getProfileProxy(context, serviceListener, profile);
    } catch (Exception e) {
      Log.w(TAG,"getBluetoothProfileProxy() " + e);
      return false;
    }
  }

  /**
   * SCO_DISCONNECTING and HEADSET_UNAVAILABLE count as not connected even when a proxy is held.
   */
  public boolean isBluetoothConnected() {
    Log.d(TAG,"isBluetoothConnected: BT state=" + mBluetoothState);
    return mBluetoothHeadset != null && (State.SCO_CONNECTED == mBluetoothState || State.SCO_CONNECTING == mBluetoothState || State.HEADSET_AVAILABLE == mBluetoothState);
  }

  public boolean isBluetoothScoAvailableOffCall() {
    boolean bluetoothScoAvailableOffCall = mAudioManager.isBluetoothScoAvailableOffCall();
    Log.d(TAG,"isBluetoothScoAvailableOffCall: "+bluetoothScoAvailableOffCall);
    return bluetoothScoAvailableOffCall;
  }

  @SuppressLint("HardwareIds")
  public void logBluetoothAdapterInfo(BluetoothAdapter localAdapter) {
    if(!hasPermissionBt()) {
      Log.w(TAG,"logBluetoothAdapterInfo() lacks permission");
      return;
    }
    Log.d(TAG,"BluetoothAdapter: enabled=" + localAdapter.isEnabled() + ", state=" + stateToString(localAdapter.getState()) + ", name=" + localAdapter.getName() + ", address=" + localAdapter.getAddress());
    if (!localAdapter.getBondedDevices().isEmpty()) {
      Log.d(TAG,"paired devices:");
    }
  }

  /**
   * Unlike stop(), this keeps the receiver and proxy registration; the state becomes
   * HEADSET_UNAVAILABLE, not UNINITIALIZED, so callbacks keep being handled.
   */
  public void resetState() {
    Log.d(TAG,"resetState");
    mBluetoothHeadset = null;
    mBluetoothDevice = null;
    mBluetoothState = State.HEADSET_UNAVAILABLE;
    mBluetoothAudioState = -1;
  }

  public boolean start() {
    Log.d(TAG,"start");
    if (!hasPermissionBt()) {
      Log.w(TAG,"start() lacks permission");
      return false;
    }
    // A second start() without stop() fails here.
    if (mBluetoothState != State.UNINITIALIZED) {
      Log.w(TAG,"Invalid BT state");
      return false;
    }
    mBluetoothHeadset = null;
    mBluetoothDevice = null;
    mScoConnectionAttempts = 0;
    try {
      mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (mBluetoothAdapter == null) {
        Log.w(TAG,"Device does not support Bluetooth");
        return false;
      }
      logBluetoothAdapterInfo(mBluetoothAdapter);
      // The proxy is requested only when the adapter state is 12 (ON); otherwise the request waits
      // for a CONNECTING broadcast.
      if (mBluetoothAdapter.getState() == 12) {
        mHasRegisterProfileListener =
            getBluetoothProfileProxy(mContext, mBluetoothServiceListener, 1);
        if (!mHasRegisterProfileListener) {
          Log.e(TAG,"BluetoothAdapter.getProfileProxy(HEADSET) failed");
          return false;
        }
        Log.d(TAG,"BluetoothAdapter.getProfileProxy(HEADSET) success");
      }
      // Set before registering the receiver, so sticky broadcasts delivered at registration pass
      // the UNINITIALIZED check.
      mBluetoothState = State.HEADSET_UNAVAILABLE;
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
      intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
      intentFilter.addAction(ACTION_ACTIVE_DEVICE_CHANGED);
      intentFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
      registerReceiver(mBluetoothHeadsetReceiver, intentFilter);
      int bluetoothProfileState = mBluetoothAdapter.getProfileConnectionState(1);
      Log.d(TAG,"HEADSET profile state: " + stateToString(bluetoothProfileState));
      Log.d(TAG,"Bluetooth proxy for headset profile has started");
      mBluetoothAudioState = -1;
      Log.d(TAG,"start done: BT state=" + mBluetoothState);
      // If the headset profile is not connected, the owner is updated now. If it is, the update
      // waits for the proxy, with the 400 ms check as fallback.
      if (2 != bluetoothProfileState) {
        updateAudioDeviceState();
      } else if (!mServiceConnected) {
        checkServiceConnected();
      }
      return true;
    } catch (Exception e) {
      Log.w(TAG,"start() " + e);
      return false;
    }
  }

  /**
   * Example: a first call with HEADSET_AVAILABLE posts the start, which later sets attempts to 1;
   * a failed timeout stops SCO, and a second call raises attempts to 2; a third call is refused
   * until a reset.
   */
  public boolean startScoAudio() {
    Log.d(TAG,"startSco: BT state=" + mBluetoothState + ", attempts: " + mScoConnectionAttempts + ", SCO is on: " + isScoOn());

    if (!isBluetoothScoAvailableOffCall()) {
      Log.e(TAG,"Bluetooth SCO audio is not available off call");
      return false;
    } else if (mScoConnectionAttempts >= 2) {
      Log.e(TAG,"BT SCO connection fails - no more attempts");
      return false;
    } else if (mBluetoothState == State.HEADSET_AVAILABLE || mBluetoothAudioState == 10) {
      Log.d(TAG,"startScoAudio() mBluetoothState="+mBluetoothState);
      startBluetoothSco(BLUETOOTH_SCO_START_MS);
      startTimer(BLUETOOTH_SCO_TIMEOUT_MS);
      Log.d(TAG,"startScoAudio done: BT state=" + mBluetoothState + ", SCO is on: " + isScoOn());
      return true;
    } else {
      Log.e(TAG,"BT SCO connection fails - no headset available");
      return false;
    }
  }

  public void stop() {
    Log.d(TAG,"stop: BT state="+ mBluetoothState);
    // If no adapter was obtained, nothing was registered and only the thread is ended.
    if (mBluetoothAdapter == null) {
      quitHandlerThread();
      return;
    }
    // Runs while the state is still an SCO state, because stopScoAudio() does nothing once
    // UNINITIALIZED is set.
    stopScoAudio();
    if (mBluetoothState == State.UNINITIALIZED) {
      quitHandlerThread();
      return;
    }
    // From here, receiver and proxy callbacks that are still in flight return early.
    mBluetoothState = State.UNINITIALIZED;

    unregisterReceiver(mBluetoothHeadsetReceiver);
    cancelTimer();
    if (mBluetoothHeadset != null) {
      try {
        mBluetoothAdapter.closeProfileProxy(1, mBluetoothHeadset);
      } catch (Exception e) {
        Log.w(TAG,"closeProfileProxy exception: " + e);
      }
      mBluetoothHeadset = null;
    }
    mBluetoothAdapter = null;
    mBluetoothDevice = null;
    if (mHandlerThread != null) {
      mHandlerThread.quitSafely();
      mHandlerThread = null;
    }
    mHandler.removeCallbacksAndMessages(null);
    mHandler.removeCallbacks(mCheckServiceConnectedRunnable);
    mHandler.removeCallbacks(mStartBluetoothScoRunnable);
    mStartBluetoothScoRunnable = null;
    // With the listener field null, a proxy that connects late is closed by onServiceConnected()
    // instead of being kept.
    mBluetoothServiceListener = null;
    mBluetoothHeadsetReceiver = null;
    mBluetoothTimeoutRunnable = null;
    mCheckServiceConnectedRunnable = null;
    Log.d(TAG,"stop done: BT state=" + mBluetoothState);
  }

  public void stopScoAudio() {
    Log.d(TAG,"stopScoAudio: BT state=" + mBluetoothState + ", SCO is on: " + isScoOn());
    // Only SCO_CONNECTING and SCO_CONNECTED have a link or request to end; other states return
    // unchanged.
    if (mBluetoothState != State.SCO_CONNECTING && mBluetoothState != State.SCO_CONNECTED) {
      return;
    }
    cancelTimer();
    mAudioManager.stopBluetoothSco();
    mAudioManager.setBluetoothScoOn(false);
    mBluetoothState = State.SCO_DISCONNECTING;
    // SCO_IDLE stops active-device broadcasts from restarting SCO.
    mScoStartState = ScoStartState.SCO_IDLE;
    Log.d(TAG,"stopScoAudio done: BT state=" + mBluetoothState + ", SCO is on: " + isScoOn());
  }

  /**
   * Re-reads the headset proxy and sets HEADSET_AVAILABLE or HEADSET_UNAVAILABLE, whatever the
   * previous state was.
   */
  public void updateDevice() {
    Log.d(TAG,"updateDevice");
    if (!hasPermissionBt()) {
      Log.w(TAG,"updateDevice lacks permission");
      return;
    }
   if (mBluetoothState == State.UNINITIALIZED || mBluetoothHeadset == null) {
     Log.e(TAG,"updateDevice return, mBluetoothState:"+mBluetoothState);
     return;
   }
    try {
      List<BluetoothDevice> connectedDevices = mBluetoothHeadset.getConnectedDevices();
      if (connectedDevices.isEmpty()) {
        mBluetoothDevice = null;
        mBluetoothState = State.HEADSET_UNAVAILABLE;
        mBluetoothAudioState = -1;
        Log.d(TAG,"No connected bluetooth headset");
      } else {
        // Only the first connected device is tracked, the same choice bluetoothTimeout() makes.
        mBluetoothDevice = connectedDevices.get(0);
        mBluetoothState = State.HEADSET_AVAILABLE;
        Log.d(TAG,"Connected bluetooth headset: name=" + mBluetoothDevice.getName() + ", state=" + stateToString(mBluetoothHeadset.getConnectionState(mBluetoothDevice)) + ", SCO audio=" + mBluetoothHeadset.isAudioConnected(mBluetoothDevice));
      }
      Log.d(TAG,"updateDevice done: BT state=" + mBluetoothState);
    } catch (Exception e) {
      Log.w(TAG,"updateDevice() " + e);
    }
  }
  private void cancelTimer() {
    Log.d(TAG,"cancelTimer");
    mHandler.removeCallbacks(mBluetoothTimeoutRunnable);
  }

  private void quitHandlerThread() {
    if (mHandlerThread != null) {
      mHandlerThread.quitSafely();
      mHandlerThread = null;
    }
  }

  private boolean isScoOn() {
    return mAudioManager.isBluetoothScoOn();
  }

  /**
   * One table serves adapter states 10 to 13 and profile connection states 0 to 3; headset audio
   * states logged through it also print with the adapter names.
   */
  private String stateToString(int state) {
    if (state == 12) {
      return "ON";
    }
    if (state == 13) {
      return "TURNING_OFF";
    }
    if (state == 10) {
      return "OFF";
    }
    if (state == 11) {
      return "TURNING_ON";
    }
    if (state == 2) {
      return "CONNECTED";
    }
    if (state == 1) {
      return "CONNECTING";
    }
    if (state == 3) {
      return "DISCONNECTING";
    }
    if (state == 0) {
      return "DISCONNECTED";
    }
    return "INVALID";
  }


  public AudioManager getAudioManager(Context context) {
    return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public int getAudioState() {
    return mBluetoothAudioState;
  }

  public State getState() {
    return mBluetoothState;
  }

  /**
   * The check runs against mContext for this process's pid and uid; the context argument is not
   * consulted.
   */
  public boolean hasPermission(Context context, String permission) {
    return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
        == PackageManager.PERMISSION_GRANTED;
  }

  public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    mContext.registerReceiver(receiver, filter);
  }

  public void unregisterReceiver(BroadcastReceiver receiver) {
    mContext.unregisterReceiver(receiver);
  }
}
