/*
 * Runs a real-time call engine. It builds the peer connection, video, audio, signalling and stats
 * components, then serves public API calls and room, transport and device events. Most public
 * methods hand their work to one operation executor, where a matching *Internal method does it, so
 * the consumer maps, the room storage cache and the room state are mostly changed on that thread;
 * synchronous calls get their result back through runInOperationThreadWithResult with a fallback
 * value. Listener notifications then go to a separate callback HandlerThread through
 * runOnCallbackThread, and each one re-reads the weakly held listener and drops the event if it is
 * gone. Most work is gated by status, which moves NEW, INITIALIZED, DESTROYING, DESTROYED, so
 * initEngine must finish before room calls succeed. A remote stream is first announced
 * (consumers), then created locally (receivedConsumers), and a close requested before creation
 * finishes is parked in pendingCloseConsumers.
 */
package app.zalnelor.engine;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import route.MediaCallback;

import com.oplus.ortc.EglBase;
import com.oplus.ortc.GlRectDrawer;
import com.oplus.ortc.Global;
import com.oplus.ortc.Logging;
import com.oplus.ortc.PeerConnectionFactory;
import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.SurfaceViewRenderer;
import com.oplus.ortc.TextureViewRenderer;
import com.oplus.ortc.VideoCapturer;
import com.oplus.ortc.VideoProcessor;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.audio.AudioDataDumpManager;
import com.oplus.ortc.audio.OrtcAudioSource;
import com.oplus.ortc.engine.OrtcEngine;
import com.oplus.ortc.engine.OrtcListener;
import com.oplus.ortc.engine.audio.AudioVolumeListener;
import com.oplus.ortc.engine.audio.OrtcAudioEngine;
import com.oplus.ortc.engine.concurrent.OperationExecutor;
import com.oplus.ortc.engine.def.AuthInfo;
import com.oplus.ortc.engine.def.CameraInfo;
import com.oplus.ortc.engine.def.ChatMessage;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.MediaConnectState;
import com.oplus.ortc.engine.def.MediaSource;
import com.oplus.ortc.engine.def.NotImplementException;
import com.oplus.ortc.engine.def.ORTCSetting;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStateChangeReason;
import com.oplus.ortc.engine.def.RoomStorageMessage;
import com.oplus.ortc.engine.def.StreamInfo;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.log.LogListenerProxy;
import com.oplus.ortc.engine.report.data.MediaStatusReport;
import com.oplus.ortc.engine.utils.OrtcDisplayManager;
import com.oplus.ortc.engine.video.OrtcVideoSource;
import com.oplus.ortc.engine.video.VideoEngine;
import com.oplus.ortc.engine.view.whiteboard.WhiteBoardContainer;
import com.oplus.ortc.zalrevel.ZalreVelEngine;
import com.oplus.ortc.mediasoup.Logger;
import com.oplus.ortc.mediasoup.NativeCrashMonitor;
import com.oplus.ortc.mediasoup.SendTransport;
import com.oplus.ortc.mediasoup.Transport;

import app.benchmark.RoomBenchmark;
import app.report.StatsReporter;
import app.rtc.peer.PeerConfig;
import app.rtc.peer.PeerConnectionClient;
import app.stats.NetWorkStatCollector;

import room.BaseRoom;
import room.RoomListener;
import room.SignalConnectImpl;

import source.ConsumerInfo;
import source.DataConsumerInfo;
import source.IncomingMessage;
import source.LiveTranscoding;
import source.SendTransportInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same instance is passed as the callback object to the peer connection client, the video
 * engine, the signalling connection and the stats reporter, so every event those components raise
 * comes back through one of the overrides below.
 */
