/*
 * Manages local video capture from camera, virtual camera, screen and file sources, fans their
 * frames out to view sinks, and routes remote consumer frames to view sinks too. createVideoSource
 * builds a capturer, VideoSource, SurfaceTextureHelper and VideoTrack for a source type and
 * attaches that type's VideoSinkProxy to the track. startVideoSource then begins capture, and
 * closeVideoSource or dispose tears the chain down. A shared camera enumerator feeds the
 * mCameraDevices list that camera selection, switching and availability callbacks read and update;
 * the constructor picks it and createVideoSource swaps it per type. Camera events and CameraUnit
 * config results arrive through handler callbacks and are forwarded to a weakly held
 * VideoEngineEvents listener.
 */
package com.oplus.ortc.engine.video;

import app.room.client.core.video.camera.CameraUnitCapturer;

import app.benchmark.RoomBenchmark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import camera.CameraUnitEnumerator;

import com.oplus.ortc.Camera1Enumerator;
import com.oplus.ortc.Camera2Enumerator;
import com.oplus.ortc.CameraEnumerator;
import com.oplus.ortc.CameraVideoCapturer;
import com.oplus.ortc.EglBase;
import com.oplus.ortc.FileVideoCapturer;
import com.oplus.ortc.Logging;
import com.oplus.ortc.PeerConnectionFactory;
import com.oplus.ortc.ScreenCapturerAndroid;
import com.oplus.ortc.SurfaceTextureHelper;
import com.oplus.ortc.VideoCapturer;
import com.oplus.ortc.VideoProcessor;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.VideoSource;
import com.oplus.ortc.VideoTrack;
import com.oplus.ortc.engine.def.CameraInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Passes itself as the events handler to the camera and virtual capturers it creates, so device,
 * error and first-frame callbacks land in the overridden methods below.
 */