public class OrtcEngineImpl extends OrtcEngine implements RoomListener, MediaCallback,
    NetWorkStatCollector.NetworkTypeListener, VideoEngine.VideoEngineEvents,
    StatsReporter.Observer {

    /**
     * The executor behind nearly every public method. Work queued here runs on its thread, and the
     * *WithResult variants make the caller wait for a value, falling back to the orElse argument
     * when no result is produced. It is shut down during destroy, after which nothing more is
     * queued.
     */
    public final OperationExecutor operationExecutor = new OperationExecutor("EngineOperation");
    /**
     * This cache is filled by initRoomStorage and by onRoomStorageDataReceivedInternal.
     * getAllRoomStorage returns a snapshot copy of this map, taken on the operation thread.
     */
    public final HashMap<String, String> roomStorage = new HashMap<>();
    /**
     * Every consumer the server has announced, keyed by consumer id. It is filled by
     * onConsumerNeedCreateInternal whether or not the app ever receives the stream. pause, resume,
     * layer and kind lookups only accept ids found here.
     */
    public final Map<String, ConsumerInfo> consumers = new HashMap<>();
    /**
     * Consumers that have actually been created on the local peer connection, added in
     * onConsumerCreatedInternal. A receive request for an id already in here is ignored, and a
     * close request can only go straight to the peer connection for ids in here.
     */
    public final Map<String, ConsumerInfo> receivedConsumers = new HashMap<>();
    /**
     * Consumers the app asked to close while their creation was still in flight.
     * onConsumerCreatedInternal checks this map first, closes such a consumer at once instead of
     * announcing it, and removes the entry.
     */
    public final Map<String, ConsumerInfo> pendingCloseConsumers = new HashMap<>();

    /**
     * Lifecycle gate read by almost every internal method. It becomes INITIALIZED only as the last
     * step of initEngine, and DESTROYING or DESTROYED during teardown. Tasks that find the wrong
     * state log or report an error and return a fallback.
     */
    public EngineStatus status = EngineStatus.NEW;
    /**
     * Created in the constructor on the caller's thread, so renderers can be initialised before
     * initEngine has run. It is shared with the peer connection client and the video engine, and
     * released in destroyImpl.
     */
    public EglBase eglBase;
    /**
     * Read for every setting, and also written: joinRoom and updateToken store auth info,
     * leaveRoom clears it, and a successful camera switch may clear the selected camera id.
     */
    public OrtcParams params;

    /**
     * Null until initEngine runs and again after destroyImpl, which is why the audio helpers check
     * it before each use.
     */
    public OrtcAudioEngine audioEngine;
    public final Context context;
    public PeerConnectionClient peerClient;
    /**
     * Handler on the EngineCallback thread that delivers every listener notification. It is set to
     * null when teardown quits its looper, and from then on runOnCallbackThread silently drops
     * posted work.
     */
    public Handler callbackHandler;
    public SignalConnectImpl signalConnect;
    /**
     * A weak reference, so the engine does not keep the app's listener alive. Every notifier
     * re-reads it and returns with a log line when it has been collected.
     */
    public final WeakReference<OrtcListener> listenerRef;
    public VideoEngine videoEngine;
    /**
     * Facing passed into camera attributes when a camera or virtual source opens. It is chosen in
     * initEngine and refreshed from the video engine after each successful camera switch.
     */
    public OrtcVideoSource.CameraFacing cameraFacing;
    /**
     * Last room state seen by onRoomConnectStateChangedInternal. In the code shown it is read only
     * to build the error text when the mic is toggled while the room is not connected.
     */
    public RoomConnectState roomConnectState = RoomConnectState.NEW;
    /**
     * Screen-capture permission intent stored by setMediaProjectionIntent and read only when a
     * SCREEN source is opened, so it must be set before that call.
     */
    public Intent mediaProjectionIntent;
    /**
     * Set only when a CAMERA or VIRTUAL source is opened, so it stays null until the first such
     * open. It tells camera error and disconnect handling which source to close and report.
     */
    public OrtcVideoSource.Type currentVideoSourceType;
    /**
     * Screen capture size computed by calScreenVideoResolution just before a SCREEN source is
     * opened; both stay 0 until then.
     */
    public int screenVideoHeight;
    public int screenVideoWidth;
    /**
     * Stats reporter. joinRoom initialises it, the first CONNECTED state starts it, leaveRoom
     * stops and resets it, and destroyImpl destroys it. It also receives mic operation stats and
     * audio volume callbacks.
     */
    public StatsReporter roomManager;
    public NativeCrashMonitor crashMonitor;
    /**
     * Benchmark recorder shared with the signalling connection and with every remote video sink
     * adapter. It is told when a new video consumer is created and cleared in destroyImpl.
     */
    public RoomBenchmark eventDispatcher;
    /**
     * Created lazily by the first calScreenVideoResolution call. Until a screen source has been
     * opened it stays null, and updateScreenCaptureSize gives up early.
     */
    public OrtcDisplayManager displayManager;
    /**
     * 作用：标记是否第一次加入房间
     */
    public boolean firstRoomConnect = true;

    /**
     * The constructor only sets up what must exist at once (fields, EGL, logging and the callback
     * thread); the heavy components are built later by initEngine on the operation thread, so they
     * are still null when the constructor returns.
     */
    public OrtcEngineImpl(Context context, OrtcParams params, OrtcListener listener,
                          LogListenerProxy listenerProxy, Logging.Severity logSeverity) {
        this.mediaProjectionIntent = null;
        this.screenVideoHeight = 0;
        this.screenVideoWidth = 0;
        this.crashMonitor = null;
        this.displayManager = null;
        this.context = context;
        this.params = params;
        this.listenerRef = new WeakReference<>(listener);
        // The EGL base is made here rather than in initEngine, so initVideoRender works even while
        // initialisation is still queued.
        this.eglBase = EglBase.create();
        // The native logger is switched to debug level and routed to the proxy only when a proxy
        // is supplied; otherwise its defaults stay.
        if (listenerProxy != null) {
            Logger.setLogLevel(Logger.LogLevel.LOG_DEBUG);
            Logger.setHandler(listenerProxy);
        }

        // The dedicated callback thread keeps listener code off the operation thread, so a slow
        // listener does not hold up engine work. destroy quits its looper.
        HandlerThread thread = new HandlerThread("EngineCallback");
        thread.start();
        this.callbackHandler = new Handler(thread.getLooper());
        AudioDataDumpManager.createAudioDataDumpManager(context);
        // Queued, not run inline: status stays NEW until the queued initEngine finishes, and
        // anything that checks for INITIALIZED before then fails its check.
        initEngineAsync(listenerProxy, logSeverity);
    }

    public final void initEngineAsync(LogListenerProxy listenerProxy, Logging.Severity logSeverity) {
        operationExecutor.runInOperationThread(() -> initEngine(listenerProxy, logSeverity));
    }

    /**
     * Builds every component in dependency order and sets status to INITIALIZED only at the end,
     * so a failure part way leaves the engine in NEW and later calls keep failing their status
     * checks.
     */
    private void initEngine(LogListenerProxy listenerProxy, Logging.Severity logSeverity) {
        // The debug-log flag in params picks SDK running mode 1, otherwise mode 0.
        if (params.getSdkDebugLogPrintEnable()) {
            Global.setSdkRunningMode(1);
        } else {
            Global.setSdkRunningMode(0);
        }

        // Facing precedence: an explicit preferred facing wins, then the front-camera flag, then
        // BACK. For example, a null preference with the flag false gives BACK.
        if (params.getPreferCameraFacing() != null) {
            cameraFacing = params.getPreferCameraFacing();
        } else if (params.getUseFrontCamFlag()) {
            cameraFacing = OrtcVideoSource.CameraFacing.FRONT;
        } else {
            cameraFacing = OrtcVideoSource.CameraFacing.BACK;
        }

        // Copies the self user identity, codec choices, bitrate and frame-rate limits, layering
        // and audio processing switches from params into one PeerConfig, which goes to the peer
        // connection client and, further down, to the audio engine.
        PeerConfig config = new PeerConfig();
        config.peerId = params.getSelfUserInfo().mUserId;
        config.displayName = params.getSelfUserInfo().mUserName;
        config.videoCodec = PeerConfig.parseEncoder(params.getPreferCamVideoEncoder());
        config.screenVideoCodec = PeerConfig.parseEncoder(params.getPreferScreenVideoEncoder());
        config.hardwareEncoderEnabled = params.getEnableHWCodecFlag();
        config.decoderFallbackEnabled = params.getVideoPlatformSwDecoderEnabled();
        config.softwareDecoderEnabled = params.getUseSWDecoderFlag();
        config.videoMaxBitrateKbps = params.getCamVideoMaxBitrateKbps();
        config.screenMaxBitrateKbps = params.getScreenVideoMaxBitrateKbps();
        config.screenMinBitrateKbps = params.getScreenVideoMinBitrateKbps();
        config.videoMaxFrameRate = params.getCamVideoMaxFrameRate();
        config.screenMaxFrameRate = params.getScreenVideoMaxFrameRate();
        config.videoCodecMode = params.getCodecMode();
        config.spatialLayerNum = params.getSpatialLayers();
        config.temporalLayerNum = params.getTemporalLayers();
        config.multiplexEnabled = params.getMultiplexCodecEnabled();
        config.flexFecEnabled = params.getVideoFlexFecEnabled();
        config.redForOpusEnabled = params.getAudioRedForOpusEnabled();
        config.dtxEnabled = params.getAudioDtxForOpusEnabled();
        config.audioNackEnabled = params.getAudioNackEnabled();
        config.enableNoiseSuppression = params.getNoiseSuppressionEnabled();
        config.aiNoiseSuppressionEnabled = params.getAINoiseSuppressionEnabled();
        config.statsIntervalMs = params.getMediaStatsReportIntervalInMs();
        config.e2eeEnabled = params.getE2EEEnabled();
        config.audioDumpEnabled = params.getAudioDumpEnabled();
        config.audioOutNsEnabled = params.getAudioOutNsEnabled();

        Logging.i("OrtcEngineImpl", "OrtcEngine created, mScreenVideoCodec: " + config.screenVideoCodec + ", Enable HWCodec: " + config.hardwareEncoderEnabled +
            ", Use SWDecoder: " + config.softwareDecoderEnabled + ", Enable Platform SWDecoder: " + config.decoderFallbackEnabled +
            ", ScreenVideo MinBitrateKbps: " + config.screenMinBitrateKbps + ", ScreenVideo MaxBitrateKbps: " + config.screenMaxBitrateKbps +
            ", ScreenVideo MaxFrameRate: " + config.screenMaxFrameRate +
            ", VideoCodecMode: " + config.videoCodecMode + ", SpatialLayers: " + config.spatialLayerNum + ", TemporalLayers: " + config.temporalLayerNum +
            ", Enable MultiplexCodec: " + config.multiplexEnabled + ", Enable VideoFlexfec: " + config.flexFecEnabled +
            ", AudioRedForOpusEnabled: " + config.redForOpusEnabled + ", AudioDtxForOpusEnabled: " + config.dtxEnabled +
            ", " + "Enable NoiseSuppression: " + config.enableNoiseSuppression + ", Enable AINoiseSuppression: " + config.aiNoiseSuppressionEnabled +
            ", " + "MediaStatsReportIntervalInMs: " + config.statsIntervalMs + ", Audio Dumper: " + config.audioDumpEnabled);
        // The peer connection client is built first because its factory is handed to the video and
        // audio engines a few lines below.
        peerClient = new PeerConnectionClient(context, eglBase, this, config, listenerProxy, logSeverity);

        // The video engine gets the shared EGL base, this engine as its event sink and the
        // camera-unit flag; the virtual display name set next comes from the screen capturer name
        // in params.
        videoEngine = new VideoEngine(context, eglBase, this, params.getSupportCameraUnit());
        videoEngine.setVirtualDisplayName(params.getScreenCapturerName());
        // A custom input format is built only when some input override is set. For example,
        // inputSampleRate 48000 alone produces a format with that rate, format 0 and stereo false;
        // with no overrides null is passed and the audio engine uses its own defaults.
        OrtcAudioEngine.OrtcAudioFormat audioConfig = null;
        if (params.getInputAudioFormat() > 0 || params.getInputSampleRate() > 0 || params.getUseStereoInput()) {
            audioConfig = new OrtcAudioEngine.OrtcAudioFormat()
                .setInputAudioFormat(params.getInputAudioFormat())
                .setInputSampleRate(params.getInputSampleRate())
                .setUseStereoInput(params.getUseStereoInput());
        }
        // Passes the listener currently behind the weak reference, which is null if the app's
        // listener was already collected.
        audioEngine = new OrtcAudioEngine(context, listenerRef.get(), audioConfig);
        // The audio engine is attached to the peer client before both engines receive the shared
        // factory, and the audio engine also gets the PeerConfig built above.
        peerClient.setAudioEngine(audioEngine);
        PeerConnectionFactory peerConnectionFactory = peerClient.getPeerConnectionFactory();
        videoEngine.setPeerConnectionFactory(peerConnectionFactory);
        audioEngine.setPeerConnectionFactory(peerConnectionFactory, config);

        // The benchmark recorder is made before the signalling connection because the signalling
        // connection takes it as an argument.
        eventDispatcher = new RoomBenchmark();
        signalConnect = new SignalConnectImpl(null, this, params, eventDispatcher);
        // The stats reporter needs the signalling connection, so it comes after it, and the peer
        // client then sends audio volume callbacks to it.
        roomManager = new StatsReporter(context, signalConnect, this, this);
        peerClient.setAudioVolumeCallbackRef(roomManager);
        ORTCSetting.getInstance().initDeviceTypeFromContext(context);
        // The crash monitor is given the listener as it stands now, the same way the audio engine
        // was.
        crashMonitor = new NativeCrashMonitor();
        crashMonitor.init(listenerRef.get());
        // Last step: from here on, guards that require INITIALIZED let calls through.
        status = EngineStatus.INITIALIZED;
        Logging.i("OrtcEngineImpl", "OrtcEngine init done, version name: 0.17.27");
    }

    @Override
    public boolean onIncomingMessage(IncomingMessage message) {
        // Blocks the signalling caller until the operation thread has fed the message to the peer
        // client. The result is false when the engine is not initialised or the executor yields
        // nothing.
        return operationExecutor.runInOperationThreadWithResult(() -> onSignalParamGottenInternal(message)).orElse(false);
    }


    @Override
    public void onTransportConnectReq(Transport localTransport, String dtlsParameters) {
        // Runs on the caller's thread, without hopping to the operation thread. It only forwards
        // the transport's DTLS parameters to the server, and does nothing unless the engine is
        // initialised.
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onTransportConnectReq abort, mStatus is not INITIALIZED, but is " + status);
            return;
        }

        signalConnect.requestConnectRtcTransportAsync(localTransport, dtlsParameters);
    }

    @Override
    public String onProduced(Transport localTransport, String kind, String rtpParameters, String appData) {
        // Also runs on the caller's thread and waits on the server, because the transport needs
        // the produce id as the return value. null is returned when the engine is not initialised.
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onProduced abort, mStatus is not INITIALIZED, but is " + status);
            return null;
        }

        return signalConnect.requestProduceIdSync(localTransport, kind, rtpParameters, appData);
    }

    @Override
    public String onProducedData(SendTransport localTransport, String sctpStreamParameters, String label, String protocol,
                                 String appData) {
        // Same pattern as onProduced, for data producers: the server's id is returned
        // synchronously, or null outside INITIALIZED.
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onProducedData abort, mStatus is not INITIALIZED, but is " + status);
            return null;
        }

        return signalConnect.requestDataProduceIdSync(localTransport, sctpStreamParameters, label, protocol, appData);
    }

    @Override
    public void onUserJoined(@NotNull UserInfo user) {
        // User events go operation thread, then callback thread, so they reach the listener in the
        // order they were queued.
        operationExecutor.runInOperationThread(() -> notifyUserEnterTask(user));
    }

    @Override
    public void onUserLeft(@NotNull UserInfo user) {
        operationExecutor.runInOperationThread(() -> notifyUserLeaveInternal(user));
    }

    @Override
    public void onUserInfoChanged(@NotNull UserInfo user) {
        operationExecutor.runInOperationThread(() -> notifyUserInfoChangedInternal(user));
    }

    @Override
    public void onPeerEvent(@NotNull ConsumerInfo consumer) {
        // A server announcement of a new remote stream; it only records the consumer and tells the
        // app, and does not create anything locally.
        operationExecutor.runInOperationThread(() -> onConsumerNeedCreateInternal(consumer));
    }

    /**
     * Records the announced consumer and tells the app a stream is available, with a StreamInfo
     * carrying type, id, server transport id and producing user. The app must then call
     * receiveRemoteStream to create it.
     */
    private void onConsumerNeedCreateInternal(ConsumerInfo consumer) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onConsumerNeedCreate abort, " +
                "mStatus is not INITIALIZED, but is " + status);
            return;
        }

        // A repeated announcement for an id already known is dropped, so the app is notified only
        // once per consumer id.
        if (consumers.containsKey(consumer.id)) {
            return;
        }

        consumers.put(consumer.id, consumer);
        StreamInfo streamInfo = new StreamInfo();
        // Any kind other than "audio" is treated as video, including unknown kinds.
        if ("video".equals(consumer.kind)) {
            streamInfo.mType = StreamInfo.StreamType.VIDEO;
        } else if ("audio".equals(consumer.kind)) {
            streamInfo.mType = StreamInfo.StreamType.AUDIO;
        } else {
            streamInfo.mType = StreamInfo.StreamType.VIDEO;
        }
        streamInfo.mStreamId = consumer.id;
        streamInfo.mServerId = consumer.transportInfo.transportId;
        streamInfo.mProducerUser = consumer.peer;
        runOnCallbackThread(() -> notifyOpenedStreamInfo(streamInfo));
    }

    @Override
    public void receiveRemoteStream(@NotNull String streamId, boolean receive) {
        // The two-argument form defaults autoPlay to true, which later makes the new consumer
        // resume on the server once created.
        receiveRemoteStream(streamId, receive, true);
    }

    @Override
    public void receiveRemoteStream(@NotNull String streamId, boolean receive, boolean autoPlay) {
        operationExecutor.runInOperationThread(() -> receiveRemoteStreamInternal(streamId, receive, autoPlay));
    }

    @Override
    public void onScreenCaptureStopped(String code, String description) {
        // Capture stop from the video engine becomes an ordinary listener error carrying the code
        // and description it was given.
        reportErrorCode(code, description);
    }

    @Override
    public void onInstanceError(ErrorInfo errorInfo) {
        postError(errorInfo);
    }

    @Override
    public void onMediaStatus(@NotNull MediaStatusReport report) {
        operationExecutor.runInOperationThread(() -> notifyMediaStatsInternal(report));
    }

    @Override
    public void onCameraError(String cameraId) {
        operationExecutor.runInOperationThread(() -> handleCameraError(cameraId));
    }

    /**
     * Closes whichever source was last opened as camera or virtual, through the public wrapper,
     * then reports an error whose description is the failing camera id.
     */
    private void handleCameraError(String cameraId) {
        closeVideoSource(currentVideoSourceType);
        reportErrorCode("69033", cameraId);
    }

    @Override
    public void onPeerJoined(String transportId, String myTransportId) {
        // Routes the two transport ids to onConsumerClosedRequest, which uses the first as the
        // consumer key and the second only in its log line.
        operationExecutor.runInOperationThread(() -> onConsumerClosedRequest(transportId, myTransportId));
    }

    @Override
    public void onPeerUpdate(DataConsumerInfo consumerInfo) {
        // Creates a data consumer for the announced data stream; its messages go straight to the
        // listener's onRemoteDataMessage.
        operationExecutor.runInOperationThread(() -> onCreateNewDataConsumerInternal(consumerInfo));
    }

    @Override
    public synchronized void onRoomInfoReceived(JSONObject info) {
        // The signalling thread waits until the room storage change has been applied on the
        // operation thread; the returned value is ignored. The method is also synchronized on this
        // engine.
        operationExecutor.runInOperationThreadWithResult(() -> onRoomStorageDataReceivedInternal(info));
    }

    @Override
    public void onWhiteBoardOpen(boolean isOpen) {
        operationExecutor.runInOperationThread(() -> notifyWhiteBoardOpenInternal(isOpen));
    }

    @Override
    public void onRoomTextMsgReceived(ChatMessage chatMessage) {
        operationExecutor.runInOperationThread(() -> notifyRoomTextMsgInternal(chatMessage));
    }

    @Override
    public void onRoomCustomBroadcastReceived(String msg) {
        operationExecutor.runInOperationThread(() -> notifyRoomCustomBroadcastInternal(msg));
    }

    @Override
    public void onMediaConnectStateChanged(MediaConnectState newState) {
        operationExecutor.runInOperationThread(() -> notifyMediaConnectStateInternal(newState));
    }

    @Override
    public void onRoomConnectStateChanged(RoomConnectState connectState, RoomStateChangeReason reason) {
        operationExecutor.runInOperationThread(() -> onRoomConnectStateChangedInternal(connectState, reason));
    }

    @Override
    public void onPeerLeft(String transportId) {
        // Routes to a local pause of the consumer with this id on the peer connection; nothing is
        // sent to the server.
        operationExecutor.runInOperationThread(() -> onConsumerNeedPauseInternal(transportId));
    }

    @Override
    public void onPeerKicked(String transportId) {
        // Routes to a local resume of the consumer with this id, subject to the audio mute rule in
        // onConsumerNeedResumeInternal.
        operationExecutor.runInOperationThread(() -> onConsumerNeedResumeInternal(transportId));
    }

    @Override
    public void onRoomDismissed() {
        // Routes to an ICE restart on the peer connection, which is skipped unless the engine is
        // initialised.
        operationExecutor.runInOperationThread(this::onIceNeedRestartInternal);
    }

    @Override
    public void onNetworkTypeChanged(String networkType) {
        operationExecutor.runInOperationThread(() -> notifyNetworkTypeInternal(networkType));
    }

    @Override
    public void onPoorNetwork() {
        operationExecutor.runInOperationThread(this::notifyPoorNetworkInternal);
    }

    @Override
    public void onCameraConfigChangeDone(String selectedCameraId, boolean success) {
        operationExecutor.runInOperationThread(() ->
            notifyCameraConfigChangeInternal(selectedCameraId, success));
    }

    @Override
    public void onCameraDisconnected() {
        operationExecutor.runInOperationThread(this::onCameraDisconnectedInternal);
    }

    @Override
    public void onCameraUnavailable(@NotNull String cameraId) {
        operationExecutor.runInOperationThread(() -> notifyCameraUnavailableInternal(cameraId));
    }

    @Override
    public void onCameraAvailable(@NotNull String cameraId) {
        operationExecutor.runInOperationThread(() -> notifyCameraAvailableInternal(cameraId));
    }

    @Override
    public void onCameraSwitchDone(boolean isFront) {
        operationExecutor.runInOperationThread(() -> notifyCameraSwitchDoneInternal(isFront));
    }

    @Override
    public void onFirstFrameAvailable() {
        operationExecutor.runInOperationThread(this::notifyFirstFrameInternal);
    }

    @Override
    public void onPaintCheckReceived(JSONObject paintCheckInfo) {
        operationExecutor.runInOperationThread(() -> notifyPaintCheckInternal(paintCheckInfo));
    }

    @Override
    public void onPaintNotificationReceived(String paintInfo) {
        operationExecutor.runInOperationThread(() -> notifyPaintNotificationInternal(paintInfo));
    }

    @Override
    public void onPaintSeqNumberCheckReceived(JSONObject info) {
        operationExecutor.runInOperationThread(() -> notifyPaintSeqNumberCheckInternal(info));
    }

    @Override
    public void onPeerNeedLeave() {
        operationExecutor.runInOperationThread(this::notifyPeerNeedLeaveInternal);
    }

    @Override
    public void onRoomStorageQueried(JSONArray roomStorages) {
        operationExecutor.runInOperationThread(() -> notifyRoomStorageQueriedInternal(roomStorages));
    }

    @Override
    public void onActiveSpeakerChanged(String serverId) {
        operationExecutor.runInOperationThread(() -> notifyActiveSpeakerInternal(serverId));
    }

    @Override
    public void onSystemShareScreenStopped() {
        operationExecutor.runInOperationThread(this::notifySystemShareScreenStoppedInternal);
    }

    @Override
    public void onError(ErrorInfo errInfo) {
        postError(errInfo);
    }

    @Override
    public RoomConnectState getConnectionState() {
        // Reads the state from the signalling connection rather than from roomConnectState, and
        // gives null if the executor yields nothing.
        return operationExecutor.runInOperationThreadWithResult(this::getConnectionStateInternal).orElse(null);
    }

    @Override
    public void getPeers() {
        operationExecutor.runInOperationThread(this::getPeersInternal);
    }

    @Override
    public boolean sendMessage(String texts, String peers) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            sendMessageInternal(texts, peers))
            .orElse(false);
    }

    @Override
    public String getRoomStorage(String roomStoragePath) {
        // Reads only the local cache, which is filled at connect time and kept current by storage
        // events; it does not ask the server.
        return operationExecutor.runInOperationThreadWithResult(() ->
            getRoomStorageInternal(roomStoragePath))
            .orElse(null);
    }

    @Override
    public void requestRoomStorageHistory(String roomStoragePath) {
        operationExecutor.runInOperationThread(() -> requestRoomStorageHistoryInternal(roomStoragePath));
    }

    @Override
    public boolean setRoomStorage(RoomStorageMessage rDocStatus) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setRoomStorageInternal(rDocStatus))
            .orElse(false);
    }

    @Override
    public void sendCheckPaintSeqNumberRequest() {
        operationExecutor.runInOperationThread(this::sendCheckPaintSeqNumberRequestInternal);
    }

    @Override
    public EglBase.Context getSharedEglContext() {
        return operationExecutor.runInOperationThreadWithResult(this::getSharedEglContextInternal).orElse(null);
    }

    @Override
    public int initVideoRender(VideoSink videoSink) {
        // Uses the plain EGL config.
        return initVideoRender(videoSink, EglBase.CONFIG_PLAIN);
    }

    @Override
    public int initVideoRender(VideoSink videoSink, int[] configAttributes) {
        // Runs on the caller's thread with no hop and is refused only during teardown, so it also
        // works while status is still NEW, because eglBase already exists.
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "initVideoRender abort, mStatus error: " + status);
            return -1;
        }

        // Only the two renderer classes are initialised; any other VideoSink is accepted untouched
        // and still yields 0.
        if (videoSink instanceof TextureViewRenderer) {
            ((TextureViewRenderer) videoSink).init(eglBase.getEglBaseContext(), null, configAttributes, new GlRectDrawer());
        } else if (videoSink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) videoSink).init(eglBase.getEglBaseContext(), null, configAttributes, new GlRectDrawer());
        }
        return 0;
    }

    @Override
    public int initVideoRender(VideoSink sink, RendererCommon.RendererEvents rendererEvents) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "initVideoRender abort, mStatus error: " + status);
            return -1;
        }

        // Same as the overload above, but also passes the caller's renderer event callbacks into
        // the renderer.
        int[] configAttributes = EglBase.CONFIG_PLAIN;

        if (sink instanceof TextureViewRenderer) {
            ((TextureViewRenderer) sink).init(eglBase.getEglBaseContext(), rendererEvents, configAttributes, new GlRectDrawer());
        } else if (sink instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) sink).init(eglBase.getEglBaseContext(), rendererEvents, configAttributes, new GlRectDrawer());
        }

        return 0;
    }

    @Override
    public void setDisplayId(int displayId) {
        // The null check runs on the caller's thread, so a call made before initEngine has built
        // the video engine is dropped with a log line.
        if (videoEngine == null) {
            Logging.e("OrtcEngineImpl", "setDisplayId failed, videoEngine is null");
            return;
        }

        operationExecutor.runInOperationThread(() -> setDisplayIdInternal(displayId));
    }

    @Override
    public void addLocalVideoRenderer(OrtcVideoSource.Type type, @NotNull VideoSink sink) {
        operationExecutor.runInOperationThread(() -> addLocalVideoSinkInternal(type, sink));
    }

    @Override
    public void removeLocalVideoRenderer(VideoSink renderer) {
        operationExecutor.runInOperationThread(() -> removeLocalVideoSinkInternal(renderer));
    }

    @Override
    public void setLocalVideoRenderer(OrtcVideoSource.Type type, @Nullable VideoSink sink) {
        // Replace semantics: existing local sinks for this type are cleared first, and a null sink
        // just leaves none attached.
        operationExecutor.runInOperationThread(() -> setLocalVideoRendererInternal(type, sink));
    }

    @Override
    public void addRemoteVideoRenderer(@NotNull String streamId, @NotNull VideoSink videoRenderer) {
        // Adds a sink next to any existing ones for the stream; setRemoteVideoRenderer is the
        // variant that clears first.
        operationExecutor.runInOperationThread(() -> setRemoteVideoSinkInternalAdd(streamId, videoRenderer));
    }

    @Override
    public void removeRemoteVideoRenderer(VideoSink videoView) {
        operationExecutor.runInOperationThread(() -> removeRemoteVideoSinkInternal(videoView));
    }

    @Override
    public void setRemoteVideoRenderer(@NotNull String streamId, @Nullable VideoSink videoRenderer) {
        operationExecutor.runInOperationThread(() -> setRemoteVideoSinkInternal(streamId, videoRenderer));
    }

    @Override
    public boolean setWhiteBoardContainer(WhiteBoardContainer whiteBoardContainer, boolean addWhiteBoardFlag) {
        // Hands the signalling connection to the whiteboard view; false is returned only for a
        // null container.
        return operationExecutor.runInOperationThreadWithResult(() ->
            setWhiteBoardInternal(whiteBoardContainer, addWhiteBoardFlag))
            .orElse(false);
    }

    @Override
    public List<UserInfo> getUserList() {
        return operationExecutor.runInOperationThreadWithResult(this::getUserListInternal).orElse(null);
    }

    @Override
    public int getUserCount() {
        // -1 is the fallback when the executor yields no result, the same value the internal
        // method returns outside INITIALIZED.
        return operationExecutor.runInOperationThreadWithResult(this::getUserCountInternal).orElse(Integer.valueOf(-1));
    }

    @Override
    public int getOpenedCameraCount() {
        return operationExecutor.runInOperationThreadWithResult(this::getOpenedCameraCountInternal).orElse(Integer.valueOf(-1));
    }

    @Override
    public int getOpenedMicCount() {
        return operationExecutor.runInOperationThreadWithResult(this::getOpenedMicCountInternal).orElse(Integer.valueOf(-1));
    }

    @Override
    public boolean setMicEnable(boolean enabled) {
        // The only call here with an explicit wait limit, 2000 ms, because enabling may need a new
        // send transport from the server. The timeout message goes to getBooleanResult together
        // with the result or false.
        return OperationExecutor.getBooleanResult(operationExecutor
                .runInOperationThreadWithResult(() -> setMicEnableTask(enabled), 2000L)
                .orElse(false),
            "setMicEnable() timeout");
    }

    @Override
    public boolean startShareSystemAudio(Intent i) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            startShareSystemAudioInternal(i))
            .orElse(false);
    }

    @Override
    public boolean stopShareSystemAudio() {
        return operationExecutor.runInOperationThreadWithResult(this::stopShareSystemAudioInternal).orElse(false);
    }

    @Override
    public void setSystemAudioUid(int uid) {
        operationExecutor.runInOperationThread(() -> setSystemAudioUidInternal(uid));
    }

    @Override
    public String generateE2EEKey() {
        return operationExecutor.runInOperationThreadWithResult(this::generateE2EEKeyInternal).orElse(null);
    }

    @Override
    public void setE2EEKey(String key, int index) {
        operationExecutor.runInOperationThread(() -> setE2EEKeyInternal(key, index));
    }

    @Override
    public boolean setRole(int newRole) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setRoleInternal(newRole))
            .orElse(false);
    }

    @Override
    public List<CameraInfo> getCameraDevices() {
        return operationExecutor.runInOperationThreadWithResult(this::getCameraDevicesInternal).orElse(null);
    }

    @Override
    public int openVideoSource(OrtcVideoSource.Type type) {
        // Returns 0 once the source has been created and started, or -1 during teardown or when
        // the executor yields nothing.
        return operationExecutor.runInOperationThreadWithResult(() ->
            openVideoSourceInternal(type))
            .orElse(-1);
    }

    @Override
    public int closeVideoSource(OrtcVideoSource.Type type) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            closeVideoSourceInternal(type))
            .orElse(-1);
    }

    @Override
    public boolean isCamEnabled() {
        return operationExecutor.runInOperationThreadWithResult(this::isCamEnabledInternal).orElse(false);
    }

    @Override
    public void openCameraById(String cameraId) {
        // Waits for the camera to be opened, but its result is dropped, so failures are visible
        // only in logs.
        operationExecutor.runInOperationThreadWithResult(() ->
            openCameraByIdInternal(cameraId));
    }

    @Override
    public int switchCamera() {
        return operationExecutor.runInOperationThreadWithResult(() ->
            switchCameraInternal())
            .orElse(-1);
    }

    @Override
    public OrtcVideoSource.CameraFacing getUsedCamFacing() {
        // The internal method is typed Serializable, hence the cast back to CameraFacing.
        return (OrtcVideoSource.CameraFacing) operationExecutor.runInOperationThreadWithResult(this::getUsedCamFacingInternal).orElse(null);
    }

    @Override
    public void adjustRecordVolume(int volume) {
        operationExecutor.runInOperationThreadWithResult(() ->
            adjustRecordVolumeInternal(volume));
    }

    @Override
    public void startAudioRecording() {
        // Restarts audio recording; a non-zero return from the audio engine is only logged.
        operationExecutor.runInOperationThread(this::reOpenAudioRecord);
    }

    @Override
    public int sendLocalVideoStream(OrtcVideoSource.Type type, boolean enable) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            sendLocalVideoStreamInternal(type, enable))
            .orElse(-1);
    }

    @Override
    public int pauseRemoteVideoStream(String streamId) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            pauseRemoteVideoStreamInternal(streamId))
            .orElse(-1);
    }

    @Override
    public int resumeRemoteVideoStream(String streamId) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            resumeRemoteVideoStreamInternal(streamId))
            .orElse(-1);
    }

    @Override
    public void muteLocalAudioStream(boolean mute) {
        operationExecutor.runInOperationThread(() -> muteLocalAudioStreamInternal(mute));
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        // Waits for the audio engine call to run; the null result is ignored.
        operationExecutor.runInOperationThreadWithResult(() -> enableLocalAudioInternal(enabled));
    }

    @Override
    public void muteLocalAudioPlay(boolean mute) {
        operationExecutor.runInOperationThread(() -> muteLocalAudioPlayInternal(mute));
    }

    @Override
    public void setAudioInputMode(int audioInputMode) {
        operationExecutor.runInOperationThread(() -> setAudioInputModeInternal(audioInputMode));
    }

    @Override
    public boolean isMicEnabled() {
        return operationExecutor.runInOperationThreadWithResult(this::isMicEnabledInternal).orElse(false);
    }

    @Override
    public void setVideoEnabled(OrtcVideoSource.Type type, boolean isCam) {
        operationExecutor.runInOperationThread(() -> setVideoEnabledInternal(type, isCam));
    }

    @Override
    public void updateScreenCaptureSize(OrtcVideoSource.Type type) {
        operationExecutor.runInOperationThread(() -> updateScreenCaptureSizeInternal(type));
    }

    @Override
    public int setVideoSourceRotation(OrtcVideoSource.Type type, int degree) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setVideoSourceRotationInternal(type, degree))
            .orElse(-1);
    }

    @Override
    public void setMirror(OrtcVideoSource.Type type, boolean mirror) {
        operationExecutor.runInOperationThread(() -> setMirrorInternal(type, mirror));
    }

    @Override
    public void setAudioStreamVolume(@NotNull String streamId, double volume) {
        operationExecutor.runInOperationThread(() -> setAudioStreamVolumeInternal(streamId, volume));
    }

    @Override
    public void setAudioVolumeListener(AudioVolumeListener listener, int intervalMs) {
        operationExecutor.runInOperationThread(() -> setAudioVolumeListenerInternal(listener, intervalMs));
    }

    @Override
    public boolean changeName(String newName, String userId) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            changeNameInternal(newName, userId))
            .orElse(false);
    }

    @Override
    public int setRemoteRenderMode(int streamId, int renderMode, int mirrorMode) {
        // NotImplementException is thrown at once on the caller's thread; no task is queued.
        throw new NotImplementException();
    }

    @Override
    public boolean isCameraSupportFaceBeauty() {
        return operationExecutor.runInOperationThreadWithResult(this::isCameraSupportFaceBeautyInternal).orElse(false);
    }

    @Override
    public boolean setCameraFaceBeautyLevel(int level) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setCameraFaceBeautyLevelInternal(level))
            .orElse(false);
    }

    @Override
    public boolean isCameraSupportAiNightVideo() {
        return operationExecutor.runInOperationThreadWithResult(this::isCameraSupportAiNightVideoInternal).orElse(false);
    }

    @Override
    public boolean setCameraAiNightVideo(boolean enabled) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setCameraAiNightVideoInternal(enabled))
            .orElse(false);
    }

    @Override
    public boolean isCameraSupportStabilization() {
        return operationExecutor.runInOperationThreadWithResult(this::isCameraSupportStabilizationInternal).orElse(false);
    }

    @Override
    public boolean setCameraStabilization(boolean enabled) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setCameraStabilizationInternal(enabled))
            .orElse(false);
    }

    @Override
    public int setCameraZoomFactor(float zoomFactor) {
        throw new NotImplementException();
    }

    @Override
    public int setCameraFocusPositionInPreview(float x, float y) {
        throw new NotImplementException();
    }

    @Override
    public void setVideoProcessor(OrtcVideoSource.Type type, @Nullable VideoProcessor videoProcessor) {
        operationExecutor.runInOperationThreadWithResult(() ->
            setVideoProcessorInternal(type, videoProcessor));
    }

    @Override
    public BaseRoom createRoomClient(String roomId) {
        throw new NotImplementException();
    }

    @Override
    public String createDataStream(boolean reliable, boolean ordered) {
        throw new NotImplementException();
    }

    @Override
    public boolean isSystemAudioRecordSupported() {
        // Runs on the caller's thread and gives false once destroyImpl has cleared the audio
        // engine.
        return (audioEngine != null) && audioEngine.isSystemAudioRecordSupported();
    }

    @Override
    public void updateMediaProjection(MediaProjection projection) {
        // The projection is stored globally on the operation thread, where the capture code shown
        // here runs.
        operationExecutor.runInOperationThread(() -> Global.setMediaProjection(projection));
    }

    @Override
    public void setMediaProjectionIntent(Intent intent) {
        // Waits, so the intent is stored before a following openVideoSource(SCREEN) call reads it.
        operationExecutor.runInOperationThreadWithResult(() ->
            setMediaProjectionIntentInternal(intent));
    }

    @Override
    public void setAudioStreamType(int type) {
        operationExecutor.runInOperationThread(() -> setAudioStreamTypeInternal(type));
    }

    @Override
    public void setExternalAudioSource(OrtcAudioSource audioSource) {
        operationExecutor.runInOperationThread(() -> setExternalAudioSourceInternal(audioSource));
    }

    @Override
    public boolean pushExternalAudioFrame(byte[] frame) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            pushExternalAudioFrameInternal(frame))
            .orElse(false);
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        throw new NotImplementException();
    }

    @Override
    public int setExternalVideoCapturer(VideoCapturer videoCapturer) {
        throw new NotImplementException();
    }

    @Override
    public boolean setRoomProfile(RoomProfile roomProfile) {
        throw new NotImplementException();
    }

    @Override
    public boolean setLiveTranscoding(LiveTranscoding videoConfig) {
        throw new NotImplementException();
    }

    @Override
    public boolean addPublishStreamUrl(String url, boolean transcodingEnabled) {
        throw new NotImplementException();
    }

    @Override
    public boolean removePublishStreamUrl(String url) {
        throw new NotImplementException();
    }

    @Override
    public boolean updateToken(AuthInfo updateToken) {
        // Replaces the auth info in params; no signalling call is made here.
        return operationExecutor.runInOperationThreadWithResult(() ->
            updateTokenInternal(updateToken))
            .orElse(false);
    }

    @Override
    public boolean switchRoom(AuthInfo newToken, String newRoomId) {
        throw new NotImplementException();
    }

    @Override
    public HashMap<String, String> getAllRoomStorage() {
        // The copy is made on the operation thread, so callers get a snapshot that later storage
        // events do not change.
        return operationExecutor.runInOperationThreadWithResult(this::getAllRoomStorageInternal).orElse(null);
    }

    @Override
    public boolean sendStreamMessage(String streamId, byte[] data) {
        throw new NotImplementException();
    }

    @Override
    public boolean pauseStream(String streamId) {
        // true only if the consumer is known and the local pause succeeds, and for video also the
        // server pause.
        return operationExecutor.runInOperationThreadWithResult(() ->
            pauseConsumerInternal(streamId))
            .orElse(false);
    }

    @Override
    public boolean resumeStream(String streamId) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            resumeConsumerInternal(streamId))
            .orElse(false);
    }

    @Override
    public boolean setConsumerPreferredLayers(@NotNull String consumerId, int spatialLayer, int temporalLayer) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            setConsumerLayersInternal(consumerId, spatialLayer, temporalLayer))
            .orElse(false);
    }

    @Override
    public boolean sendAppStatReport(String type, JSONObject data) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            sendAppStatReportInternal(type, data))
            .orElse(false);
    }

    @Override
    public int sendDataMessage(String data) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            sendDataMessageInternal(data))
            .orElse(-1);
    }

    @Override
    public void sendPaintRequest(JSONObject paintRequest) {
        operationExecutor.runInOperationThread(() -> sendPaintRequestInternal(paintRequest));
    }

    @Override
    public void sendCheckPaintRequest() {
        operationExecutor.runInOperationThread(this::sendCheckPaintRequestInternal);
    }

    @Override
    public boolean sendCustomBroadcast(String text, String peerId) {
        return operationExecutor.runInOperationThreadWithResult(() ->
            sendCustomBroadcastInternal(text, peerId))
            .orElse(false);
    }

    @Override
    public boolean leaveRoom() {
        // false when the engine is not initialised or the executor yields nothing.
        return operationExecutor.runInOperationThreadWithResult(this::leaveRoomInternal).orElse(false);
    }

    @Override
    public void destroy() {
        // Measures total teardown time for the final log line.
        long startTime = SystemClock.uptimeMillis();
        // Tries an orderly teardown on the operation thread with a 1500 ms wait limit; the call
        // also runs after other tasks already queued.
        operationExecutor.runInOperationThreadWithResult(this::destroyOnOperationThread, 1500L);

        // If the operation thread did not reach DESTROYED in time, the executor is stopped at once
        // and the same steps are repeated on the caller's thread through destroyInternal.
        if (status != EngineStatus.DESTROYED) {
            Logging.d("OrtcEngineImpl", "destroy after timeout");
            operationExecutor.shutDownNow();
            destroyInternal();
        }

        // Always runs on the caller's thread, after either path has marked the engine DESTROYED.
        destroyImpl();

        Logging.i("OrtcEngineImpl", "OrtcEngine destroyed, cost " + (SystemClock.uptimeMillis() - startTime) + " ms");
    }

    /**
     * Order matters here. Status becomes DESTROYING first, so tasks queued behind this one that
     * check status bail out. The callback looper is quit before the mic and system audio are
     * released, so no listener callback fires during teardown. While DESTROYING,
     * setMicEnableInternal still accepts disabling but refuses enabling.
     */
    private Object destroyOnOperationThread() throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.w("OrtcEngineImpl", "destroy abort, status is " + status);
            return null;
        }

        Logging.d("OrtcEngineImpl", "destroy");
        status = EngineStatus.DESTROYING;
        // The audio dump manager is disposed before anything else.
        disposeAudioDataDump();
        if (callbackHandler != null) {
            callbackHandler.getLooper().quit();
            callbackHandler = null;
        }

        // The peer client is told it is being destroyed before audio capture is stopped.
        peerClient.markDestroying();
        // These go through the public wrappers, and their return values are not checked.
        stopShareSystemAudio();
        setMicEnable(false);
        // The executor is shut down before status becomes DESTROYED, so destroy sees DESTROYED
        // only once this point is reached.
        operationExecutor.shutDown();
        status = EngineStatus.DESTROYED;
        return null;
    }

    @Override
    public void joinRoom(AuthInfo authInfo, String roomId, int role) {
        operationExecutor.runInOperationThread(() -> joinRoomInternal(roomId, authInfo, role));
    }

    /**
     * Fallback teardown on the caller's thread after the executor was forced down. It calls the
     * internal methods directly, since wrappers would queue work on a stopped executor.
     */
    public final void destroyInternal() {
        Logging.i("OrtcEngineImpl", "destroyInternal destroying");

        if (callbackHandler != null) {
            callbackHandler.getLooper().quit();
            callbackHandler = null;
        }

        peerClient.markDestroying();
        stopShareSystemAudioInternal();
        // With status not yet DESTROYED, disabling is still accepted here, but only if the room is
        // still connected.
        setMicEnableInternal(false);
        status = EngineStatus.DESTROYED;
    }

    /**
     * Releases components in order: the engines first, then stats, peer client and signalling,
     * then the EGL base. All four maps are cleared and the crash monitor is destroyed.
     */
    public final void destroyImpl() {
        Logging.i("OrtcEngineImpl", "destroyImpl()");

        // The video and audio engines are nulled after disposal, so later audio helpers that check
        // for null skip them.
        if (videoEngine != null) {
            videoEngine.dispose();
            videoEngine = null;
        }

        if (audioEngine != null) {
            audioEngine.dispose();
            audioEngine = null;
        }

        roomManager.destroy();
        peerClient.destroy();
        signalConnect.destroy();
        eglBase.release();
        roomStorage.clear();
        consumers.clear();
        receivedConsumers.clear();
        pendingCloseConsumers.clear();
        eventDispatcher.clear();
        if (crashMonitor != null) {
            crashMonitor.destroy();
        }
    }

    private RoomConnectState getConnectionStateInternal() throws Exception {
        return signalConnect.getConnectState();
    }

    /**
     * Asks the server for the peer list asynchronously; when the engine is not initialised, an
     * error goes to the listener instead.
     */
    private void getPeersInternal() {
        if (EngineStatus.INITIALIZED != status) {
            reportErrorCode("69007", "mStatus is not INITIALIZED, but is " + status);
            return;
        }

        signalConnect.requestPeersAsync();
    }

    private Boolean sendMessageInternal(String text, String userId) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "sendMessage failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        // Blocks the operation thread until the signalling layer answers, and returns its result.
        return signalConnect.sendMessageSync(text, userId);
    }

    private String getRoomStorageInternal(String roomStoragePath) throws Exception {
        return roomStorage.get(roomStoragePath);
    }

    /**
     * The argument is forwarded as the storage path for the history query.
     */
    private void requestRoomStorageHistoryInternal(String streamId) {
        if (EngineStatus.INITIALIZED != status) {
            reportErrorCode("69008", "mStatus is not INITIALIZED, but is " + status);
            return;
        }

        signalConnect.requestRoomStorageQueryAsync(streamId);
    }

    private Boolean setRoomStorageInternal(RoomStorageMessage rDocStatus) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setRoomStorage failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        // Only type, key and value of the message are sent. The local cache changes only when the
        // matching storage event comes back from the server.
        return signalConnect.setRoomStorageSync(rDocStatus.getType(), rDocStatus.getKey(),
            rDocStatus.getValue());
    }

    private void sendCheckPaintSeqNumberRequestInternal() {
        if (EngineStatus.INITIALIZED != status) {
            reportErrorCode("69053", "sendCheckPaintSeqNumberRequest failed, mStatus is not "
                + "INITIALIZED, but is " + status);
            return;
        }

        signalConnect.sendCheckPaintSeqNumberAsync();
    }

    private EglBase.Context getSharedEglContextInternal() throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.w("OrtcEngineImpl", "getSharedEglContext abort, mStatus is " + status);
            return null;
        }

        // Returns the context of the same EGL base the engine renders with.
        return eglBase.getEglBaseContext();
    }

    private void setDisplayIdInternal(int displayId) {
        videoEngine.setDisplayId(displayId);
    }

    private void addLocalVideoSinkInternal(OrtcVideoSource.Type type, VideoSink sink) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "addLocalVideoRenderer abort, mStatus error: " + status);
            return;
        }

        videoEngine.addLocalVideoSink(type, sink);
    }

    private void removeLocalVideoSinkInternal(VideoSink sink) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "removeLocalVideoRenderer abort, mStatus error: " + status);
            return;
        }

        videoEngine.removeLocalVideoSink(sink);
    }

    /**
     * 设置本地渲染器
     */
    private void setLocalVideoRendererInternal(OrtcVideoSource.Type type, VideoSink sink) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "setLocalVideoRenderer abort, mStatus error: " + status);
            return;
        }

        // Replace semantics: local sinks of this type are cleared before the new one is added, and
        // a null sink leaves none.
        videoEngine.clearLocalVideoSink(type);
        if (sink == null) {
            return;
        }
        videoEngine.addLocalVideoSink(type, sink);
    }

    private void setRemoteVideoSinkInternal(String streamId, VideoSink sink) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "setRemoteVideoRenderer abort, mStatus error: " + status);
            return;
        }
        // An unknown id gives an empty kind, so the "video" test fails and the call is dropped
        // without a null check.
        String consumerKind = getConsumerKind(streamId);
        if (!consumerKind.equals("video")) {
            Logging.e("OrtcEngineImpl", "set remote video sink with non-video consumer id!");
            return;
        }

        // Clears existing sinks for this stream even when the new sink is null, which detaches the
        // stream's renderers.
        videoEngine.clearRemoteVideoSink(streamId);
        if (sink == null) {
            return;
        }
        // The video engine wraps the sink in an adapter tied to the benchmark recorder. The
        // adapter, not the app's sink, is what gets attached to the peer connection track, and
        // only when one is returned.
        VideoSink adapter = videoEngine.addRemoteVideoSink(streamId, sink, eventDispatcher);
        if (adapter != null) {
            peerClient.setRemoteVideoSink(streamId, adapter);
        }
    }

    private void setRemoteVideoSinkInternalAdd(String streamId, VideoSink sink) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "addRemoteVideoRenderer abort, mStatus error: " + status);
            return;
        }

        String consumerKind = getConsumerKind(streamId);
        if (!consumerKind.equals("video")) {
            Logging.e("OrtcEngineImpl", "set remote video sink with non-video consumer id!");
            return;
        }

        // Add semantics: existing sinks stay attached alongside the new one.
        VideoSink adapter = videoEngine.addRemoteVideoSink(streamId, sink, eventDispatcher);
        if (adapter != null) {
            peerClient.setRemoteVideoSink(streamId, adapter);
        }
    }

    private void removeRemoteVideoSinkInternal(VideoSink sink) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "removeRemoteVideoRenderer abort, mStatus error: " + status);
            return;
        }

        videoEngine.removeRemoteVideoSink(sink);
    }

    private Boolean setWhiteBoardInternal(WhiteBoardContainer whiteBoardContainer, boolean addWhiteBoardFlag) throws Exception {
        if (whiteBoardContainer == null) {
            Logging.w("OrtcEngineImpl", "setWhiteBoard failed, whiteboard container is null");
            return false;
        }

        // The container builds its view around the signalling connection; addWhiteBoardFlag is
        // passed through unchanged.
        whiteBoardContainer.initWhiteBoardView(signalConnect, addWhiteBoardFlag);
        return true;
    }

    private List<UserInfo> getUserListInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "getUserList failed, mStatus is not INITIALIZED, but is " + status);
            return null;
        }

        // Returns the signalling layer's peer list as is, or null outside INITIALIZED.
        return signalConnect.getPeers();
    }

    private Integer getUserCountInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "getUserCount failed, mStatus is not INITIALIZED, but is " + status);
            return -1;
        }

        return signalConnect.getPeerCount();
    }

    private Integer getOpenedCameraCountInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "getOpenedCameraCount failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return -1;
        }

        return signalConnect.getOpenedCameraCount();
    }

    private Integer getOpenedMicCountInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "getOpenedMicCount failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return -1;
        }

        return signalConnect.getOpenedMicCount();
    }

    private Boolean setMicEnableTask(boolean enabled) throws Exception {
        return setMicEnableInternal(enabled);
    }

    /**
     * Enables or disables the local microphone producer. The checks run in a fixed order: room
     * connected, not destroyed, not enabling during teardown, then no-op when already in the
     * requested state. The enable and disable paths keep the self user's audio producing count in
     * step with what was actually created or closed.
     */
    public final boolean setMicEnableInternal(boolean enabled) {
        // Connectivity is checked before status, so a disconnected room reports an error even
        // during teardown.
        boolean isRoomConnect = signalConnect.isConnected();
        if (!isRoomConnect) {
            reportErrorCode(enabled ? "69009" : "69010",
                "setMicEnableInternal abort, Room is not CONNECTED but " + roomConnectState);
            return false;
        }

        if (EngineStatus.DESTROYED == status) {
            Logging.w("OrtcEngineImpl", "setMicEnableInternal abort, mStatus is DESTROYED");
            return false;
        }

        if (EngineStatus.DESTROYING == status && enabled) {
            Logging.w("OrtcEngineImpl", "setMicEnableInternal abort, mStatus is DESTROYING");
            return false;
        }

        // Asking for the current state succeeds without any server traffic.
        if (peerClient.isMicEnabled() == enabled) {
            Logging.i("OrtcEngineImpl", "setMicEnableInternal abort, mic already in state " + enabled);
            return true;
        }

        // The stats reporter is told about the operation before it is attempted, so failed
        // attempts are recorded too.
        if (roomManager != null) {
            roomManager.reportOperationStats(0, !enabled);
        }

        if (enabled) {
            SendTransportInfo sendTransportInfo = null;
            // The mic and system audio share one audio producer. A new send transport is requested
            // from the server only when that producer is closed; otherwise enableMic gets null and
            // reuses the open producer.
            boolean createTransport = peerClient.isAudioProducerClosed();
            if (createTransport) {
                sendTransportInfo = signalConnect.requestSendTransport();
                // A missing or invalid transport ends the enable with false; nothing is reported
                // to the listener here.
                if (sendTransportInfo == null || !SendTransportInfo.isValid(sendTransportInfo)) {
                    Logging.e("OrtcEngineImpl", "setMicEnableInternal(true) failed, createSendTransport from server failed");
                    return false;
                }
                Logging.i("OrtcEngineImpl", "setMicEnableInternal(true), createSendTransport from server, id:" + sendTransportInfo.transportId);
            }

            if (!peerClient.enableMic(sendTransportInfo)) {
                Logging.e("OrtcEngineImpl", "setMicEnableInternal(true) failed, get failed from PC");
                // The error reaches the listener only when an existing producer was reused; with a
                // new transport the failure is only logged.
                if (!createTransport) {
                    reportErrorCode("69009", "setMicEnableInternal failed, get failed from PC");
                }
                return false;
            }

            // The producing count goes up only when a new audio producer was created; reusing the
            // system audio producer adds nothing.
            if (createTransport) {
                updateUserProducingInfo(1, "audio");
            }
        } else {
            // disableMic returns the producer id to close, or null when there is nothing to close
            // on the server.
            String micProducerId = peerClient.disableMic();
            if (micProducerId == null) {
                // A null id while system audio is still on means the shared producer is kept for
                // it, which counts as success.
                if (peerClient.isSystemAudioOn()) {
                    Logging.i("OrtcEngineImpl", "setMicEnableInternal(false) done, leave AudioProducer for system audio");
                    return true;
                }

                Logging.w("OrtcEngineImpl", "setMicEnableInternal micProducerId is null");
                return false;
            }

            // The count is decremented before the server close, and the method's result is the
            // server's close result.
            updateUserProducingInfo(-1, "audio");
            return signalConnect.closeProducerSync(micProducerId);
        }

        return true;
    }

    /**
     * Mirrors the mic enable path: a send transport is requested only when the shared audio
     * producer is closed, and the count goes up only in that case.
     */
    private Boolean startShareSystemAudioInternal(Intent intent) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "startShareSystemAudio failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        SendTransportInfo sendTransportInfo = null;
        boolean createTransport = peerClient.isAudioProducerClosed();
        if (createTransport) {
            sendTransportInfo = signalConnect.requestSendTransport();
            if (sendTransportInfo == null || !SendTransportInfo.isValid(sendTransportInfo)) {
                Logging.e("OrtcEngineImpl", "startShareSystemAudio failed, createSendTransport from server failed");
                return false;
            }
            Logging.i("OrtcEngineImpl", "startShareSystemAudio, createSendTransport from server, id:" + sendTransportInfo.transportId);
        }

        if (!peerClient.startShareSystemAudio(intent, sendTransportInfo)) {
            Logging.e("OrtcEngineImpl", "startShareSystemAudio failed, get failed from PC");
            return false;
        }

        if (createTransport) {
            updateUserProducingInfo(1, "audio");
        }
        return true;
    }

    /**
     * Only DESTROYED is refused, so teardown can still call this while DESTROYING.
     */
    public final boolean stopShareSystemAudioInternal() {
        if (EngineStatus.DESTROYED == status) {
            Logging.w("OrtcEngineImpl", "stopShareSystemAudioInternal failed, mStatus is DESTROYED");
            return false;
        }

        String producerId = peerClient.stopSystemAudioInput();
        // An empty or null producer id means system audio did not own a producer, so nothing is
        // closed and the count stays.
        if (!TextUtils.isEmpty(producerId)) {
            signalConnect.closeProducerSync(producerId);
            updateUserProducingInfo(-1, "audio");
        }

        // Clears the projection from the audio engine even when no producer was closed.
        if (audioEngine != null) {
            audioEngine.setMediaProjection(null);
        }
        return true;
    }

    private void setSystemAudioUidInternal(int uid) {
        if (audioEngine != null) {
            audioEngine.setSystemAudioUid(uid);
        }
    }

    private String generateE2EEKeyInternal() throws Exception {
        // The key comes from the peer client; null outside INITIALIZED.
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "generateE2EEKey failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return null;
        }

        return peerClient.generateE2EEKey();
    }

    private void setE2EEKeyInternal(String key, int index) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setE2EEKey failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        peerClient.setE2EEKey(key, index);
    }

    private void setAudioVolumeListenerInternal(AudioVolumeListener listener, int intervalMs) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setAudioVolumeListener failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        peerClient.enableAudioVolumeIndication(listener, intervalMs);
    }

    private Boolean setRoleInternal(int newRole) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setRole failed, mStatus is not INITIALIZED, but is " + status);
            return false;
        }

        return signalConnect.changeRoleSync(newRole);
    }

    private Boolean changeNameInternal(String newName, String userId) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "changeName failed, mStatus is not INITIALIZED, but is " + status);
            return false;
        }

        return signalConnect.changeNameSync(newName, userId);
    }

    private List<CameraInfo> getCameraDevicesInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "getCameraDevices failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return null;
        }

        return videoEngine.getCameraDevices();
    }

    /**
     * Builds the capture attributes for the source type, then creates and starts the source. Types
     * other than CAMERA, VIRTUAL and SCREEN get default attributes.
     */
    private Integer openVideoSourceInternal(OrtcVideoSource.Type type) throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "createVideoSource abort, mStatus error: " + status);
            return -1;
        }

        OrtcVideoSource.Attributes attributes = new OrtcVideoSource.Attributes();
        // Camera and virtual sources take size, rate, facing and camera id from params and become
        // the current source type for error and disconnect handling.
        if (OrtcVideoSource.Type.CAMERA == type || OrtcVideoSource.Type.VIRTUAL == type) {
            attributes.mWidth = params.getCamVideoWidth();
            attributes.mHeight = params.getCamVideoHeight();
            attributes.mFrameRate = params.getCamVideoMaxFrameRate();
            attributes.mCameraFacing = cameraFacing;
            attributes.mCameraId = params.getCameraId();
            currentVideoSourceType = type;
        } else if (OrtcVideoSource.Type.SCREEN == type) {
            calScreenVideoResolution();
            attributes.mWidth = screenVideoWidth;
            attributes.mHeight = screenVideoHeight;
            attributes.mFrameRate = params.getScreenVideoMaxFrameRate();
            attributes.mMediaProjectionIntent = mediaProjectionIntent;
        }

        // 0 is returned after create and start with no check of their outcome.
        videoEngine.createVideoSource(type, attributes);
        videoEngine.startVideoSource(type, attributes);
        return 0;
    }

    private Integer closeVideoSourceInternal(OrtcVideoSource.Type type) throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "closeVideoSource abort, mStatus error: " + status);
            return -1;
        }

        // A producer id exists only while this type is being published. The producing count is
        // decremented only if unpublishing succeeds, while the server close is sent whenever an id
        // was found.
        String producerId = peerClient.getProducerId(type);
        if (producerId != null) {
            if (peerClient.stopPublishVideo(type)) {
                updateUserProducingInfo(-1, MediaSource.getMediaSourceByVideoSourceType(type));
            }
            signalConnect.closeProducerSync(producerId);
        }

        videoEngine.closeVideoSource(type);
        // Closing screen capture also clears the projection given to the audio engine.
        if (OrtcVideoSource.Type.SCREEN == type) {
            if (audioEngine != null) {
                audioEngine.setMediaProjection(null);
            }
        }
        Logging.i("OrtcEngineImpl", "closeVideoSource success");
        return 0;
    }

    /**
     * 是否开启了摄像头
     */
    private Boolean isCamEnabledInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "isCamEnabled failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        // Answered by the video engine; false outside INITIALIZED.
        return videoEngine.isCamEnabled();
    }

    /**
     * 打开指定camera
     */
    private Integer openCameraByIdInternal(String selectedCameraId) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "openCamera failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return -1;
        }

        videoEngine.openCameraById(selectedCameraId);
        return 0;
    }

    private Integer switchCameraInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "switchCamera failed, mStatus is not INITIALIZED, but is " + status);
            return -1;
        }

        videoEngine.switchCamera();
        return 0;
    }

    private Serializable getUsedCamFacingInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "getUsedCamFacing failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return null;
        }

        return videoEngine.getUsedCamFacing();
    }

    private Object adjustRecordVolumeInternal(int volume) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "adjustRecordVolume failed, mStatus is " + status);
            return null;
        }

        if (audioEngine != null) {
            audioEngine.adjustRecordVolume(volume);
        }

        return null;
    }

    /**
     * No status check here, so it runs in any state while the audio engine still exists.
     */
    private void reOpenAudioRecord() {
        if (audioEngine != null) {
            int ret = audioEngine.startAudioRecording();
            if (ret != 0) {
                Logging.e("OrtcEngineImpl", "reOpenAudioRecord fail");
            }
        } else {
            Logging.e("OrtcEngineImpl", "reOpenAudioRecord fail, engine is null");
        }
    }

    /**
     * Publishes or unpublishes an already open local source. The source must have a local track,
     * otherwise -1.
     */
    private Integer sendLocalVideoStreamInternal(OrtcVideoSource.Type type, boolean enable) throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "sendLocalVideoStream abort, mStatus error: " + status);
            return -1;
        }

        Logging.i("OrtcEngineImpl", "sendLocalVideoStream, type:" + type + ", enable:" + enable);

        if (videoEngine.getLocalVideoTrack(type) == null) {
            Logging.e("OrtcEngineImpl", "sendLocalVideoStream failed, video source is closed");
            return -1;
        }

        if (enable) {
            // Unlike the mic path, enabling always asks the server for a new send transport.
            SendTransportInfo sendTransportInfo = signalConnect.requestSendTransport();
            if (sendTransportInfo == null || !SendTransportInfo.isValid(sendTransportInfo)) {
                Logging.e("OrtcEngineImpl", "sendLocalVideoStream failed, createSendTransport from " +
                    "server failed");
                return -1;
            }
            Logging.i("OrtcEngineImpl", "sendLocalVideoStream, createSendTransport from server, " +
                "id:" + sendTransportInfo.transportId);

            if (!peerClient.publishVideo(type, videoEngine.getLocalVideoTrack(type), sendTransportInfo)) {
                Logging.e("OrtcEngineImpl", "sendLocalVideoStream(true) failed, get failed from PC");
                return -1;
            }
        } else {
            if (!peerClient.stopPublishVideo(type)) {
                Logging.e("OrtcEngineImpl", "sendLocalVideoStream(false) failed, get failed from PC");
                return -1;
            }
        }

        // The producing count moves by +1 or -1 under the media source name for this video type,
        // only after the peer client step succeeded.
        updateUserProducingInfo(enable ? 1 : -1, MediaSource.getMediaSourceByVideoSourceType(type));
        return 0;
    }

    /**
     * Works only on the local peer connection: there is no consumer-map lookup and no server call,
     * and 0 is returned whenever the engine is not tearing down.
     */
    private Integer pauseRemoteVideoStreamInternal(String consumerId) throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "pauseRemoteVideoStream abort, mStatus error: " + status);
            return -1;
        }

        peerClient.removeConsumerInfoAsync(consumerId);
        return 0;
    }

    /**
     * Local counterpart of pauseRemoteVideoStream, with the same lack of lookup or server call.
     */
    private Integer resumeRemoteVideoStreamInternal(String consumerId) throws Exception {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "resumeRemoteVideoStream abort, mStatus error: " + status);
            return -1;
        }

        peerClient.releaseConsumerAsync(consumerId);
        return 0;
    }

    private void muteLocalAudioStreamInternal(boolean mute) {
        if (status != EngineStatus.INITIALIZED) {
            Logging.w("OrtcEngineImpl", "muteLocalAudioStream abort, mStatus is " + status);
            return;
        }

        if (audioEngine != null) {
            audioEngine.muteLocalAudioStream(mute);
        }
    }

    /**
     * Muting local playback is done by muting remote audio streams in the audio engine.
     */
    private void muteLocalAudioPlayInternal(boolean mute) {
        if (status != EngineStatus.INITIALIZED) {
            Logging.w("OrtcEngineImpl", "muteLocalAudioPlay abort, mStatus is " + status);
            return;
        }

        if (audioEngine != null) {
            Logging.i("OrtcEngineImpl", "muteLocalAudioPlay mute:" + mute);
            audioEngine.muteRemoteAudioStream(mute);
        }
    }

    private void setAudioInputModeInternal(int audioInputMode) {
        if (audioEngine != null) {
            audioEngine.setAudioInputMode(audioInputMode);
        }
    }

    private void setAudioStreamTypeInternal(int type) {
        if (audioEngine != null) {
            audioEngine.setAudioStreamType(type);
        }
    }

    private Object enableLocalAudioInternal(boolean enabled) throws Exception {
        if (status != EngineStatus.INITIALIZED) {
            Logging.w("OrtcEngineImpl", "enableLocalAudio abort, mStatus is " + status);
            return null;
        }

        if (audioEngine != null) {
            audioEngine.enableLocalAudio(enabled);
        }

        return null;
    }

    private Boolean isMicEnabledInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "isMicEnabled failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return peerClient.isMicEnabled();
    }

    private void setVideoEnabledInternal(OrtcVideoSource.Type type, boolean enabled) {
        if (videoEngine != null) {
            videoEngine.setVideoEnabled(type, enabled);
        }
    }

    /**
     * Screen size updates need the display manager, which exists only after a screen source was
     * opened. The listener is notified even when no new size is available.
     */
    private void updateScreenCaptureSizeInternal(OrtcVideoSource.Type type) {
        if ((videoEngine == null) || (displayManager == null)) {
            Logging.e("OrtcEngineImpl", "updateScreenCaptureSize fail");
            return;
        }

        OrtcVideoSource.Attributes size = displayManager.getUpdatedScreenSize();
        if (size != null) {
            videoEngine.changeCaptureFormat(type, size);
        }

        runOnCallbackThread(this::notifyCaptureSizeChanged);
    }

    /**
     * Runs on the callback thread and reads the rotated size from the display manager, so the
     * listener receives the size as currently rotated.
     */
    private void notifyCaptureSizeChanged() {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener != null) {
            OrtcVideoSource.Attributes rotatedSize = displayManager.getRotatedScreenSize();
            listener.onCaptureSizeChanged(rotatedSize.mWidth, rotatedSize.mHeight);
        }
    }

    private void setAudioStreamVolumeInternal(String streamId, double volume) {
        if (status != EngineStatus.INITIALIZED) {
            Logging.w("OrtcEngineImpl", "setAudioStreamVolume abort, mStatus is " + status);
            return;
        }

        peerClient.setStreamVolume(streamId, volume);
    }

    private void setMirrorInternal(OrtcVideoSource.Type type, boolean mirror) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setMirror failed, mStatus is not INITIALIZED, but is " + status);
            return;
        }

        videoEngine.setMirror(type, mirror);
    }

    private Object setVideoProcessorInternal(OrtcVideoSource.Type type, VideoProcessor videoProcessor) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setVideoProcessor failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return null;
        }

        videoEngine.setVideoProcessor(type, videoProcessor);
        return null;
    }

    /**
     * Adjusts the self user's producing count for one media type by diff, normally +1 or -1.
     * Because it requires INITIALIZED, decrements made during teardown are skipped.
     */
    public final void updateUserProducingInfo(int diff, String type) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "updateUserProducingInfo failed, mStatus is not INITIALIZED, " +
                "but " + status);
            return;
        }

        if ((params != null) && (params.getSelfUserInfo() != null)) {
            signalConnect.updateUserProducingInfo(diff, params.getSelfUserInfo().mUserId, type);
        } else {
            Logging.w("OrtcEngineImpl", "failed updateUserProducingInfo, because NullPointCheck failed");
            return;
        }
    }

    /**
     * Checks only that the video engine exists. The capture size update goes through the public
     * wrapper before the rotation is applied, and the rotation call's return value is the result.
     */
    private Integer setVideoSourceRotationInternal(OrtcVideoSource.Type type, int rotation) throws Exception {
        if (videoEngine == null) {
            Logging.e("OrtcEngineImpl", "setVideoSourceRotation fail, video engine is null");
            return -1;
        }

        Logging.i("OrtcEngineImpl", "setVideoSourceRotation type=" + type + ", rotation=" + rotation);
        updateScreenCaptureSize(type);
        return videoEngine.setVideoSourceRotation(type, rotation);
    }

    /**
     * Returns the intent only so it fits the result-returning executor call.
     */
    private Intent setMediaProjectionIntentInternal(Intent intent) throws Exception {
        mediaProjectionIntent = intent;
        return intent;
    }

    private Boolean setCameraAiNightVideoInternal(boolean enable) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setCameraAiNightVideo failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        // These camera feature calls all need INITIALIZED and return the video engine's own
        // answer.
        return videoEngine.setCameraAiNightVideo(enable);
    }

    private Boolean setCameraFaceBeautyLevelInternal(int level) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setCameraFaceBeautyLevel failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return videoEngine.setFaceBeautyLevel(level);
    }

    private Boolean isCameraSupportAiNightVideoInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "isCameraSupportAiNightVideo failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return videoEngine.isSupportAiNightVideo();
    }

    private Boolean isCameraSupportFaceBeautyInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "isCameraSupportFaceBeauty failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return videoEngine.isSupportFaceBeauty();
    }

    private Boolean setCameraStabilizationInternal(boolean enable) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "setCameraStabilization failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return videoEngine.setCameraStabilization(enable);
    }

    private Boolean isCameraSupportStabilizationInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "isCameraSupportStabilization failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return videoEngine.isSupportStabilization();
    }

    /**
     * Picks a screen capture size that fits the configured size without upscaling. Both sides are
     * compared in landscape order, the smaller ratio wins, and the scale is applied to the real
     * display size.
     */
    public final void calScreenVideoResolution() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);

        // Long and short sides are taken separately so the setting's orientation does not matter:
        // 720x1280 and 1280x720 both give 1280 long, 720 short.
        int expectedW = Math.max(params.getScreenVideoWidth(), params.getScreenVideoHeight());
        int expectedH = Math.min(params.getScreenVideoWidth(), params.getScreenVideoHeight());
        int screenW = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenH = Math.min(metrics.widthPixels, metrics.heightPixels);
        float ratioW = (float) expectedW / (float) screenW;
        float ratioH = (float) expectedH / (float) screenH;
        // Example: setting 1280x720 on a 1080x2400 display gives ratios 1280/2400 ≈ 0.533 and
        // 720/1080 ≈ 0.667, so the scale is 0.533.
        float scale = Math.min(ratioW, ratioH);
        // A setting larger than the display, such as 3840x2160 on 2400x1080, gives a scale above 1
        // and is clamped, so capture runs at native size.
        if (scale > 1.0f) {
            scale = 1.0f;
        }

        // The scale is applied to the real width and height, keeping the display's orientation:
        // for the example above, 1080x2400 becomes about 576x1280.
        screenVideoWidth = (int) (scale * (float) metrics.widthPixels);
        screenVideoHeight = (int) (scale * (float) metrics.heightPixels);

        // The display manager is created on first use and always receives the latest scale factor.
        if (displayManager == null) {
            displayManager = new OrtcDisplayManager(context);
        }
        displayManager.updateScaleFactor(scale);

        Logging.i("OrtcEngineImpl", "calScreenVideoResolution, W:" + screenVideoWidth + ",H:" + screenVideoHeight +
            ", scale:" + scale + ", longSideScale:" + ratioW + ", shortSideScale:" + ratioH + ", SettingW:" +
            params.getScreenVideoWidth() + ", SettingH:" + params.getScreenVideoHeight() +
            ", ScreenW:" + metrics.widthPixels + ", ScreenH:" + metrics.heightPixels);
    }

    private Boolean sendAppStatReportInternal(String name, JSONObject data) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "sendAppStatReport failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        // The report goes to the signalling layer's handle method, which decides the result.
        return signalConnect.handle(name, data);
    }

    private Integer sendDataMessageInternal(String text) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "sendDataMessage failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return -1;
        }

        // Returns the peer client's result for the data channel send, or -1 outside INITIALIZED.
        return peerClient.sendDataMessage(text);
    }

    private void sendPaintRequestInternal(JSONObject paintRequest) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "sendPaintRequest failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            // Outside INITIALIZED the rejected request's JSON text is sent to the listener as the
            // error description.
            reportErrorCode("69051", paintRequest.toString());
            return;
        }

        signalConnect.sendPaintRequestAsync(paintRequest);
    }

    private void sendCheckPaintRequestInternal() {
        if (EngineStatus.INITIALIZED != status) {
            reportErrorCode("69052", "sendCheckPaintRequest failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        signalConnect.sendCheckPaintRequestAsync();
    }

    private Boolean sendCustomBroadcastInternal(String text, String peerId) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "sendCustomBroadcast failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return signalConnect.sendCustomBroadcastSync(text, peerId);
    }

    private void setExternalAudioSourceInternal(OrtcAudioSource audioSource) {
        if (audioEngine != null) {
            audioEngine.setExternalAudioSource(audioSource);
        }
    }

    private Boolean pushExternalAudioFrameInternal(byte[] frame) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "pushExternalAudioFrame failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        // The frame is pushed without a size check here, and true means only that it was handed to
        // the peer client.
        peerClient.pushAudioFrame(frame);
        return true;
    }

    private Boolean updateTokenInternal(AuthInfo token) throws Exception {
        // Stores the token in params; signalling reads it from there on later requests.
        if (params != null) {
            params.setAuthInfo(token);
        } else {
            Logging.w("OrtcEngineImpl", "updateToken failed, mOrtcParam is null");
            return false;
        }

        return true;
    }

    private HashMap<String, String> getAllRoomStorageInternal() throws Exception {
        // Returns a copy so the caller never holds the cache the operation thread keeps changing.
        return new HashMap<>(roomStorage);
    }

    /**
     * Checks run cheapest first: id, spatial layer, status, known consumer, then kind. Only video
     * consumers reach the server.
     */
    private Boolean setConsumerLayersInternal(String consumerId, int spatialLayer, int temporalLayer) throws Exception {
        if (TextUtils.isEmpty(consumerId)) {
            Logging.e("OrtcEngineImpl", "setConsumerPreferredLayers failed, consumerId is empty");
            return false;
        }

        if (spatialLayer < 0) {
            Logging.e("OrtcEngineImpl", "setConsumerPreferredLayers failed, spatialLayer is less than zero");
            return false;
        }

        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "setConsumerPreferredLayers failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        if (!consumers.containsKey(consumerId)) {
            Logging.e("OrtcEngineImpl", "setConsumerPreferredLayers failed with a unknown consumerId:"
                + consumerId);
            return false;
        }

        // Audio consumers have no layers, so the request is refused before any server call.
        if (consumers.get(consumerId).kind.equals("audio")) {
            Logging.e("OrtcEngineImpl", "setConsumerPreferredLayers failed, consumerId:"
                + consumerId + " is a audio track");
            return false;
        }

        return signalConnect.setConsumerPreferredLayersSync(consumerId, spatialLayer, temporalLayer);
    }

    /**
     * Pauses locally first. Only video consumers are also paused on the server, so for audio the
     * result is true once the local step succeeded.
     */
    private Boolean pauseConsumerInternal(String consumerId) throws Exception {
        if (TextUtils.isEmpty(consumerId)) {
            Logging.w("OrtcEngineImpl", "pauseConsumer failed, consumerId is empty");
            return false;
        }

        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "pauseConsumer failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        if (!consumers.containsKey(consumerId)) {
            Logging.w("OrtcEngineImpl", "pauseStream with a unknown comsumerId: " + consumerId);
            return false;
        }

        // A failed local pause stops the method before any server call.
        if (!peerClient.removeConsumerInfoAsync(consumerId)) {
            Logging.w("OrtcEngineImpl", "mPeerConnectionClient.pauseConsumer failed");
            return false;
        }

        if (consumers.get(consumerId).kind.equals("video")) {
            return signalConnect.pauseConsumerSync(consumerId);
        } else {
            return true;
        }
    }

    /**
     * Resumes locally, then always on the server, for audio and video alike, returning the
     * server's result.
     */
    private Boolean resumeConsumerInternal(String consumerId) throws Exception {
        if (TextUtils.isEmpty(consumerId)) {
            Logging.w("OrtcEngineImpl", "resumeConsumer failed, consumerId is empty");
            return false;
        }

        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "resumeConsumer failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        if (!consumers.containsKey(consumerId)) {
            Logging.w("OrtcEngineImpl", "resumeConsumer with a unknown comsumerId: " + consumerId);
            return false;
        }

        if (!peerClient.releaseConsumerAsync(consumerId)) {
            Logging.w("OrtcEngineImpl", "mPeerConnectionClient.resumeConsumer failed");
            return false;
        }

        ConsumerInfo consumerInfo = consumers.get(consumerId);
        return signalConnect.resumeConsumerSync(consumerInfo);
    }

    /**
     * The first CONNECTED, and the first one after leaveRoom and a new joinRoom, does one-time
     * setup, because leaveRoomInternal sets firstRoomConnect back to true. Every later CONNECTED
     * only reloads room storage. Any other state skips both branches and is only recorded and
     * forwarded.
     */
    private void onRoomConnectStateChangedInternal(RoomConnectState newState, RoomStateChangeReason reason) {
        // Events before initEngine finishes or during teardown are dropped entirely: neither
        // recorded in roomConnectState nor forwarded.
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onRoomConnectStateChanged abort, mStatus is not INITIALIZED, " +
                "but is " + status + ", newState:" + newState);
            return;
        }

        Logging.i("OrtcEngineImpl", "onRoomConnectStateChanged, newState: " + newState);
        RoomConnectState connected = RoomConnectState.CONNECTED;
        if (connected.equals(newState) && firstRoomConnect) {
            firstRoomConnect = false;
            peerClient.onRoomConnected();
            initRoomStorage();
            // Stats reporting starts only on this one-time path, after room storage has been
            // loaded.
            roomManager.start();
            if (params.getEnableMicFlag()) {
                Logging.i("OrtcEngineImpl", "enable mic automatically according to OrtcParam");
                // This goes through the blocking public wrapper with its 2 s limit. A failure or
                // timeout is reported with its own error code, separate from the ones
                // setMicEnableInternal reports.
                if (!setMicEnable(true)) {
                    reportErrorCode("69005", "enable mic automatically failed");
                }
            }
            if (params.getEnableCamFlag() && !params.getAutoOpenVirtualCamera()) {
                Logging.i("OrtcEngineImpl", "open camera automatically according to OrtcParam");
                // Goes through the public wrapper, and its return value is ignored.
                openVideoSource(OrtcVideoSource.Type.CAMERA);
            }
            // With instance messages enabled, a data producer is added on a new send transport;
            // failure is only logged.
            if (params.getInstanceMessageEnabled()) {
                SendTransportInfo sendTransportInfo = signalConnect.requestSendTransport();
                if (sendTransportInfo != null && SendTransportInfo.isValid(sendTransportInfo)) {
                    Logging.i("OrtcEngineImpl", "DataMessage, createSendTransport from server, id:" + sendTransportInfo.transportId);
                    peerClient.addDataProducer(sendTransportInfo);
                } else {
                    Logging.e("OrtcEngineImpl", "create DataMessage failed, createSendTransport from server failed");
                }
            }
        } else if (connected.equals(newState)) {
            // Reconnects reload storage without repeating the one-time setup.
            initRoomStorage();
        }

        // The state is recorded after the branches above, so during the one-time setup
        // roomConnectState still holds the previous state.
        roomConnectState = newState;
        runOnCallbackThread(() -> notifyRoomConnectStateChanged(newState, reason));
    }

    private void notifyRoomConnectStateChanged(RoomConnectState newState,
                                               RoomStateChangeReason reason) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }

        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onRoomConnectStateChanged abort, mOrtcListener is null");
            return;
        }

        listener.onRoomConnectStateChanged(newState, reason);
    }

    /**
     * Pauses the consumer on the local peer connection only, with no map lookup.
     */
    private void onConsumerNeedPauseInternal(String consumerId) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onConsumerNeedPause abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        Logging.i("OrtcEngineImpl", "onConsumerNeedPause:" + consumerId);
        peerClient.removeConsumerInfoAsync(consumerId);
    }

    private void onConsumerNeedResumeInternal(String consumerId) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onConsumerNeedResume abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        // Unknown ids are logged and ignored.
        ConsumerInfo consumer = consumers.get(consumerId);
        if (consumer == null) {
            Logging.w("OrtcEngineImpl", "onConsumerNeedResume failed, consumerInfo is null for consumerId: "
                + consumerId);
            return;
        }

        // Audio consumers are resumed only when the owning peer's mAudioPlayMuted flag is true;
        // otherwise the method returns without resuming.
        if (consumer.kind.equals("audio") && !consumer.peer.mAudioPlayMuted) {
            Logging.i("OrtcEngineImpl", "onConsumerNeedResume abort, this audio consumer has been paused " +
                "locally before for consumerId: " + consumerId);
            return;
        }

        Logging.i("OrtcEngineImpl", "onConsumerNeedResume:" + consumerId);
        peerClient.releaseConsumerAsync(consumerId);
    }

    /**
     * These forwarders add no state checks of their own; whatever check exists runs later on the
     * callback thread.
     */
    private void notifyMediaConnectStateInternal(MediaConnectState newState) {
        runOnCallbackThread(() -> notifyMediaConnectStateChanged(newState));
    }

    private void notifyWhiteBoardOpenInternal(boolean isOpen) {
        runOnCallbackThread(() -> notifyWhiteBoardOpen(isOpen));
    }

    private void notifyRoomTextMsgInternal(ChatMessage chatMessage) {
        runOnCallbackThread(() -> notifyRoomTextMsg(chatMessage));
    }

    private void notifyRoomCustomBroadcastInternal(String msg) {
        runOnCallbackThread(() -> notifyRoomCustomBroadcast(msg));
    }

    private void notifyMediaStatsInternal(MediaStatusReport report) {
        runOnCallbackThread(() -> notifyMediaStatsTask(report));
    }

    private void notifyCameraUnavailableInternal(String cameraId) {
        runOnCallbackThread(() -> notifyCameraUnavailable(cameraId));
    }

    private void notifyCameraAvailableInternal(String cameraId) {
        runOnCallbackThread(() -> notifyCameraAvailable(cameraId));
    }

    private void notifyNetworkTypeInternal(String networkType) {
        runOnCallbackThread(() -> notifyNetworkTypeChanged(networkType));
    }

    private void notifyPoorNetworkInternal() {
        runOnCallbackThread(this::notifyPoorNetwork);
    }

    private void notifyCameraSwitchDoneInternal(boolean isFrontCam) {
        runOnCallbackThread(() -> notifyCameraSwitchDone(isFrontCam));
    }

    private void notifyFirstFrameInternal() {
        runOnCallbackThread(this::notifyFirstFrameAvailable);
    }

    private void notifyPaintCheckInternal(JSONObject paintCheckInfo) {
        runOnCallbackThread(() -> notifyPaintCheck(paintCheckInfo));
    }

    private void notifyPaintNotificationInternal(String paintInfo) {
        runOnCallbackThread(() -> notifyPaintNotification(paintInfo));
    }

    private void notifyPaintSeqNumberCheckInternal(JSONObject info) {
        runOnCallbackThread(() -> notifyPaintSeqNumberCheck(info));
    }

    private void notifyPeerNeedLeaveInternal() {
        runOnCallbackThread(this::notifyPeerNeedLeave);
    }

    private void notifyCameraConfigChangeInternal(String cameraId, boolean success) {
        runOnCallbackThread(() -> notifyCameraConfigChangeDone(cameraId, success));
    }

    private void notifySystemShareScreenStoppedInternal() {
        runOnCallbackThread(this::notifySystemShareScreenStopped);
    }

    private void notifyActiveSpeakerInternal(String serverId) {
        runOnCallbackThread(() -> notifyActiveSpeakerChanged(serverId));
    }

    private void notifyRoomStorageQueriedInternal(JSONArray roomStorages) {
        runOnCallbackThread(() -> notifyRoomStorageQueried(roomStorages));
    }

    /**
     * Closes the last camera or virtual source through the public wrapper, then tells the listener
     * which source type stopped.
     */
    private void onCameraDisconnectedInternal() {
        closeVideoSource(currentVideoSourceType);
        runOnCallbackThread(this::notifyCameraDisconnected);
    }

    /**
     * Completes a receive request once the peer client has created the consumer. The first
     * argument is the consumer id passed from receiveRemoteStreamInternal, and created carries its
     * autoPlay flag.
     */
    private void onConsumerCreatedInternal(String transportId, ConsumerInfo consumerInfo,
                                           boolean created, UserInfo userInfo, String appData) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "receiveRemoteStream callback abort, mStatus is " +
                "not INITIALIZED, but is " + status);
            return;
        }

        // A close requested during creation wins: the new consumer is closed at once, the pending
        // entry is dropped, and the app never gets an opened event.
        if (pendingCloseConsumers.containsKey(transportId)) {
            peerClient.closeConsumer(transportId, consumerInfo.transportInfo.transportId, (currentRoom, serverId) ->
                onConsumerCreatingClosedInternal(transportId, currentRoom, serverId));

            pendingCloseConsumers.remove(transportId);
            return;
        }

        // Only from this point does the consumer count as received, so later close requests go
        // straight to the peer connection.
        receivedConsumers.put(transportId, consumerInfo);

        if ("video".equals(consumerInfo.kind)) {
            eventDispatcher.onConsumerEvent(RoomBenchmark.BenchmarkEvent.NEW_VIDEO_CONSUMER_CREATED,
                consumerInfo.id);
        }
        // With autoPlay set, the consumer is resumed on the server right after creation.
        if (created) {
            signalConnect.resumeConsumerSync(consumerInfo);
        }

        Logging.i("OrtcEngineImpl", "onConsumerCreated callback from PeerConnectionClient:" + transportId);
        runOnCallbackThread(() -> notifyRemoteStreamOpened(userInfo, appData, consumerInfo));
    }

    /**
     * The peer client's close callback hops back to the operation thread before consumers is
     * changed.
     */
    private void onConsumerCreatingClosedInternal(String transportId, String serverId, String resolve) {
        operationExecutor.runInOperationThread(() -> closeCreatingConsumer(transportId, resolve));
    }

    /**
     * Removes the consumer from both maps before notifying, so a repeated receive request for this
     * id is rejected as unknown.
     */
    private void onConsumerClosedInternal(String consumerId, String ownerId, ConsumerInfo consumerInfo) {
        receivedConsumers.remove(consumerId);
        consumers.remove(consumerId);

        Logging.i("OrtcEngineImpl", "onConsumerClosed callback from PeerConnectionClient:" + consumerId);

        runOnCallbackThread(() -> notifyConsumerClosedInternal(ownerId, consumerId, consumerInfo));
    }

    /**
     * Runs on the callback thread. The producing-count decrement mirrors notifyRemoteStreamOpened:
     * a paused consumer was never counted, so it is not decremented. If the listener has
     * been collected the method returns early, and the decrement is skipped as well.
     */
    private void notifyConsumerClosedInternal(String resolve, String transportId, ConsumerInfo consumerInfo) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onConsumerClosed abort, mOrtcListener is null");
            return;
        }

        listener.onRemoteStreamClosed(resolve, transportId,
                StreamInfo.getStreamType(consumerInfo.kind));

        if (consumerInfo.producerPaused) {
            Logging.i("OrtcEngineImpl", "this consumer had been paused by its producer, skip it");
        } else {
            signalConnect.updateProducingInfo(-1, consumerInfo);
        }
    }

    /**
     * Tells the app a stream id is gone; the maps are not changed here.
     */
    private void notifyConsumerClosed(String consumerId) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onConsumerClosed abort, because OrtcListener is null");
            return;
        }

        listener.onClosedStreamInfo(consumerId);
    }

    private void notifyUserInfoChanged(UserInfo info) {
        // Like the other notifiers with a status check, this runs on the callback thread, so
        // events that arrive during teardown are dropped there.
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onUserInfoChanged abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onUserInfoChanged abort, because listener is null");
            return;
        }

        listener.onUserInfoChanged(info);
    }

    private void notifyUserEnterTask(UserInfo info) {
        runOnCallbackThread(() -> notifyUserEnterInternal(info));
    }

    private void notifyUserEnterInternal(UserInfo info) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onUserEnter abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onUserEnter abort, because OrtcListener is null");
            return;
        }

        listener.onUserJoined(info);
    }

    private void notifyUserLeaveInternal(UserInfo info) {
        runOnCallbackThread(() -> notifyUserExit(info));
    }

    private void notifyUserExit(UserInfo info) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onUserExit abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onUserExit abort, because userInfo or OrtcListener is null");
            return;
        }

        listener.onUserLeaved(info);
    }

    /**
     * Applies one storage event from the server to the cache, then forwards it to the listener.
     */
    private Object onRoomStorageDataReceivedInternal(JSONObject info) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onRoomStorageDataReceived abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return null;
        }

        // optString gives an empty string for missing fields, so a malformed event turns into an
        // empty type and key.
        String type = info.optString("type");
        String key = info.optString("key");
        String value = info.optString("value");

        // "add" and "update" both overwrite, and "delete" removes. Any other type leaves the cache
        // untouched but is still forwarded.
        switch (type) {
            case "add":
            case "update":
                roomStorage.put(key, value);
                break;
            case "delete":
                roomStorage.remove(key);
                break;
            default:
                break;
        }

        Logging.i("OrtcEngineImpl", "onRoomStorageDataReceived, roomStorage:" + roomStorage.toString());
        // The listener is notified whether or not the cache changed.
        runOnCallbackThread(() -> notifyRoomStorageDataReceived(type, key, value));
        return null;
    }

    /**
     * Loads the server's storage snapshot into the cache. Entries are added or overwritten;
     * nothing is removed here, so keys missing from the snapshot stay cached.
     */
    public final void initRoomStorage() {
        JSONObject info = signalConnect.requestRoomStorageSync();
        if (info == null) {
            Logging.w("OrtcEngineImpl", "initRoomStorage abort, roomStorage is null");
            return;
        }
        Logging.i("OrtcEngineImpl", "initRoomStorage, roomStorage:" + info.toString());

        // An empty snapshot leaves the cache as it was.
        if (info.length() != 0) {
            Iterator<String> keys = info.keys();

            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                String value = info.optString(key);
                roomStorage.put(key, value);
            }
        }
    }


    /**
     * Removes the consumer id given by the peer client's close callback from consumers.
     */
    private void closeCreatingConsumer(String consumerId, String closedId) {
        Logging.i("OrtcEngineImpl", "Close consumer:" + consumerId + " when it is created");
        consumers.remove(closedId);
    }

    /**
     * Only known consumers are forwarded to the listener as closed; the maps stay unchanged until
     * the app stops receiving the stream.
     */
    private void onConsumerClosedRequest(String consumerId, String transportId) {
        if (!consumers.containsKey(consumerId)) {
            Logging.w("OrtcEngineImpl", "server want to close a not exist consumer: " + consumerId +
                " from: " + transportId);
            return;
        }

        Logging.i("OrtcEngineImpl", "onConsumerClosed, consumerId:" + consumerId +
            ", transportId:" + transportId);

        runOnCallbackThread(() -> notifyConsumerClosed(consumerId));
    }


    /**
     * The receive listener created here calls the app's onRemoteDataMessage directly from wherever
     * the data consumer delivers it, without runOnCallbackThread.
     */
    private void onCreateNewDataConsumerInternal(DataConsumerInfo info) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onCreateNewDataConsumer abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        if (peerClient != null) {
            peerClient.addDataConsumerAsync(info, new ZalreVelEngine.RecvListener() {
                @Override
                public void onMessage(String text) {
                    Logging.i("OrtcEngineImpl", "onMessage " + text);
                    OrtcListener listener;
                    if (listenerRef != null) {
                        listener = listenerRef.get();
                    } else {
                        listener = null;
                    }
                    if (listener == null) {
                        Logging.w("OrtcEngineImpl", "RecvListener onMessage abort, because mOrtcListener" +
                            " is null");
                        return;
                    }

                    listener.onRemoteDataMessage(text);
                }
            });
        }
    }

    private void notifyOpenedStreamInfo(StreamInfo notice) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onConsumerNeedCreate abort, because OrtcListener is " +
                "null");
            return;
        }

        listener.onOpenedStreamInfo(notice);
    }

    /**
     * Counts the producer as producing only if it was not paused at creation;
     * notifyConsumerClosedInternal applies the same rule when it decrements.
     */
    private void notifyRemoteStreamOpened(UserInfo userInfo, String appData, ConsumerInfo consumerInfo) {
        OrtcListener listener = listenerRef != null ? listenerRef.get() : null;

        if (listener == null) {
            Logging.w("OrtcEngineImpl", "receiveRemoteStream callback abort, because " +
                "OrtcListener is null");
            return;
        }

        listener.onRemoteStreamOpened(userInfo, appData, StreamInfo.getStreamType(consumerInfo.kind),
            MediaSource.getMediaSourceFromAppData(consumerInfo.appData),
            ConsumerInfo.getAppDataFlag(consumerInfo.appData), 0);

        if (!consumerInfo.producerPaused) {
            signalConnect.updateProducingInfo(1, consumerInfo);
        }
    }

    /**
     * Handles both directions of a receive request; the third argument is the autoPlay flag from
     * the public call.
     */
    private void receiveRemoteStreamInternal(String consumerId, boolean receive, boolean onlyReceiveVideo) {
        if (EngineStatus.DESTROYING == status || EngineStatus.DESTROYED == status) {
            Logging.e("OrtcEngineImpl", "receiveRemoteStream abort, mStatus error: " + status);
            return;
        }

        final ConsumerInfo consumer = consumers.get(consumerId);
        if (consumer == null) {
            Logging.w("OrtcEngineImpl", "receiveRemoteStream(" + receive + ") with not exist" +
                " consumer id: " + consumerId);
            return;
        }

        Logging.i("OrtcEngineImpl", "receiveRemoteStream:" + consumerId + ", receive:" + receive +
            ", autoPlay:" + onlyReceiveVideo);

        if (receive) {
            // A second receive for a stream already created is ignored.
            if (receivedConsumers.containsKey(consumerId)) {
                Logging.w("OrtcEngineImpl", "stream has already received: " + consumerId);
                return;
            }

            // The creation callback hops back to the operation thread, so consumer bookkeeping
            // stays on that thread.
            peerClient.createConsumerAsync(consumer, onlyReceiveVideo, (userInfo, appData, ignored) -> {
                operationExecutor.runInOperationThread(() -> {
                    onConsumerCreatedInternal(consumerId, consumer, onlyReceiveVideo, userInfo, appData);
                });
            });
        } else {
            // Received consumers are closed on the peer connection now, and bookkeeping is done
            // when its callback returns.
            if (receivedConsumers.containsKey(consumerId)) {
                peerClient.closeConsumer(consumerId, consumer.transportInfo.transportId, (ownerId, closedConsumerId) -> {
                    operationExecutor.runInOperationThread(() -> {
                        onConsumerClosedInternal(closedConsumerId, ownerId, consumer);
                    });
                });
            } else {
                Logging.w("OrtcEngineImpl", "receiveRemoteVStream close with a not opened " +
                    "consumer: " + consumerId);
                // A consumer that is not yet created is parked, and onConsumerCreatedInternal
                // closes it as soon as creation finishes.
                pendingCloseConsumers.put(consumerId, consumer);
            }
        }
    }

    private void onIceNeedRestartInternal() {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onIceNeedRestart abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        peerClient.restartIce();
    }

    private void notifyMediaStatsTask(MediaStatusReport report) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onMediaStats abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onMediaStats abort, OrtcListener is null");
            return;
        }

        listener.onStatsReport(report);
    }

    private void notifySystemShareScreenStopped() {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onSystemShareScreenStopped failed, OrtcListener is null");
            return;
        }

        listener.onSystemShareScreenStopped();
    }

    /**
     * Wraps a code and description into an ErrorInfo and sends it down the normal error path.
     */
    public final void reportErrorCode(String code, String description) {
        postError(new ErrorInfo(code, description));
    }

    /**
     * Errors go through the operation thread before the callback thread, so each is queued behind
     * work already waiting there.
     */
    public final void postError(ErrorInfo errInfo) {
        operationExecutor.runInOperationThread(() -> notifyErrorTask(errInfo));
    }

    private void notifyErrorTask(ErrorInfo errInfo) {
        runOnCallbackThread(() -> notifyErrorInternal(errInfo));
    }

    private void notifyErrorInternal(ErrorInfo errInfo) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.e("OrtcEngineImpl", "notifyError abort, listener is null");
            return;
        }

        Logging.w("OrtcEngineImpl", "notifyError ErrCode:" + errInfo.mErrCode +
            ", errorDescription:" + errInfo.mDescription);

        listener.onError(errInfo);
    }

    private void notifyUserInfoChangedInternal(UserInfo info) {
        runOnCallbackThread(() -> notifyUserInfoChanged(info));
    }

    private void notifyCameraConfigChangeDone(String selectedCameraId, boolean open) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onCameraConfigChangeDone abort, OrtcListener is null");
            return;
        }

        listener.onCameraConfigChangeDone(selectedCameraId, open);
    }

    private void notifyCameraUnavailable(String cameraId) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onCameraUnavailable abort, OrtcListener is null");
            return;
        }

        listener.onCameraUnavailable(cameraId);
    }

    private void notifyCameraDisconnected() {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onCameraDisconnected abort, OrtcListener is null");
            return;
        }

        listener.onCapturerStopped(currentVideoSourceType);
    }

    private void notifyCameraAvailable(String cameraId) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onCameraAvailable abort, OrtcListener is null");
            return;
        }

        listener.onCameraAvailable(cameraId);
    }

    private void notifyNetworkTypeChanged(String networkType) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onNetworkTypeChanged abort, OrtcListener is null");
            return;
        }

        listener.onNetworkTypeChanged(networkType);
    }

    private void notifyPoorNetwork() {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onPoorNetwork abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onPoorNetwork abort, OrtcListener is null");
            return;
        }

        listener.onPoorNetwork();
    }

    /**
     * Runs on the callback thread and reads the video engine and params from there.
     */
    private void notifyCameraSwitchDone(boolean success) {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onCameraSwitchDone abort, OrtcListener is null");
            return;
        }

        if (success) {
            // After a successful switch the facing used by later camera opens follows the camera
            // actually in use.
            cameraFacing = videoEngine.getUsedCamFacing();
            Logging.i("OrtcEngineImpl", "onCameraSwitchDone mCameraFacing:" + cameraFacing);
            List<CameraInfo> cameraInfos = videoEngine.getCameraDevices();
            String selectedCameraId = params.getCameraId();
            // If the selected camera id names a physical (non-virtual) camera, it is cleared from
            // params, so later opens send a null camera id with the updated facing.
            for (CameraInfo cameraInfo : cameraInfos) {
                if (cameraInfo.mCameraId.equals(selectedCameraId) && !cameraInfo.mIsVirtualCamera) {
                    params.setCameraId(null);
                    break;
                }
            }
        }
        // The listener is told the outcome whether or not it was successful.
        listener.onCameraSwitchDone(success);
    }

    private void notifyFirstFrameAvailable() {
        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onCameraConfigChangeDone abort, OrtcListener is null");
            return;
        }

        listener.onFirstFrameAvailable();
    }

    private void notifyPaintCheck(JSONObject paintCheckInfo) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "onPaintCheckReceived abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onPaintCheckReceived abort, because listener is null");
            return;
        }

        listener.onPaintCheckReceived(paintCheckInfo);
    }

    private void notifyPaintNotification(String paintInfo) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "onPaintNotificationReceived abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onPaintNotificationReceived abort, because listener is null");
            return;
        }

        listener.onPaintNotificationReceived(paintInfo);
    }

    private void notifyPaintSeqNumberCheck(JSONObject info) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "onPaintSeqNumberCheckReceived abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onPaintSeqNumberCheckReceived abort, because listener is null");
            return;
        }

        listener.onPaintSeqNumberCheckReceived(info);
    }

    private void notifyPeerNeedLeave() {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onPeerNeedLeave abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onPeerNeedLeave abort, because OrtcListener is null");
            return;
        }

        listener.onPeerNeedLeave();
    }

    private void notifyActiveSpeakerChanged(String streamId) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onActiveSpeakerChanged abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onActiveSpeakerChanged abort, because OrtcListener is null");
            return;
        }

        listener.onActiveSpeakerChanged(streamId);
    }

    private void notifyMediaConnectStateChanged(MediaConnectState newState) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onMediaConnectStateChanged abort, mStatus is not INITIALIZED, " +
                "but is " + status + ", newState: " + newState);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onMediaConnectStateChanged abort, " +
                "because OrtcListener is null, newState: " + newState);
            return;
        }

        Logging.i("OrtcEngineImpl", "onMediaConnectStateChanged, newState: " + newState);
        listener.onMediaConnectStateChanged(newState);
    }

    private void notifyRoomTextMsg(ChatMessage chatMessage) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onRoomTextMsgReceived abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onRoomTextMsgReceived abort, because OrtcListener is null");
            return;
        }

        listener.onRoomTextMsgReceived(chatMessage);
    }

    private void notifyRoomCustomBroadcast(String msg) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onRoomCustomBroadcastReceived abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onRoomCustomBroadcastReceived abort, because mOrtcListener is null");
            return;
        }

        listener.onRoomCustomBroadcastReceived(msg);
    }

    private void notifyWhiteBoardOpen(boolean isOpen) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onWhiteBoardOpen abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onWhiteBoardOpen abort, OrtcListener is null");
            return;
        }

        listener.onWhiteBoardOpen(isOpen);
    }

    private void notifyRoomStorageQueried(JSONArray result) {
        if (EngineStatus.INITIALIZED != status) {
            Logging.e("OrtcEngineImpl", "onRoomStorageQueried abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        OrtcListener listener;
        if (listenerRef != null) {
            listener = listenerRef.get();
        } else {
            listener = null;
        }
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onRoomStorageQueried abort, because mOrtcListener is " +
                "null");
            return;
        }

        listener.onRoomStorageQueried(result);
    }

    private void notifyRoomStorageDataReceived(String type, String key, String value) {
        // The storage event is rebuilt as a RoomStorageMessage from its three strings.
        OrtcListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener == null) {
            Logging.w("OrtcEngineImpl", "onRoomStorageDataReceived abort, because OrtcListener is" +
                " null");
            return;
        }

        RoomStorageMessage message = new RoomStorageMessage(type, key, value);
        listener.onRoomStorageDataReceived(message);
    }

    /**
     * Leaves the room but keeps the engine usable. Signalling, the peer client and stats are
     * released, auth info is dropped, all consumer maps are cleared, and firstRoomConnect is reset
     * so the next join repeats the one-time setup.
     */
    private Boolean leaveRoomInternal() throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "leaveRoom failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        if (signalConnect != null) {
            signalConnect.leaveRoomSync();
        } else {
            Logging.w("OrtcEngineImpl", "leaveRoom warning, mDefaultSignalConnect is null");
        }

        // The peer client is released after the leave request, so the server is told before local
        // transports go away.
        peerClient.release();
        params.setAuthInfo(null);
        roomManager.stop();
        roomManager.reset();

        consumers.clear();
        receivedConsumers.clear();
        pendingCloseConsumers.clear();
        firstRoomConnect = true;
        // Status stays INITIALIZED, so joinRoom can be called again.
        status = EngineStatus.INITIALIZED;
        return true;
    }

    /**
     * Starts joining; the result arrives later through onRoomConnectStateChanged. Both failures
     * here report an error to the listener.
     */
    private void joinRoomInternal(String roomId, AuthInfo token, int role) {
        if (TextUtils.isEmpty(roomId)) {
            reportErrorCode("69001", "joinRoom failed, because roomId is null or empty");
            return;
        }

        if (EngineStatus.INITIALIZED != status) {
            reportErrorCode("69001", "joinRoom failed, mStatus is not INITIALIZED, " +
                "but is " + status);
            return;
        }

        Logging.i("OrtcEngineImpl", "joinRoom, roomId:" + roomId + ", selfUserId:" +
            params.getSelfUserInfo().mUserId);

        // The self user's producing count is reset before each join, so counts from an earlier
        // room do not carry over.
        params.getSelfUserInfo().resetProducingCount();
        roomManager.init(roomId, params);
        // A null token keeps whatever auth info params already holds, such as one set through
        // updateToken.
        if (token != null) {
            params.setAuthInfo(token);
        }
        signalConnect.enterRoom(roomId, role);
    }

    /**
     * The peer client is set up from the server's message; false outside INITIALIZED.
     */
    private Boolean onSignalParamGottenInternal(IncomingMessage message) throws Exception {
        if (EngineStatus.INITIALIZED != status) {
            Logging.w("OrtcEngineImpl", "onSignalParamGotten abort, mStatus is not INITIALIZED, " +
                "but is " + status);
            return false;
        }

        return peerClient.init(message);
    }

    /**
     * Reads the handler field once, so the null check and the post use the same reference even if
     * teardown nulls the field meanwhile. After teardown the runnable is dropped.
     */
    public final void runOnCallbackThread(Runnable runnable) {
        Handler handler = this.callbackHandler;
        if (handler == null) {
            return;
        }

        // Work already on the callback thread runs inline rather than being posted behind other
        // queued callbacks.
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns the consumer's kind, or an empty string for an unknown id, so callers can compare
     * without a null check.
     */
    public final String getConsumerKind(@NotNull String consumerId) {
        if (!consumers.containsKey(consumerId)) {
            Logging.w("OrtcEngineImpl", "no such consumerId in consumer map:" + consumerId);
            return "";
        }

        return consumers.get(consumerId).kind;
    }

    /**
     * Disposes the current dump manager if there is one, then releases the shared instance through
     * the static call.
     */
    public final void disposeAudioDataDump() {
        AudioDataDumpManager audioDataDumpManager = AudioDataDumpManager.getAudioDataDumpManager();
        if (audioDataDumpManager != null) {
            audioDataDumpManager.dispose();
        }

        AudioDataDumpManager.destory();
    }

    /**
     * Lifecycle states in order. INITIALIZED lasts across leaveRoom and rejoin; DESTROYING and
     * DESTROYED are never left.
     */
    public enum EngineStatus {
        NEW,
        INITIALIZED,
        DESTROYING,
        DESTROYED
    }
}