@SuppressLint("NewApi")
public class VideoEngine implements CameraVideoCapturer.CameraEventsHandler{
    public static final String TAG = "VideoEngine";
    /**
     * Fixed at construction. When true, the CAMERA type uses the CameraUnit enumerator, and the
     * night video, face beauty and stabilization setters can run while the current enumerator type
     * is still CameraUnit.
     */
    public final boolean mSupportCameraUnit;
    /**
     * Inclusive bounds checked by setFaceBeautyLevel; for example 100 is accepted, and 101 is
     * rejected without touching the capturer.
     */
    public static final int FACE_BEAUTY_MAX_LEVEL = 100;
    public static final int FACE_BEAUTY_MIN_LEVEL = 0;
    /**
     * Compared with Build.VERSION.SDK_INT when a screen projection stops, to choose which listener
     * event fires.
     */
    public static final int ANDROID_VERSION_B = 36;
    /**
     * Used for SCREEN sources both as the VideoSource target rate and as the capture rate in
     * startVideoSource, overriding the frame rate in the attributes.
     */
    public final static  int   SCREEN_CAPTURE_TARGET_FPS = 30;
    public final static  int   SCREEN_CAPTURE_MIN_FPS    = 5;
    /**
     * Must be set through setPeerConnectionFactory before createVideoSource, which uses it to
     * build sources and tracks; dispose sets it back to null.
     */
    public PeerConnectionFactory mPeerConnectionFactory;
    public final EglBase                                          mEglBase;
    /**
     * Display targeted by screen capture. Applied to the screen capturer on every
     * startVideoSource, and at once by setDisplayId when a screen capturer exists.
     */
    public        int                                             mDisplayId               = 0;
    public final Context                                          mContext;
    /**
     * Facing of the camera in use, or null after the camera source is closed. It gates the
     * back-only and front-only feature setters and decides which way switchCamera goes.
     */
    public OrtcVideoSource.CameraFacing                           mUsedCameraFacing        = null;
    /**
     * Kind of enumerator last selected. The Camera1 value turns off sorting and de-duplication in
     * updateCameraDevices, and only the CameraUnit value lets the isSupport checks query the
     * enumerator.
     */
    public    OrtcVideoSource.Enumeratortype mEnumeratorType         = null;
    /**
     * Read when each ScreenCapturerAndroid is built, so setVirtualDisplayName must run before the
     * SCREEN source is created to take effect.
     */
    public    String                         mVirtualDisplayName      = null;
    /**
     * Enumerator used for device listing and capturer creation. createVideoSource replaces it with
     * the entry for the type being opened when mEnumeratorMap has one.
     */
    public    CameraEnumerator               mCamEnumerator;
    /**
     * Per-type enumerators. VIRTUAL has no entry on the Camera1 path, so a virtual source there
     * keeps whatever mCamEnumerator already is.
     */
    public    HashMap<OrtcVideoSource.Type, CameraEnumerator>  mEnumeratorMap           = new HashMap<>();
    /**
     * The capturer, source, track and texture helper maps are filled together in createVideoSource
     * and emptied together by closeVideoSource; this map also serves as the check for whether a
     * type is already created.
     */
    public    HashMap<OrtcVideoSource.Type, VideoCapturer>     mVideoCapturer           = new HashMap<>();
    public    HashMap<OrtcVideoSource.Type, VideoSource>       mVideoSources            = new HashMap<>();
    /**
     * Entries survive source close, so a processor set before opening is applied by the next
     * createVideoSource.
     */
    public    HashMap<OrtcVideoSource.Type, VideoProcessor>    mVideoProcessors         = new HashMap<>();
    public    HashMap<OrtcVideoSource.Type, VideoTrack>        mLocalVideoTracks        = new HashMap<>();
    public    HashMap<OrtcVideoSource.Type, SurfaceTextureHelper> mSurfaceTextureHelpers = new HashMap<>();
    /**
     * Reverse index from a local view sink to the source type whose proxy holds it, so a sink can
     * be removed without knowing its type.
     */
    public    HashMap<VideoSink, OrtcVideoSource.Type>         mProducerSinkMap         = new HashMap<>();
    /**
     * One proxy per source type, created in the constructor and attached to that type's track on
     * each open. View sinks can therefore be added before a source opens, and they stay registered
     * across close and reopen.
     */
    public    HashMap<OrtcVideoSource.Type, VideoSinkProxy>    mLocalSinks              = new HashMap<>();
    /**
     * Proxy per remote consumer id, created by the first addRemoteVideoSink call for that id.
     */
    public    HashMap<String, VideoSinkProxy>                  mConsumerSinkMap         = new HashMap<>();
    /**
     * Records which consumer proxy each remote view sink was last added to.
     */
    public    HashMap<VideoSink, VideoSinkProxy>               mAllConsumerSinksMap     = new HashMap<>();
    /**
     * Known cameras with id, facing and virtual flag. Outside Camera1, each update replaces this
     * field with a new id-sorted synchronized list, so references to the old list stop tracking
     * changes.
     */
    public    List<CameraInfo>                                 mCameraDevices           = new ArrayList<>();
    public static final String                                    INVALID_CAMERA_ID = "-1";
    /**
     * Receives the results of switchCamera and openCameraById and records the new facing before
     * notifying the listener.
     */
    public           CameraVideoCapturer.CameraSwitchHandler      mCamSwitchHandler  = new CameraVideoCapturer.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean b) {
            // The flag reports the front camera; for example true sets FRONT, so a following
            // switchCamera looks for a BACK camera.
            mUsedCameraFacing = b ? OrtcVideoSource.CameraFacing.FRONT : OrtcVideoSource.CameraFacing.BACK;
            Logging.d(TAG, "mCameraFacing:" + mUsedCameraFacing);
            final VideoEngineEvents events = mEvents.get();
            if (events != null) {
                events.onCameraSwitchDone(true);
            }
        }

        @Override
        public void onCameraSwitchError(String errorMessage) {
            Logging.e(TAG, "onCameraSwitchError: " + errorMessage);
            final VideoEngineEvents events = mEvents.get();
            if (events != null) {
                events.onCameraSwitchDone(false);
            }
        }
    };
    /**
     * Receives the asynchronous outcome of the night video and stabilization requests and reports
     * it to the listener using the config's string form.
     */
    public           CameraUnitCapturer.CameraUnitChangeHandler   mCamChangeHandler  = new CameraUnitCapturer.CameraUnitChangeHandler() {
        @Override
        public void onCameraUnitChangeDone(CameraUnitCapturer.CameraUnitConfig enableName) {
            Logging.i(TAG, "onCameraUnitChangeDone: " + enableName.toString());
            final VideoEngineEvents events = mEvents.get();
            if (events != null) {
                events.onCameraConfigChangeDone(enableName.toString(), true);
            }
        }

        @Override
        public void onCameraUnitChangeError(CameraUnitCapturer.CameraUnitConfig enableName, String errorMessage) {
            Logging.e(TAG, "onCameraUnitChangeError: " + errorMessage);
            final VideoEngineEvents events = mEvents.get();
            if (events != null) {
                events.onCameraConfigChangeDone(enableName.toString(), false);
            }
        }


    };
    /**
     * Held weakly so the engine does not keep the listener alive; each callback re-reads it and
     * drops the event if the listener has been collected.
     */
    public final WeakReference<VideoEngineEvents>                mEvents;
    /**
     * Notifications raised by the camera, screen capture and config callbacks, all delivered
     * through mEvents.
     */
    public interface VideoEngineEvents {
        void onCameraAvailable(@NotNull String availableCameraId);
        void onCameraUnavailable(@NotNull String unavailableCameraId);
        void onCameraDisconnected();
        void onFirstFrameAvailable();
        void onCameraError(String errorDescription);

        void onCameraSwitchDone(boolean isFrontCamera);
        void onCameraConfigChangeDone(String configName, boolean isOpen);

        void onScreenCaptureStopped(String code, String msg);

        void onSystemShareScreenStopped();
    }


    public void setPeerConnectionFactory(@NotNull PeerConnectionFactory peerConnectionFactory) {
        mPeerConnectionFactory = peerConnectionFactory;
    }

    /**
     * Picks the camera enumerator in priority order: CameraUnit when supported, else Camera2 when
     * the device supports it, else Camera1. It then fills mCameraDevices from that enumerator.
     * With CameraUnit, VIRTUAL gets its own Camera2 enumerator; with Camera2, both types share
     * one. The four local proxies are created last.
     */
    public VideoEngine(Context context, EglBase eglBase, VideoEngineEvents events, boolean isSupportCameraUnit) {
        mContext = context;
        mEglBase = eglBase;
        mEvents = new WeakReference<>(events);
        mSupportCameraUnit = isSupportCameraUnit;
        Logging.i(TAG, " is support cameraunit: " + isSupportCameraUnit);
        if (isSupportCameraUnit) {
            CameraUnitEnumerator enumerator = new CameraUnitEnumerator(context);
            mEnumeratorMap.put(OrtcVideoSource.Type.CAMERA, enumerator);
            mCamEnumerator = enumerator;
            mEnumeratorType = OrtcVideoSource.Enumeratortype.CameraUnit;
            /* virtual cameras are enumerated through a camera2 enumerator */
            Camera2Enumerator camera2Enumerator = new Camera2Enumerator(context);
            mEnumeratorMap.put(OrtcVideoSource.Type.VIRTUAL, camera2Enumerator);
        } else if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator enumerator = new Camera2Enumerator(context);
            mEnumeratorMap.put(OrtcVideoSource.Type.CAMERA, enumerator);
            mEnumeratorMap.put(OrtcVideoSource.Type.VIRTUAL, enumerator);
            mCamEnumerator = enumerator;
            mEnumeratorType = OrtcVideoSource.Enumeratortype.Camera2;
        } else {
            Camera1Enumerator enumerator = new Camera1Enumerator(false);
            mEnumeratorMap.put(OrtcVideoSource.Type.CAMERA, enumerator);
            mCamEnumerator = enumerator;
            mEnumeratorType = OrtcVideoSource.Enumeratortype.Camera1;
        }

        // mEnumeratorType is already set at this point, and it decides whether updateCameraDevices
        // sorts and de-duplicates.
        final String[] deviceNames = mCamEnumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            updateCameraDevices(deviceName);
        }

        mLocalSinks.put(OrtcVideoSource.Type.CAMERA, new VideoSinkProxy());
        mLocalSinks.put(OrtcVideoSource.Type.SCREEN, new VideoSinkProxy());
        mLocalSinks.put(OrtcVideoSource.Type.FILE, new VideoSinkProxy());
        mLocalSinks.put(OrtcVideoSource.Type.VIRTUAL, new VideoSinkProxy());
    }

    /**
     * Moves a view sink to the local proxy of the given type. The sink is first detached from any
     * remote consumer and from every other local proxy, so it receives frames from one source.
     * Expects a type with a proxy in mLocalSinks; returns 0 on success.
     */
    public int addLocalVideoSink(OrtcVideoSource.Type type, @NotNull VideoSink videoSink) {
        removeRemoteVideoSink(videoSink);
        //remove from other if exist
        for (VideoSinkProxy sink : mLocalSinks.values()) {
            sink.removeTarget(videoSink);
        }

        mLocalSinks.get(type).addTarget(videoSink);
        mProducerSinkMap.put(videoSink, type);

        return 0;
    }

    /**
     * Attaches a view sink to the proxy for a consumer id, after detaching it from any local proxy
     * and from the consumer proxy it was last added to. Returns the proxy only when this call
     * created it for a new id; a null result means the id already had one. The benchmark is set on
     * the proxy on every call.
     */
    public VideoSink addRemoteVideoSink(String consumerId, @NotNull VideoSink videoSink, RoomBenchmark roomBenchmark) {
        removeLocalVideoSink(videoSink);
        boolean first = !mConsumerSinkMap.containsKey(consumerId);
        //clear from old
        if (mAllConsumerSinksMap.containsKey(videoSink)) {
            mAllConsumerSinksMap.get(videoSink).removeTarget(videoSink);
        }

        if (first) {
            mConsumerSinkMap.put(consumerId, new VideoSinkProxy());
        }
        VideoSinkProxy sink = mConsumerSinkMap.get(consumerId);
        sink.addTarget(videoSink);

        //setBenchMark
        sink.setBenchMark(roomBenchmark, consumerId);

        mAllConsumerSinksMap.put(videoSink, sink);

        return first ? sink : null;
    }

    /**
     * Forwards only width and height to the open capturer, with 0 as the frame rate argument;
     * returns -1 when the type has no capturer.
     */
    public int changeCaptureFormat(OrtcVideoSource.Type type, OrtcVideoSource.Attributes attributes) {
        VideoCapturer videoCapturer = mVideoCapturer.get(type);
        if (videoCapturer == null) {
            Logging.e(TAG, "changeCaptureFormat fail");
            return -1;
        }
        Logging.i(TAG, "changeCaptureFormat Width=" + attributes.mWidth +  ", Height=" + attributes.mHeight);
        videoCapturer.changeCaptureFormat(attributes.mWidth, attributes.mHeight, 0);
        return 0;
    }

    /**
     * Clears targets only when mProducerSinkMap still maps some sink to the type. The map entries
     * are left in place, so removeLocalVideoSink on a cleared sink still finds its type.
     */
    public int clearLocalVideoSink(OrtcVideoSource.Type type) {
        if (mProducerSinkMap.containsValue(type)) {
            VideoSinkProxy sink = mLocalSinks.get(type);
            sink.clearTargets();
        }

        return 0;
    }

    public void clearRemoteVideoSink(String consumerId) {
        VideoSinkProxy sink = mConsumerSinkMap.get(consumerId);
        if (sink != null) {
            sink.clearTargets();
        }
    }

    /**
     * Tears one source down: detach the local proxy from the track, dispose the track, stop and
     * dispose the capturer, dispose the source and texture helper, then drop all four map entries.
     * The local proxy and any stored processor stay registered for a later createVideoSource.
     */
    public void closeVideoSource(OrtcVideoSource.Type type) {
        if (!mVideoSources.containsKey(type)){
            Logging.e(TAG, type + " close fail, not open");
            return;
        }
        Logging.d(TAG, "closeVideoSource:"+type );

        if (OrtcVideoSource.Type.CAMERA.equals(type)) {
            // Clearing the facing makes the facing-gated setters refuse until a camera opens
            // again.
            mUsedCameraFacing = null;
        } else if (OrtcVideoSource.Type.SCREEN.equals(type)) {
            mVideoCapturer.get(type).pauseCapture(true);
        }

        mLocalVideoTracks.get(type).removeSink(mLocalSinks.get(type));
        mLocalVideoTracks.get(type).dispose();
        try {
            // An interrupted stop is only logged, and teardown continues, so the capturer is still
            // disposed.
            mVideoCapturer.get(type).stopCapture();
        } catch (InterruptedException e) {
            Logging.e(TAG, "closeVideoSource stopCapture encounter exception:"+e);
        }
        mVideoCapturer.get(type).dispose();
        mVideoSources.get(type).dispose();
        mSurfaceTextureHelpers.get(type).dispose();

        mLocalVideoTracks.remove(type);
        mVideoSources.remove(type);
        mVideoCapturer.remove(type);
        mSurfaceTextureHelpers.remove(type);


        // Re-reading the enumerator appends its devices again; updateCameraDevices drops ids
        // already listed unless the enumerator type is Camera1.
        if (OrtcVideoSource.Type.CAMERA.equals(type) || OrtcVideoSource.Type.VIRTUAL.equals(type)) {
            //update camera info only for camera types
            final String[] deviceNames = mCamEnumerator.getDeviceNames();
            for (String deviceName : deviceNames) {
                updateCameraDevices(deviceName);
            }
        }
    }

    /**
     * Requires at least one known camera: the preferred id for the requested facing is looked up
     * first, and an empty list yields null. An explicit mCameraId takes precedence, and its facing
     * is copied from mCameraDevices; an id not in the list leaves the previous facing. Otherwise
     * the preferred id is opened and the requested facing is recorded as-is, even when the
     * fallback chose a camera of another facing.
     */
    @Nullable
    private VideoCapturer createCameraCapturer(Context context, OrtcVideoSource.Attributes attributes) {
        String cameraId = getPreferredCamName(attributes.mCameraFacing);
        VideoCapturer videoCapturer = null;
        if (TextUtils.isEmpty(cameraId)) {
            Logging.e(TAG, "create camera capturer fail with no device match");
            return videoCapturer;
        }

        if (!TextUtils.isEmpty(attributes.mCameraId)) {
            for (CameraInfo camera : mCameraDevices) {
                if (camera.mCameraId.equals(attributes.mCameraId)) {
                    mUsedCameraFacing = camera.mCameraFacing;
                }
            }
            videoCapturer = mCamEnumerator.createCapturer(attributes.mCameraId, this);
        } else {
            mUsedCameraFacing = attributes.mCameraFacing;
            videoCapturer = mCamEnumerator.createCapturer(cameraId, this);
        }
        return videoCapturer;
    }

    /**
     * Dispatches on the source type; any other value yields null, which createVideoSource treats
     * as a failed open.
     */
    private VideoCapturer createCapturer(OrtcVideoSource.Type type, OrtcVideoSource.Attributes attributes) {
        switch (type) {
            case CAMERA:
                return createCameraCapturer(mContext, attributes);
            case SCREEN:
                return createScreenCapturer(attributes);
            case FILE:
                return createFileCapturer(attributes);
            case VIRTUAL:
                return createVirtualCapturer(attributes);
            default:
                return null;
        }
    }

    /**
     * Returns null when the file cannot be opened; the IOException is only printed.
     */
    @Nullable
    private VideoCapturer createFileCapturer(OrtcVideoSource.Attributes attributes) {
        VideoCapturer videoCapturer = null;
        try {
            videoCapturer = new FileVideoCapturer(attributes.mFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoCapturer;
    }

    /**
     * Builds a projection-based capturer from the stored virtual display name and the permission
     * intent in the attributes. When the projection stops, the listener gets
     * onSystemShareScreenStopped on SDK level ANDROID_VERSION_B or later. On older levels it gets
     * onScreenCaptureStopped with a fixed code and message.
     */
    @Nullable
    private VideoCapturer createScreenCapturer(OrtcVideoSource.Attributes attributes) {
        Logging.i(TAG, "createScreenCapturer");
        ScreenCapturerAndroid screenCapturer = new ScreenCapturerAndroid(mVirtualDisplayName,
                attributes.mMediaProjectionIntent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                Logging.w(TAG, "User revoked permission to capture the screen");
                final VideoEngineEvents events = mEvents.get();
                if (events != null) {
                    if (Build.VERSION.SDK_INT >= ANDROID_VERSION_B) { // Android B or later
                        Logging.d(TAG,"system stop the screen capture");
                        events.onSystemShareScreenStopped();
                    } else {
                        events.onScreenCaptureStopped("69006",
                                "the screen capture session is no longer valid");
                    }
                }
            }
        }
        );
        //set min fps=5
        screenCapturer.setMinFps(SCREEN_CAPTURE_MIN_FPS);
        return screenCapturer;
    }

    /**
     * Chooses among the mCameraDevices entries flagged virtual and returns null when there are
     * none. Without an explicit id, the first virtual entry is used and mirroring on the VIRTUAL
     * proxy is turned off. The facing of the matching entry becomes mUsedCameraFacing; an id not
     * in the list leaves the facing unchanged but is still passed to the enumerator.
     */
    @Nullable
    private VideoCapturer createVirtualCapturer(OrtcVideoSource.Attributes attributes){
        List<CameraInfo> virtualCameras = mCameraDevices.stream().filter(info -> info.mIsVirtualCamera).collect(Collectors.toList());
        if (virtualCameras.size() == 0) {
            Logging.e(TAG, "no virtual camera found, capture create failed");
            return null;
        }
        String cameraId = attributes.mCameraId;
        if (TextUtils.isEmpty(cameraId)) {
            //if no cameraid present, choose one virtual cam as default
            cameraId = virtualCameras.get(0).mCameraId;
            setMirror(OrtcVideoSource.Type.VIRTUAL, false);
        }
        for (CameraInfo info : virtualCameras) {
            if (cameraId.equals(info.mCameraId)) {
                mUsedCameraFacing = info.mCameraFacing;
            }
        }
        return mCamEnumerator.createCapturer(cameraId, this);
    }

    /**
     * Opens a source type once; a second call for an open type only logs. The capturer is
     * initialized with the texture helper and the source's observer before the track is made. The
     * maps are filled only after the chain is built, so a failed capturer leaves no map entry,
     * though the enumerator and enumerator type have already switched. Nothing captures until
     * startVideoSource.
     */
    public void createVideoSource(OrtcVideoSource.Type type, OrtcVideoSource.Attributes attributes) {
        if (mVideoCapturer.containsKey(type)){
            Logging.e(TAG, type + " source already created" );
            return;
        }
        Logging.d(TAG, "createVideoSource:"+type );

        // This replaces the shared enumerator with the one registered for this type, if any. Later calls
        // that enumerate or create cameras use it until another source is created.
        mCamEnumerator = mEnumeratorMap.getOrDefault(type, mCamEnumerator);

        // VIRTUAL is always marked Camera2; other types get the same choice the constructor makes.
        if (type.equals(OrtcVideoSource.Type.VIRTUAL)) {
            mEnumeratorType = OrtcVideoSource.Enumeratortype.Camera2;
        }  else if (mSupportCameraUnit) {
            mEnumeratorType = OrtcVideoSource.Enumeratortype.CameraUnit;
        }else {
            if (Camera2Enumerator.isSupported(mContext))
                mEnumeratorType = OrtcVideoSource.Enumeratortype.Camera2;
            else
                mEnumeratorType = OrtcVideoSource.Enumeratortype.Camera1;
        }

        VideoCapturer videoCapturer = createCapturer(type, attributes);
        if (null == videoCapturer) {
            Logging.e(TAG, "createVideoSource failed, no " + type  + "capturer" );
            return;
        }

        final String surfaceTextureHelperThreadName = type + "CapturerThread";

        VideoSource videoSource = mPeerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
        if (OrtcVideoSource.Type.SCREEN == type) {
            videoSource.setVideoFrameRate(SCREEN_CAPTURE_TARGET_FPS);
            videoSource.enableCompensation(videoCapturer.isScreencast());
        }
        SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create(surfaceTextureHelperThreadName, mEglBase.getEglBaseContext());
        videoCapturer.initialize(surfaceTextureHelper, mContext, videoSource.getCapturerObserver());
        VideoTrack localVideoTrack = mPeerConnectionFactory.createVideoTrack(type.toString(), videoSource);
        localVideoTrack.setEnabled(true);
        VideoProcessor videoProcessor = mVideoProcessors.get(type);
        if (null != videoProcessor) {
            //set processor
            videoSource.setVideoProcessor(videoProcessor);
        }
        if (OrtcVideoSource.Type.SCREEN == type) {
            // Screen frames start with the default display's current rotation. getRotation returns
            // a quarter-turn index from 0 to 3, so for example 1 becomes 90 degrees;
            // setVideoSourceRotation can change it later.
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            if(surfaceTextureHelper != null){
                surfaceTextureHelper.setFrameRotation(rotation*90);
            }
        }

        // Stored only after the whole chain is built, so an entry here means the source is fully
        // created.
        mVideoCapturer.put(type, videoCapturer);
        mVideoSources.put(type, videoSource);
        mLocalVideoTracks.put(type, localVideoTrack);
        mSurfaceTextureHelpers.put(type, surfaceTextureHelper);

        // Frames reach view sinks through the per-type proxy, so sinks added earlier with
        // addLocalVideoSink receive frames once capture starts.
        localVideoTrack.addSink(mLocalSinks.get(type));
    }

    /**
     * Tears down every open source in the same steps as closeVideoSource, then clears all maps,
     * processors and the device list and drops the factory. Unlike closeVideoSource, it also
     * removes the local proxies themselves, so later calls that look up a local proxy find none.
     */
    public void dispose() {
        for (OrtcVideoSource.Type type : mLocalVideoTracks.keySet()) {
            VideoTrack videoTrack = mLocalVideoTracks.get(type);
            videoTrack.removeSink(mLocalSinks.get(type));
            videoTrack.dispose();

            mLocalSinks.get(type).clearTargets();
            try {
                mVideoCapturer.get(type).stopCapture();
            } catch (InterruptedException e) {
                Logging.e(TAG, "dispose() stopCapture encounter exception:"+e);
            }
            mVideoCapturer.get(type).dispose();
            mVideoSources.get(type).dispose();
            mSurfaceTextureHelpers.get(type).dispose();
        }
        mVideoCapturer.clear();
        mVideoSources.clear();
        mLocalVideoTracks.clear();
        mSurfaceTextureHelpers.clear();
        mVideoProcessors.clear();
        mProducerSinkMap.clear();
        mLocalSinks.clear();
        // Remote proxies lose their targets before the maps are cleared; a proxy holding several
        // sinks is visited once per sink.
        for (VideoSinkProxy sink : mAllConsumerSinksMap.values()) {
            sink.clearTargets();
        }
        mConsumerSinkMap.clear();
        mAllConsumerSinksMap.clear();
        mCameraDevices.clear();
        mPeerConnectionFactory = null;
        mCamSwitchHandler = null;
    }

    public VideoTrack getLocalVideoTrack(OrtcVideoSource.Type type) {
        return mLocalVideoTracks.get(type);
    }

    /**
     * Rebuilds the list from the current enumerator, which after createVideoSource may be the one
     * registered for the last opened type. Returns a copy, so callers cannot add to or remove from
     * the engine's list.
     */
    public List<CameraInfo> getCameraDevices() {
        mCameraDevices.clear();
        final String[] deviceNames = mCamEnumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            updateCameraDevices(deviceName);
        }
        return new ArrayList<>(mCameraDevices);
    }

    public OrtcVideoSource.CameraFacing getUsedCamFacing() {
        return mUsedCameraFacing;
    }

    public VideoSource getVideoSource(OrtcVideoSource.Type type) {
        return mVideoSources.get(type);
    }

    /**
     * False when no camera track exists; otherwise it reflects the last setVideoEnabled call on
     * the camera track.
     */
    public boolean isCamEnabled() {
        return mLocalVideoTracks.containsKey(OrtcVideoSource.Type.CAMERA) ? mLocalVideoTracks.get(OrtcVideoSource.Type.CAMERA).enabled() : false;
    }

    /**
     * True only when CameraUnit is supported and the current enumerator type is still CameraUnit,
     * in which case the enumerator is asked. Opening a VIRTUAL source switches the type to
     * Camera2, which makes this return false.
     */
    public boolean isSupportAiNightVideo() {
        // not support AiNightVideo for Camera1 and Camera2
        if (mSupportCameraUnit) {
            if (mEnumeratorType == OrtcVideoSource.Enumeratortype.CameraUnit)
                return ((CameraUnitEnumerator)mCamEnumerator).isAiNightVideoSupported();
            else {
                Logging.e(TAG, "Not support AiNightVideo due to not Support Cameraunit");
                return false;
            }
        } else {
            Logging.e(TAG, "Not support AiNightVideo due to not Support Cameraunit");
            return false;
        }
    }

    /**
     * Same gate as isSupportAiNightVideo, asking the enumerator about face beauty instead.
     */
    public boolean isSupportFaceBeauty() {
        // not support faceBeauty for Camera1 and Camera2
        if (mSupportCameraUnit) {
            if (mEnumeratorType == OrtcVideoSource.Enumeratortype.CameraUnit)
                return ((CameraUnitEnumerator)mCamEnumerator).isFaceBeautySupported();
            else {
                Logging.w(TAG, "Not support FaceBeauty due to not Support Cameraunit");
                return false;
            }
        } else {
            Logging.w(TAG, "Not support FaceBeauty due to not Support Cameraunit");
            return false;
        }
    }

    /**
     * Same gate as isSupportAiNightVideo, asking the enumerator about stabilization instead.
     */
    public boolean isSupportStabilization() {
        // not support Stabilization for Camera1 and Camera2
        if (mSupportCameraUnit) {
            if (mEnumeratorType == OrtcVideoSource.Enumeratortype.CameraUnit)
                return ((CameraUnitEnumerator)mCamEnumerator).isStabilizationSupported();
            else {
                Logging.e(TAG, "Not support Stabilization due to not Support Cameraunit");
                return false;
            }
        } else {
            Logging.e(TAG, "Not support Stabilization due to not Support Cameraunit");
            return false;
        }
    }

    /**
     * Adds a newly reported camera only if its id is not already listed, then notifies the
     * listener; a repeat report for a listed id is neither added nor forwarded.
     */
    @Override
    public void onCameraAvailable(@NotNull String cameraId) {
        final boolean isContained = mCameraDevices.stream().anyMatch(c -> c.mCameraId.equals(cameraId));
        if (isContained) {
            Logging.i(TAG,"camera" + cameraId + " is in the list");
            return;
        }

        Logging.i(TAG,"onCameraAvailable, camera ID is " + cameraId);
        updateCameraDevices(cameraId);

        final VideoEngineEvents events = mEvents.get();
        if (events != null) {
            events.onCameraAvailable(cameraId);
        }
    }

    @Override
    public void onCameraDisconnected(){
        Logging.i(TAG,"onCameraDisconnected");
        final VideoEngineEvents events = mEvents.get();
        if (events != null) {
            events.onCameraDisconnected();
        }
    }

    @Override
    public void onCameraClosed(){
        Logging.i(TAG,"onCameraClosed");
    }

    @Override
    public void onCameraError(String errorDescription){
        Logging.e(TAG, "onCameraError: " + errorDescription);
        final VideoEngineEvents events = mEvents.get();
        if (events != null) {
            events.onCameraError(errorDescription);
        }
    }

    @Override
    public void onFirstFrameAvailable(){
        Logging.i(TAG,"onFirstFrameAvailable");
        final VideoEngineEvents events = mEvents.get();
        if (events != null) {
            events.onFirstFrameAvailable();
        }
    }

    /**
     * Only logged; the listener is not notified.
     */
    @Override
    public void onCameraFreezed(String errorDescription){
        Logging.i(TAG,"onCameraFreezed");
    }

    @Override
    public void onCameraOpening(String errorDescription){
        Logging.i(TAG,"onCameraOpening");
    }

    /**
     * Removes every entry with the id, and forwards the event even when the id was not listed.
     */
    @Override
    public void onCameraUnavailable(@NotNull String cameraId) {
        Logging.i(TAG,"onCameraUnavailable, camera ID is " + cameraId);
        mCameraDevices.removeIf(c -> c.mCameraId.equals(cameraId));
        final VideoEngineEvents events = mEvents.get();
        if (events != null) {
            events.onCameraUnavailable(cameraId);
        }
    }

    /**
     * Switches the running CAMERA capturer to the given id, or the VIRTUAL one when no CAMERA
     * capturer exists; the outcome arrives through mCamSwitchHandler. With neither open, the call
     * only logs. The capturer is cast to CameraVideoCapturer.
     */
    public void openCameraById(String cameraId) {

        if (!mVideoCapturer.containsKey(OrtcVideoSource.Type.CAMERA) && !mVideoCapturer.containsKey(OrtcVideoSource.Type.VIRTUAL)) {
            Logging.e(TAG,"camera not open, can not switch");
            return;
        }
        CameraVideoCapturer videoCapturer = (CameraVideoCapturer) mVideoCapturer.get(OrtcVideoSource.Type.CAMERA);
        if (videoCapturer == null) {
            videoCapturer = (CameraVideoCapturer) mVideoCapturer.get(OrtcVideoSource.Type.VIRTUAL);
        }
        videoCapturer.switchCamera(mCamSwitchHandler, cameraId);
    }

    /**
     * Detaches a local view sink and forgets its type; unknown sinks are ignored, and 0 is
     * returned either way.
     */
    public int removeLocalVideoSink(@NotNull VideoSink videoSink) {
        if (mProducerSinkMap.containsKey(videoSink)) {
            OrtcVideoSource.Type type = mProducerSinkMap.get(videoSink);

            mProducerSinkMap.remove(videoSink);
            VideoSinkProxy sink = mLocalSinks.get(type);
            sink.removeTarget(videoSink);
        }
        return 0;
    }

    /**
     * A sink not in mAllConsumerSinksMap is only logged. Otherwise every consumer proxy is asked
     * to drop it, not just the one recorded for it.
     */
    public void removeRemoteVideoSink(@NotNull VideoSink videoSink) {
        if (!mAllConsumerSinksMap.containsKey(videoSink)) {
            Logging.w(TAG, "remove a unknown remote VideoSink:" + videoSink.hashCode());
            return;
        }

        for (String consumerId : mConsumerSinkMap.keySet()) {
            mConsumerSinkMap.get(consumerId).removeTarget(videoSink);
        }

        mAllConsumerSinksMap.remove(videoSink);
    }

    /**
     * Sends a request only when the feature is supported, a BACK camera is in use, the CameraUnit
     * capturer is IDLE, and the setting would actually change. True means the request was sent,
     * not that it succeeded; the result arrives later through mCamChangeHandler as
     * onCameraConfigChangeDone. For example, enabling while already on returns false with no call.
     */
    public boolean setCameraAiNightVideo(boolean enable) {
        boolean operateOrNot = false;

        if (isSupportAiNightVideo() && OrtcVideoSource.CameraFacing.BACK == mUsedCameraFacing) {
            CameraUnitCapturer videoCapturer = (CameraUnitCapturer) mVideoCapturer.get(OrtcVideoSource.Type.CAMERA);
            
            if (videoCapturer.getCameraUnitState() != CameraUnitCapturer.CameraUnitState.IDLE) {
                operateOrNot = false;
                Logging.e(TAG,"Camera Config Change already in progress, Please do not operate too frequently");
                return operateOrNot;
            }

            // The settings' isEnabled value is taken as the current night video state.
            boolean isAiNightVideoOn = videoCapturer.getCameraUnitSettings().isEnabled();
            if (enable == isAiNightVideoOn) {
                Logging.e(TAG, "AiNightVideo already been " + (enable ? " ON" : "OFF") + ", No Need to Set Again");
                operateOrNot = false;
                return operateOrNot;
            }
            // Operating
            videoCapturer.setAiNightVideo(mCamChangeHandler, enable);
            operateOrNot = true;
        } else {
            Logging.w(TAG, "Not Support Camera AiNightVideo");
            operateOrNot = false;
        }
        return operateOrNot;
    }

    /**
     * Same gating as setCameraAiNightVideo. The current state counts as on only when the settings'
     * stabilization string equals video_stabilization; any other value reads as off.
     */
    public boolean setCameraStabilization(boolean enable) {
        boolean operateOrNot = false;

        if (isSupportStabilization() && OrtcVideoSource.CameraFacing.BACK == mUsedCameraFacing) {
            CameraUnitCapturer videoCapturer = (CameraUnitCapturer) mVideoCapturer.get(OrtcVideoSource.Type.CAMERA);

            if (videoCapturer.getCameraUnitState() != CameraUnitCapturer.CameraUnitState.IDLE) {
                Logging.e(TAG,"Camera Config Change already in progress, Please do not operate too frequently");
                return false;
            }

            boolean isStabilizationOn = videoCapturer.getCameraUnitSettings().getStabilization().equals("video_stabilization");
            if (enable == isStabilizationOn) {
                Logging.e(TAG, "Stabilization already been " + (enable ? " ON" : "OFF") + ", No Need to Set Again");
                return false;
            }

            videoCapturer.setStabilization(mCamChangeHandler, enable);
            operateOrNot = true;
        } else {
            Logging.w(TAG, "Not Support Camera Stabilization");
        }
        return operateOrNot;
    }

    public void setDisplayId(int displayId) {
        Logging.d(TAG, "setDisplayId, displayId: " + displayId);
        mDisplayId = displayId;
        // A screen capture already running moves to the display now; a later start takes it too.
        VideoCapturer screenCapturer = mVideoCapturer.get(OrtcVideoSource.Type.SCREEN);
        if (screenCapturer != null) {
            screenCapturer.setDisplayId(displayId);
        }
    }

    /**
     * Applies a level in 0 to 100 inclusive to the CameraUnit capturer, only when face beauty is
     * supported and the FRONT camera is in use. Returns true once the level is handed over. Unlike
     * the night video and stabilization setters, there is no IDLE check and no change callback.
     */
    public boolean setFaceBeautyLevel(int level) {
        boolean isLevelChanged = false;

        if (isSupportFaceBeauty() && OrtcVideoSource.CameraFacing.FRONT == mUsedCameraFacing) {
            if (level < FACE_BEAUTY_MIN_LEVEL || level > FACE_BEAUTY_MAX_LEVEL) {
                Logging.e(TAG, "FaceBeauty Level range should be [" + FACE_BEAUTY_MIN_LEVEL + "," + FACE_BEAUTY_MAX_LEVEL + "], Invalid level value: " + level);
                isLevelChanged = false;
                return isLevelChanged;
            }

            // Operating
            CameraUnitCapturer videoCapturer = (CameraUnitCapturer)mVideoCapturer.get(OrtcVideoSource.Type.CAMERA);
            videoCapturer.setFaceBeautyLevel(level);
            isLevelChanged = true;
        } else {
            Logging.w(TAG, "Not Support Camera FaceBeauty or not FRONT Camera");
        }
        return isLevelChanged;
    }

    /**
     * Mirroring is held by the per-type proxy, so it persists across closing and reopening the
     * source.
     */
    public void setMirror(OrtcVideoSource.Type type, boolean mirror) {
        mLocalSinks.get(type).setMirror(mirror);
    }

    public void setVideoEnabled(OrtcVideoSource.Type type, boolean enable) {
        VideoTrack videoTrack = mLocalVideoTracks.get(type);
        if (videoTrack != null) {
            videoTrack.setEnabled(enable);
        }
    }

    /**
     * The processor is stored before the open check, so setting it while the type is closed still
     * takes effect at the next createVideoSource. Passing null stores null and, on an open source,
     * also hands null to the source.
     */
    public void setVideoProcessor(OrtcVideoSource.Type type, @Nullable VideoProcessor videoProcessor) {
        mVideoProcessors.put(type, videoProcessor);
        if (!mVideoSources.containsKey(type)) {
            Logging.e(TAG, "setVideoProcessor fail, " + type+ " not open");
            return;
        }
        Logging.i(TAG, "setVideoProcessor type:" + type + ", processor:" + videoProcessor);
        mVideoSources.get(type).setVideoProcessor(videoProcessor);
    }

    /**
     * Sets the frame rotation on the type's texture helper and returns -1 when the type is not
     * open. For screen sources it replaces the rotation set at creation.
     */
    public int setVideoSourceRotation(OrtcVideoSource.Type type,int rotationDegree) {
        SurfaceTextureHelper helper = mSurfaceTextureHelpers.get(type);
        if (helper == null) {
            Logging.e(TAG, "setVideoSourceRotation fail, type=" + type);
            return -1;
        }
        helper.setFrameRotation(rotationDegree);
        return 0;
    }

    /**
     * Does nothing when the type has not been created. Screen capture first takes mDisplayId and
     * always runs at SCREEN_CAPTURE_TARGET_FPS; other types use the frame rate in the attributes.
     */
    public void startVideoSource(OrtcVideoSource.Type type, @NotNull OrtcVideoSource.Attributes attributes) {
        VideoCapturer videoCapturer = mVideoCapturer.get(type);
        if (videoCapturer != null) {
            if (OrtcVideoSource.Type.SCREEN == type) {
                videoCapturer.setDisplayId(mDisplayId);
                videoCapturer.startCapture(attributes.mWidth, attributes.mHeight, SCREEN_CAPTURE_TARGET_FPS);
            } else {
                videoCapturer.startCapture(attributes.mWidth, attributes.mHeight, attributes.mFrameRate);
            }
        }
    }

    /**
     * Asks for the opposite facing: from FRONT it asks for BACK, and from any other state,
     * including null, it asks for FRONT. When no camera of that facing exists, getPreferredCamName
     * falls back to the first listed device, which may be the one already open.
     */
    public void switchCamera() {
        String cameraName =  getPreferredCamName(OrtcVideoSource.CameraFacing.FRONT != mUsedCameraFacing);

        openCameraById(cameraName);
    }

    public void setVirtualDisplayName(String virtualDisplayName) {
        mVirtualDisplayName = virtualDisplayName;
    }

    /**
     * Appends one entry classified by the current enumerator: front is checked before back, and
     * anything else is marked EXTERNAL. Outside Camera1, the list is then rebuilt through a
     * TreeSet keyed on id. Entries come out sorted by string order, and a repeated id keeps its
     * earlier entry. For example, ids 2, 10, 2 end as 10, 2.
     */
    private void updateCameraDevices(String cameraId) {
        if (mCamEnumerator.isFrontFacing(cameraId)) {
            mCameraDevices.add(new CameraInfo(cameraId, mCamEnumerator.isVirtualCamera(cameraId), OrtcVideoSource.CameraFacing.FRONT));
        } else if (mCamEnumerator.isBackFacing(cameraId)) {
            mCameraDevices.add(new CameraInfo(cameraId, mCamEnumerator.isVirtualCamera(cameraId), OrtcVideoSource.CameraFacing.BACK));
        } else {
            mCameraDevices.add(new CameraInfo(cameraId, mCamEnumerator.isVirtualCamera(cameraId), OrtcVideoSource.CameraFacing.EXTERNAL));
        }

            if (mEnumeratorType != OrtcVideoSource.Enumeratortype.Camera1) {
                //sort by camera id and drop entries with a duplicate id
                Set<CameraInfo> sortedCamInfo = new TreeSet<>(Comparator.comparing(o -> o.mCameraId));
                sortedCamInfo.addAll(mCameraDevices);
                List<CameraInfo> cameraInfoList = new ArrayList<>(sortedCamInfo);

                mCameraDevices = Collections.synchronizedList(cameraInfoList);
            }



    }

    /**
     * Maps true to FRONT and false to BACK.
     */
    private String getPreferredCamName(boolean facing) {
        if (facing) {
            return getPreferredCamName(OrtcVideoSource.CameraFacing.FRONT);
        } else {
            return getPreferredCamName(OrtcVideoSource.CameraFacing.BACK);
        }
    }

    /**
     * Returns the first listed camera with the requested facing, otherwise the first listed camera
     * of any facing, or null when the list is empty. For example, with entries 0 BACK and 1 FRONT,
     * asking for EXTERNAL returns 0.
     */
    private String getPreferredCamName(OrtcVideoSource.CameraFacing cameraFacing) {
        if (mCameraDevices.size() == 0) {
            Logging.e(TAG, "no camera devices");
            return null;
        }

        for (CameraInfo camera : mCameraDevices) {
            if (camera.mCameraFacing == cameraFacing) {
                return camera.mCameraId;
            }
        }

        CameraInfo camera = mCameraDevices.iterator().next();
        Logging.w(TAG, "no " + cameraFacing + " camera device, choose camera:" + camera.mCameraId + ", facing:" + camera.mCameraFacing);
        return camera.mCameraId;
    }

    /**
     * Writes one debug log line per known camera, giving its id and facing.
     */
    private void dumpCameraDevices() {
        StringBuilder dstr = new StringBuilder(128);
        dstr.append("camera devices:\n");
        for (CameraInfo camera : mCameraDevices) {
            dstr.append("deviceName:").append(camera.mCameraId).append(", facing:").append(camera.mCameraFacing).append("\n");
        }

        Logging.d(TAG, dstr.toString());
    }

    public final static int ROTATION_90 = 90;
}
