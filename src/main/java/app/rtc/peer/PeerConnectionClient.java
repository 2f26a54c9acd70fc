/*
 * Runs one client's media session over separate send and receive transports. It builds a peer
 * connection factory from chosen encoder and decoder factories, loads a device from the router's
 * capabilities, creates transports on demand keyed by transport id, and opens or closes audio and
 * video producers, consumers and data channels on them. Most public calls queue their work on one
 * operation executor, and several also hold that executor's monitor so the queued body cannot
 * overlap init, release or destroy. Errors and transport events reach the host through a weakly
 * held MediaCallback on a second executor, while two background threads poll statistics for media
 * reports and for volume indication. init reads mFactory, so setAudioEngine, which builds the
 * factory, is expected to run before it.
 */
package app.rtc.peer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import route.MediaCallback;

import com.oplus.ortc.AudioTrack;
import com.oplus.ortc.CryptoOptions;
import com.oplus.ortc.DefaultVideoDecoderFactory;
import com.oplus.ortc.DefaultVideoEncoderFactory;
import com.oplus.ortc.EglBase;
import com.oplus.ortc.FrameDecryptor;
import com.oplus.ortc.FrameEncryptor;
import com.oplus.ortc.Loggable;
import com.oplus.ortc.Logging;
import com.oplus.ortc.OplusAesFrameDecryptor;
import com.oplus.ortc.OplusAesFrameEncryptor;
import com.oplus.ortc.PeerConnectionFactory;
import com.oplus.ortc.RtpParameters;
import com.oplus.ortc.SoftwareVideoDecoderFactory;
import com.oplus.ortc.SoftwareVideoEncoderFactory;
import com.oplus.ortc.VideoCodecInfo;
import com.oplus.ortc.VideoDecoderFactory;
import com.oplus.ortc.VideoEncoderFactory;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.VideoTrack;
import com.oplus.ortc.audio.AudioDeviceModule;
import com.oplus.ortc.audio.JavaAudioDeviceModule;
import com.oplus.ortc.engine.audio.AudioVolumeListener;
import com.oplus.ortc.engine.audio.OrtcAudioEngine;
import com.oplus.ortc.engine.audio.VolumeInfo;
import com.oplus.ortc.engine.concurrent.OperationExecutor;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.MediaConnectState;
import com.oplus.ortc.engine.def.MediaSource;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.signaling.util.JsonUtils;
import com.oplus.ortc.engine.video.OrtcVideoSource;
import com.oplus.ortc.zalrevel.ZalreVelEngine;
import com.oplus.ortc.mediasoup.Consumer;
import com.oplus.ortc.mediasoup.Device;
import com.oplus.ortc.mediasoup.MediasoupClient;
import com.oplus.ortc.mediasoup.MediasoupException;
import com.oplus.ortc.mediasoup.PeerConnection;
import com.oplus.ortc.mediasoup.Producer;
import com.oplus.ortc.mediasoup.RecvTransport;
import com.oplus.ortc.mediasoup.SendTransport;
import com.oplus.ortc.mediasoup.Transport;

import app.stats.SysPerformanceCollector;

import http2Connection.StatsCollector;
import http2Connection.MediaStatsSnapshot;
import http2Connection.StatsUtil;
import http2Connection.PeerStat;

import source.IncomingMessage;
import source.SendTransportInfo;
import source.ConsumerInfo;
import source.DataConsumerInfo;

import handshake.ConsumerRegistry;
import zalrevel.ZalreVelManager;
import app.source.SourceType;
import app.report.StatsReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";

    /**
     * The single audio producer shared by microphone and system audio capture. It stays open while
     * either source is on, and the stats collectors read it under mSignalingLock.
     */
    public Producer mAudioProducer;
    public OrtcAudioEngine mAudioEngine;
    /**
     * Id of the send transport that carries the audio producer. addAudioInput records it when
     * given transport info and reuses it when called without any; removeAudioInput uses it to find
     * the holder whose producer ids must be updated.
     */
    public String mAudioProducerTransportId;
    public JavaAudioDeviceModule.AudioRecordSamplesReadyCallback mAudioRecordCallback;
    public AudioVolumeListener mAudioVolumeListener;
    public AudioDeviceModule mAudioDeviceModule;
    /**
     * Set by init from the loaded device's canProduce("audio"); addAudioInput returns false at
     * once while this is false.
     */
    public boolean mCanProduceAudio;
    /**
     * Held weakly, so the host may be collected while this client lives; every notification path
     * reads it, checks for null and drops the event if the host is gone.
     */
    public final WeakReference<MediaCallback> mCallbackRef;
    /**
     * A second executor, separate from the operation executor, that delivers errors and
     * connect-state changes to the host so a slow callback does not stall media operations.
     */
    public final OperationExecutor mCallbackExecutor;
    public final Context mContext;
    public final EglBase mEglBase;
    public final PeerConfig mConfig;
    public Device mDevice;
    /**
     * Codec for camera, virtual and file video; the constructor forces it to MULTIPLEX when
     * multiplex is enabled, while mScreenCodec keeps the configured screen codec.
     */
    public PeerConfig.VideoCodec mEncoderCodec;
    public final ConsumerRegistry mConsumerRegistry;
    /**
     * mProducerStats and mConsumerStats feed the periodic media report, and the two audio
     * collectors feed volume indication; entries are removed when their producer or consumer
     * closes so closed streams drop out of later snapshots.
     */
    public final StatsCollector mConsumerStats;
    public final StatsCollector mAudioConsumerStats;
    public final StatsCollector mAudioProducerStats;
    public final StatsCollector mProducerStats;
    /**
     * At most one video producer per source type; writes and the stats snapshot synchronize on the
     * map itself, and getProducerId reads it under the executor monitor.
     */
    public final HashMap<OrtcVideoSource.Type, Producer> mProducersByType;
    /**
     * Created by setE2EEKey and attached to each new producer, while mFrameDecryptor goes on each
     * new consumer, but only when mRequireFrameEncryption is set.
     */
    public FrameEncryptor mFrameEncryptor;
    public FrameDecryptor mFrameDecryptor;
    /**
     * Receive transports keyed by transport id; each holder carries a count of the consumers using
     * it.
     */
    public final ConcurrentHashMap<String, RecvTransportHolder> mRecvTransports;
    public final ConcurrentHashMap<String, SendTransportHolder> mSendTransports;
    /**
     * Set by markDestroying; init, enableMic and startShareSystemAudio refuse to start while it is
     * true, and both stats threads leave their loops when they next check it.
     */
    public boolean mIsDestroying;
    /**
     * Together with mSystemAudioOn this decides whether the shared audio producer may be closed:
     * removeAudioInput closes it only after both are false.
     */
    public boolean mMicEnabled;
    /**
     * Set by init; it receives the local RTP and SCTP capabilities and, for each transport created
     * here, its ICE parameters, which restartIce later replays.
     */
    public IncomingMessage mSignalingParams;
    public PeerConfig.VideoCodec mScreenCodec;
    /**
     * Built once in init and passed to every transport this client creates, so all of them share
     * the same RTC configuration and factory.
     */
    public PeerConnection.Options mOptions;
    /**
     * removeAudioInput closes and clears the producer under this lock, and both producer stats
     * collectors read it under the same lock.
     */
    public final Object mSignalingLock; // Guards mAudioProducer.
    public final OperationExecutor mOperationExecutor;
    public PeerConnectionFactory mFactory;
    public SysPerformanceCollector mSysPerformanceCollector;
    /**
     * Guards against starting a second MediaStatsThread when onRoomConnected is called again.
     */
    public boolean mStatsThreadStarted;
    public StatsReporter mMediaStatsListener;

    public boolean mSystemAudioOn;

    public ZalreVelManager mZalreVelEngine;
    public boolean mRequireFrameEncryption;

    /**
     * True while volume indication is on; mVolIntervalMs is the sleep between polls, 250 unless
     * changed by enableAudioVolumeIndication.
     */
    public boolean mIsVolAvailable;
    public int mVolIntervalMs;
    /**
     * The volume thread that currently owns the indication; it is volatile because each running
     * thread compares itself with this field on every loop pass to notice a replacement.
     */
    private volatile Thread mVolThread;
    private final Object mVolLock = new Object();

    /**
     * Set from the engine's return codes, 0 meaning success; the remove methods act only while
     * their flag is true.
     */
    public boolean mDataProducerActive;
    public boolean mDataConsumerActive;
    /**
     * Set as soon as a consume or produce call returns without exception; after that setE2EEKey
     * refuses to change keys.
     */
    public boolean mTransmissionStarted;

    /**
     * Stores the configuration, creates the executors, maps and stats collectors, and initializes
     * the native client with field trials derived from the configuration. The factory and device
     * are left null here; setAudioEngine and init create them.
     */
    public PeerConnectionClient(Context context,
                                EglBase eglBase,
                                MediaCallback callback,
                                @NotNull PeerConfig config,
                                Loggable loggable,
                                Logging.Severity severity) {
        mContext = context;
        mEglBase = eglBase;
        mCallbackRef = new WeakReference<>(callback);
        mConfig = config;
        mEncoderCodec = config.videoCodec;
        mScreenCodec = config.screenVideoCodec;
        mRequireFrameEncryption = config.e2eeEnabled;
        // For example, with multiplex enabled and videoCodec VP8, the encoder codec becomes
        // MULTIPLEX; createPeerConnectionFactory then also picks the software decoder factory.
        if (config.multiplexEnabled && mEncoderCodec != PeerConfig.VideoCodec.MULTIPLEX) {
            Logging.i(TAG, "enable multiplex, change codec from " + mEncoderCodec + " to multiplex");
            mEncoderCodec = PeerConfig.VideoCodec.MULTIPLEX;
        }
        mProducersByType = new HashMap<>();
        mRecvTransports = new ConcurrentHashMap<>();
        mSendTransports = new ConcurrentHashMap<>();
        mConsumerRegistry = new ConsumerRegistry();
        mSignalingLock = new Object();
        mOperationExecutor = new OperationExecutor("PCOperation");
        mCallbackExecutor = new OperationExecutor("PCCallback");
        mFactory = null;
        mDevice = null;
        mCanProduceAudio = false;
        mAudioProducerTransportId = null;
        mProducerStats = new StatsCollector();
        mConsumerStats = new StatsCollector();
        mAudioProducerStats = new StatsCollector();
        mAudioConsumerStats = new StatsCollector();
        mSysPerformanceCollector = null;
        mAudioProducer = null;
        mAudioEngine = null;
        mAudioRecordCallback = null;
        mZalreVelEngine = null;
        mMediaStatsListener = null;
        mStatsThreadStarted = false;
        mIsDestroying = false;
        mOptions = null;
        mAudioDeviceModule = null;
        mSignalingParams = null;
        mSystemAudioOn = false;

        this.mAudioVolumeListener = null;
        this.mIsVolAvailable = false;
        this.mVolIntervalMs = 250;

        mFrameEncryptor = null;
        mFrameDecryptor = null;

        // mConfig and mContext must already be assigned here, because buildFieldTrials reads them
        // as well as its argument.
        final String fieldTrials = buildFieldTrials(config);
        Logging.d(TAG, "Initialize ORTC Field trials: " + fieldTrials);
        MediasoupClient.initialize(context, fieldTrials, loggable, severity);
    }

    /**
     * Concatenates one "Name/Value/" segment per enabled feature into a single field trial string.
     * The playout delay segment is always present; for example min 0, max 100 and nothing else
     * enabled gives "WebRTC-ForcePlayoutDelay/min_ms:0,max_ms:100/".
     */
    public final String buildFieldTrials(@NotNull PeerConfig config) {
        String result = "";

        // add field trials from application
        result += forcePlayoutDelayTrial(config.minPlayoutDelayMs, config.maxPlayoutDelayMs);
        // Zero or a negative render delay leaves the render delay trial out entirely.
        if (config.renderDelayMs > 0) {
            result += customizedRenderDelayTrial(config.renderDelayMs);
        }
        OrtcParams.VideoCodecMode mode = config.videoCodecMode;
        if (OrtcParams.VideoCodecMode.SVC == mode) {
            result += getSvcTrial(config.spatialLayerNum, config.temporalLayerNum);
        }
        if (config.redForOpusEnabled) {
            result += "WebRTC-Audio-Red-For-Opus/Enabled/";
            Logging.i(TAG, "Enable Red for Opus field trial.");
        }
        if (config.audioNackEnabled) {
            result += "ORTC-Audio-Nack/Enabled/";
            Logging.d(TAG, "Enable Audio Nack field trial.");
        }
        // mConfig is the same object as config once the constructor has assigned it, so mixing the
        // two names reads the same settings.
        if (mConfig.multiplexEnabled) {
            result += "ORTC-Multiplex/Enabled/";
        }
        if (mConfig.dtxEnabled) {
            result += "ORTC-Audio-Dtx-For-Opus/Enabled/";
            Logging.i(TAG, "Enable Dtx for Opus field trial.");
        }
        if (mConfig.aiNoiseSuppressionEnabled) {
            // getAiModelPath returns an empty string on any failure, and then the noise
            // suppression trial is simply left out.
            String path = getAiModelPath();
            if (path.isEmpty()) {
                Logging.e(TAG, "Get AI model path is failed");
            } else {
                // The path arrives URL-encoded, so its slashes appear as %2F and cannot be
                // mistaken for segment separators.
                result += "ORTC-AINoiseSuppression"
                        + "/Enabled-" + path
                        + "/";
            }
        }
        if (mConfig.flexFecEnabled) {
            result += "WebRTC-FlexFEC-03-Advertised/Enabled/";
            result += "WebRTC-FlexFEC-03/Enabled/";
            Logging.i(TAG, "Enable FlexFEC field trial.");
        }
        if (mConfig.audioDumpEnabled) {
            Logging.d(TAG, "Enable Audio Dump field trial.");
            result += "ORTC-Audio-Dump/Enabled/";

            final File audioDumpCacheDir = mContext.getExternalCacheDir();
            if (audioDumpCacheDir == null) {
                Logging.e(TAG, "Audio Dump cache dir is unavailable");
            } else {
                // '/' separates the fields of a field trial string, so the slashes in the cache
                // path are replaced by '|'; for example "/a/b" becomes "|a|b".
                final String audioDumpDir = audioDumpCacheDir.getAbsolutePath().replace("/", "|");
                Logging.d(TAG, "Set Audio Dump cache dir: " + audioDumpDir);
                result += String.format("ORTC-Audio-Dump-Dir/dir:%s/",
                        audioDumpDir);
            }
        }
        if (mConfig.audioOutNsEnabled) {
            Logging.d(TAG, "Enable Audio Out NS field trial.");
            result += "ORTC-Audio-Out-Ns/Enabled/";
        }

        return result;
    }

    /**
     * For 40 this yields "ORTC-CustomizedRenderDelay/Enabled,render_delay:40/".
     */
    public static String customizedRenderDelayTrial(int renderDelayMs) {
        return String.format("ORTC-CustomizedRenderDelay/Enabled,render_delay:%s/", Integer.valueOf(renderDelayMs));
    }

    public static String forcePlayoutDelayTrial(int minDelayMs, int maxDelayMs) {
        return String.format("WebRTC-ForcePlayoutDelay/min_ms:%s,max_ms:%s/",
                Integer.valueOf(minDelayMs), Integer.valueOf(maxDelayMs));
    }

    /**
     * For 3 spatial and 3 temporal layers this yields
     * "WebRTC-SupportVP9SVC/EnabledByFlag_3SL3TL/".
     */
    public static String getSvcTrial(int spatialLayers, int temporalLayers) {
        return String.format("WebRTC-SupportVP9SVC/EnabledByFlag_%sSL%sTL/",
                Integer.valueOf(spatialLayers), Integer.valueOf(temporalLayers));
    }

    /**
     * Copies the bundled model asset into the cache and returns its absolute path URL-encoded as
     * UTF-8. Any failure, whether a copy error, a missing file or an encoding error, yields an
     * empty string, which callers test with isEmpty.
     */
    public final String getAiModelPath() {
        try {
            File modelFile = copyAssetToCache("dccrn_litev2_hop160_b480_20210913.mnn");
            // copyAssetToCache deletes the file when copying fails, so this check is how that
            // failure shows up here.
            if (!modelFile.exists()) {
                Logging.e(TAG, "dccrn_litev2_hop160_b480_20210913.mnndoes not exist");
                return "";
            }
            try {
                return URLEncoder.encode(modelFile.getAbsolutePath(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logging.e(TAG, "urlencoded path of dccrn_litev2_hop160_b480_20210913.mnn failed");
                e.printStackTrace();
                return "";
            }
        } catch (IOException | AssertionError e) {
            Logging.e(TAG, "copy dccrn_litev2_hop160_b480_20210913.mnn failed");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the cached copy of an asset, copying it from the app's assets when needed. A cached
     * file larger than 1024 bytes is returned untouched; a new file or one of 1024 bytes or less,
     * such as an empty placeholder, is copied again.
     */
    public final File copyAssetToCache(String fileName) throws IOException {
        File cacheDir = mContext.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        } else if (file.length() > 1024L) {
            // A previously copied file is reused.
            return file;
        }
        // Copy errors are logged, not thrown; a partly written file is deleted so that it is not
        // reused later.
        try (BufferedInputStream input = new BufferedInputStream(mContext.getAssets().open(fileName));
             BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file, false))) {
            // The output stream opens with append set to false, so a short earlier file is
            // truncated and overwritten in 1024-byte chunks rather than extended.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException | AssertionError e) {
            Logging.e(TAG, "write dccrn_litev2_hop160_b480_20210913.mnn to cache failed");
            e.printStackTrace();
            file.delete();
        }
        return file;
    }

    /**
     * Picks the encoder and decoder factories and builds the peer connection factory with an audio
     * device module from the audio engine. mAudioEngine must already be set, because the audio
     * device module is created from it.
     */
    public final void createPeerConnectionFactory() {
        Logging.i(TAG, "createPeerConnectionFactory()");
        VideoEncoderFactory encoderFactory = null;

        // The software encoder factory is kept only if it supports both the camera codec and the
        // screen codec; if either is missing, the default factory below is used instead.
        if (!mConfig.hardwareEncoderEnabled) {
            encoderFactory = new SoftwareVideoEncoderFactory();
            if (!supportsCodec(encoderFactory, mEncoderCodec) || !supportsCodec(encoderFactory, mScreenCodec)) {
                Logging.w(TAG, "Software Encoder is not supported, changed to Hardware Encoder");
                encoderFactory = null;
            }
        }
        if (encoderFactory == null) {
            // True when either the camera or the screen codec is H264 high profile, and passed to
            // the default encoder factory.
            boolean preferH264 = (PeerConfig.VideoCodec.H264_HIGH_PROFILE == mEncoderCodec
                    || PeerConfig.VideoCodec.H264_HIGH_PROFILE == mScreenCodec);
            Logging.i(TAG, "createPeerConnectionFactory prefer screen video codec:" + mScreenCodec);
            encoderFactory = new DefaultVideoEncoderFactory(
                    mEglBase.getEglBaseContext(), true, preferH264);
        }

        VideoDecoderFactory decoderFactory;
        // Multiplex or an explicit software decoder setting forces the software decoder factory;
        // otherwise the default factory is used with the configured fallback flag.
        if (mConfig.multiplexEnabled || mConfig.softwareDecoderEnabled) {
            Logging.i(TAG, "multiplex or SWDecoder enabled, use software decoder");
            decoderFactory = new SoftwareVideoDecoderFactory();
        } else {
            decoderFactory = new DefaultVideoDecoderFactory(mEglBase.getEglBaseContext(),
                    mConfig.decoderFallbackEnabled);
        }

        // Kept in a field so release() can release it separately from the factory.
        mAudioDeviceModule = mAudioEngine.createJavaAudioDevice(mAudioRecordCallback, mConfig.audioDumpEnabled);

        mFactory = PeerConnectionFactory.builder()
                .setOptions(null)
                .setAudioDeviceModule(mAudioDeviceModule)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }

    /**
     * Compares the codec's name with the factory's supported codecs, ignoring case. A codec with
     * no mapped name returns false, which makes createPeerConnectionFactory fall back to the
     * default encoder factory.
     */
    public final boolean supportsCodec(@NotNull VideoEncoderFactory factory,
                                       @NotNull PeerConfig.VideoCodec codec) {
        String codecName = getCodecName(codec);
        if (codecName == null) {
            Logging.w(TAG, "codec type may be wrong: " + codec);
            return false;
        }
        VideoCodecInfo[] supportedCodecs = factory.getSupportedCodecs();
        for (int i = 0; i < supportedCodecs.length; i++) {
            if (supportedCodecs[i].name.equalsIgnoreCase(codecName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both H264 variants map to "H264", so supportsCodec does not tell baseline from high profile.
     */
    public final String getCodecName(@NotNull PeerConfig.VideoCodec codec) {
        switch (codec) {
            case VP8:
                return "VP8";
            case VP9:
                return "VP9";
            case H264_BASE_LINE:
            case H264_HIGH_PROFILE:
                return "H264";
            case MULTIPLEX:
                return "multiplex";
            default:
                return null;
        }
    }

    /**
     * Runs on the operation thread. It makes sure the receive transport exists, replaces any
     * consumer with the same id, consumes the remote producer, pauses it when needed, registers it
     * and carries over the old video sink. On success it tells the listener; on any failure it
     * returns without calling the listener.
     */
    private void createConsumer(
            final ConsumerInfo consumerInfo,
            final boolean needPreProcess,
            final ConsumerCreatedListener listener) {
        Logging.i(TAG, "checkANR createConsumer enter OperationThread");
        Consumer consumer = null;
        // When the transport already exists this call adds one to its holder's reference count, so
        // each consumer created here holds one reference that closeConsumerInternal later
        // releases.
        if (!createRecvTransportIfNeeded(consumerInfo)) {
            Logging.e(TAG, "no RecvTransport when createConsumer");
            return;
        }
        final RecvTransportHolder recvHolder = mRecvTransports.get(consumerInfo.transportInfo.transportId);
        if (recvHolder == null) {
            Logging.w(TAG, "createNewConsumer failed, no receive transport");
            return;
        }
        // An existing consumer with the same id is closed before consuming again; its entry is
        // kept so a video sink attached to it can be moved to the new consumer below.
        final ConsumerRegistry.ConsumerEntry entry =
                this.mConsumerRegistry.removeAndCloseConsumer(consumerInfo.id);
        Logging.i(TAG, "checkANR createConsumer after removeAndCloseConsumer");
        try {
            consumer = recvHolder.recvTransport.consume(mConsumerListener,
                    consumerInfo.id,
                    consumerInfo.producerId,
                    consumerInfo.kind,
                    consumerInfo.rtpParameters,
                    consumerInfo.appData);
            mTransmissionStarted = true;
            // The decryptor is attached only when frame encryption is required and setE2EEKey has
            // created one.
            if (mRequireFrameEncryption && mFrameDecryptor != null) {
                consumer.setFrameDecryptor(mFrameDecryptor);
            }
        } catch (MediasoupException e) {
            // The exception leaves consumer null, so the null check below logs and returns after
            // the error reaches the host.
            tellErrPass("69042", "createNewConsumer encounter exception:" + e);
        }
        if (consumer == null) {
            Logging.e(TAG, "createNewConsumer failed, consumer is null, consumerInfo: "
                    + consumerInfo.describe());
            return;
        }

        // The consumer keeps running only when pre-processing is requested and the remote producer
        // is not paused; for example needPreProcess true with producerPaused true still pauses it.
        if (!needPreProcess || consumerInfo.producerPaused) {
            consumer.pause();
        }

        mConsumerRegistry.addConsumer(consumerInfo.peer.mUserId,
                consumer.getId(), consumer, consumerInfo.transportInfo.transportId);

        // Only a video consumer that replaced an entry with a sink gets that sink back, both on
        // its track and in the new registry entry.
        if ("video".equals(consumerInfo.kind) && entry != null && entry.sink != null) {
            ((VideoTrack) consumer.getTrack()).addSink(entry.sink);
            mConsumerRegistry.getConsumer(consumer.getId()).sink = entry.sink;
        }

        Logging.i(TAG, "onNew" + consumerInfo.kind + "Consumer consumerInfo:" + consumerInfo.describe());

        final String mediaSource = MediaSource.getMediaSourceFromAppData(consumerInfo.appData);
        listener.onConsumerCreated(consumerInfo.peer, consumerInfo.id, mediaSource);
    }

    private void removeConsumerInfo(String id) {
        mConsumerRegistry.removeConsumerInfo(id);
    }

    /**
     * Replays the stored ICE parameters on every transport recorded in mSignalingParams: send
     * transports first, then receive transports. Ids with no live holder are logged and skipped,
     * as are empty parameters; a MediasoupException stops the whole pass, so a failure on a send
     * transport also skips every receive transport.
     */
    private void restartIceInternal() {
        try {
            for (Map.Entry<String, String> entry
                    : mSignalingParams.getSendIceParameters().entrySet()) {
                String transportId = entry.getKey();
                String iceParameters = entry.getValue();
                final SendTransportHolder sendHolder = mSendTransports.get(transportId);
                if (sendHolder != null && sendHolder.sendTransport != null) {
                    if (TextUtils.isEmpty(iceParameters)) {
                        Logging.e(TAG, "restartIce for sendTransport failed, iceParams is empty");
                        continue;
                    }
                    sendHolder.sendTransport.restartIce((iceParameters));
                    Logging.i(TAG, "restartIce for sendTransport: "
                            + sendHolder.sendTransport.getId());
                } else {
                    Logging.w(TAG, "restartIce cannot find sendTransport id:" + transportId);
                }
            }
            for (Map.Entry<String, String> entry
                    : mSignalingParams.getRecvIceParameters().entrySet()) {
                String transportId = entry.getKey();
                String iceParameters = entry.getValue();
                final RecvTransportHolder recvHolder = mRecvTransports.get(transportId);
                if (recvHolder != null && recvHolder.recvTransport != null) {
                    if (TextUtils.isEmpty(iceParameters)) {
                        Logging.e(TAG, "restartIce for recvTransport failed, iceParams is empty");
                        continue;
                    }
                    recvHolder.recvTransport.restartIce((iceParameters));
                    Logging.i(TAG, "restartIce for recvTransport: "
                            + recvHolder.recvTransport.getId());
                } else {
                    Logging.w(TAG, "restartIce cannot find recvTransport" + transportId);
                }
            }
        } catch (MediasoupException e) {
            Logging.e(TAG, "restartIce encounter exception", e);
        }
    }

    /**
     * Runs under the executor monitor through onRoomConnected; starts the media stats thread the
     * first time a peer id is present and does nothing on later calls.
     */
    private void onRoomConnectedInternal() {
        if (TextUtils.isEmpty(mConfig.peerId)) {
            Logging.w(TAG, "onRoomConnected failed, NullPointerCheck failed");
            return;
        }
        if (!mStatsThreadStarted) {
            mStatsThreadStarted = true;
            new MediaStatsThread().start();
        }
    }

    /**
     * Wraps a send transport with the ids of the producers placed on it, so
     * stopPublishVideoInternal and removeAudioInput can find and update the holder that owns a
     * producer.
     */
    public class SendTransportHolder {
        public SendTransport sendTransport;
        public final Set<String> producerIds;

        public SendTransportHolder(SendTransport transport) {
            this.sendTransport = transport;
            this.producerIds = new HashSet<>();
        }

        public synchronized void addProducerId(String producerId) {
            Logging.i(TAG, "add Producer:" + producerId + " into:" + this.sendTransport.getId());
            this.producerIds.add(producerId);
        }

        public synchronized void removeProducerId(String producerId) {
            Logging.i(TAG, "remove Producer:" + producerId + " from:" + this.sendTransport.getId());
            this.producerIds.remove(producerId);
        }

        public synchronized boolean containsProducerId(String producerId) {
            return this.producerIds.contains(producerId);
        }
    }

    // Create Device.
    public synchronized boolean init(@NotNull final IncomingMessage signalingParams) {
        // init holds both this object's monitor and the executor's monitor, so tasks queued
        // through runSynchronized cannot run their bodies until the device is loaded.
        synchronized (mOperationExecutor) {
            if (mIsDestroying) {
                Logging.w(TAG, "init abort, mIsDestroying is true");
                return false;
            }
            if (TextUtils.isEmpty(mConfig.peerId)) {
                Logging.w(TAG, "init failed, NullPointerCheck failed");
                return false;
            }
            // Stored before the device loads so that the transports created later can record their
            // ICE parameters in it.
            mSignalingParams = signalingParams;
            mDevice = new Device();

            // No ICE servers are configured; remote candidates are passed to each transport when
            // it is created.
            List<com.oplus.ortc.PeerConnection.IceServer> iceServerList = new ArrayList<>();

            com.oplus.ortc.PeerConnection.RTCConfiguration configuration =
                    new com.oplus.ortc.PeerConnection.RTCConfiguration(iceServerList);
            // TCP candidates are disabled, all media is bundled on one transport with RTCP
            // multiplexed, gathering continues after the first candidates, and IPv6 is disabled,
            // on Wi-Fi as well.
            configuration.tcpCandidatePolicy = com.oplus.ortc.PeerConnection.TcpCandidatePolicy.DISABLED;
            configuration.bundlePolicy = com.oplus.ortc.PeerConnection.BundlePolicy.MAXBUNDLE;
            configuration.rtcpMuxPolicy = com.oplus.ortc.PeerConnection.RtcpMuxPolicy.REQUIRE;
            configuration.continualGatheringPolicy =
                    com.oplus.ortc.PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            configuration.keyType = com.oplus.ortc.PeerConnection.KeyType.ECDSA;
            configuration.enableDtlsSrtp = true;
            configuration.sdpSemantics = com.oplus.ortc.PeerConnection.SdpSemantics.UNIFIED_PLAN;
            configuration.disableIpv6 = true;
            configuration.disableIPv6OnWifi = true;
            // Add this for frame encryption.
            configuration.cryptoOptions = CryptoOptions.builder()
                    .setRequireFrameEncryption(mRequireFrameEncryption)
                    .createCryptoOptions();

            mOptions = new PeerConnection.Options();
            mOptions.setRTCConfig(configuration);
            mOptions.setFactory(mFactory);
            try {
                // Loads the router's capabilities and writes the device's resulting local RTP and
                // SCTP capabilities back into the signaling parameters. Any MediasoupException
                // makes init return false before the performance collector exists, so
                // getMediaStats keeps returning null.
                mDevice.load(signalingParams.getRouterRtpCapabilities(), mOptions);
                final String rtpCapabilities = mDevice.getRtpCapabilities();
                signalingParams.setRtpCapabilities(rtpCapabilities);
                String sctpCapabilities = mDevice.getSctpCapabilities();
                Logging.v(TAG, "local sctp :" + sctpCapabilities);
                signalingParams.setSctpCapabilities(sctpCapabilities);
                mCanProduceAudio = mDevice.canProduce("audio");
            } catch (MediasoupException e) {
                Logging.w(TAG, "init encounter Exception:" + e);
                return false;
            }

            // Created only after a successful load; getMediaStats returns null until it exists.
            mSysPerformanceCollector = new SysPerformanceCollector(mContext, mDevice.getHz());

            return true;
        }
    }

    /**
     * Returns true when a usable send transport exists for the id, creating it if absent. A holder
     * that is present but has no transport counts as failure. Unlike receive transports, send
     * transports keep no reference count.
     */
    public final boolean createSendTransportIfNeeded(final SendTransportInfo transportInfo) {
        if (mSendTransports.containsKey(transportInfo.transportId)) {
            final SendTransportHolder sendHolder = mSendTransports.get(transportInfo.transportId);
            if (sendHolder == null || sendHolder.sendTransport == null) {
                Logging.e(TAG, "createSendTransportIfNeeded failed, sendTransportHolder " +
                        "or sendTransport is null");
                return false;
            } else {
                Logging.i(TAG, "createSendTransportIfNeeded sendTransport already exists, " +
                        "reuse it, id:" + sendHolder.sendTransport.getId());
                return true;
            }
        }
        SendTransport sendTransport = null;
        try {
            sendTransport = mDevice.createSendTransport(mSendTransportListener,
                    transportInfo.transportId,
                    transportInfo.iceParameters,
                    transportInfo.iceCandidates,
                    transportInfo.dtlsParameters,
                    transportInfo.sctpParameters,
                    mOptions,
                    null);
        } catch (MediasoupException e) {
            Logging.e(TAG, "createSendTransport encounter exception", e);
            return false;
        }
        if (sendTransport == null) {
            Logging.e(TAG, "createSendTransport failed, sendTransport is null");
            return false;
        } else {
            Logging.i(TAG, "createSendTransport success, id:" + transportInfo.transportId);
            mSendTransports.put(transportInfo.transportId, new SendTransportHolder(sendTransport));

            // Recorded so restartIce can later restart ICE on this transport.
            mSignalingParams.putSendIceParameters(transportInfo.transportId, transportInfo.iceParameters);
            return true;
        }
    }

    /**
     * Returns true when a usable receive transport exists for the consumer's transport id. A new
     * holder starts with one reference, and reusing an existing one adds one; for example three
     * consumers on one transport leave its count at 3.
     */
    public final boolean createRecvTransportIfNeeded(ConsumerInfo producerInfo) {
        if (!SendTransportInfo.isValid(producerInfo.transportInfo)) {
            Logging.w(TAG, "createRecvTransportIfNeeded return, caused no transport info");
            return false;
        }

        if (!mRecvTransports.containsKey(producerInfo.transportInfo.transportId)) {
            RecvTransport recvTransport = null;
            try {
                recvTransport = mDevice.createRecvTransport(mRecvTransportListener,
                        producerInfo.transportInfo.transportId,
                        producerInfo.transportInfo.iceParameters,
                        producerInfo.transportInfo.iceCandidates,
                        producerInfo.transportInfo.dtlsParameters,
                        producerInfo.transportInfo.sctpParameters,
                        mOptions,
                        null);
            } catch (MediasoupException e) {
                Logging.e(TAG, "createRecvTransport encounter exception", e);
                return false;
            }
            if (recvTransport == null) {
                Logging.w(TAG, "createRecvTransportIfNeeded failed, recvTransport is null");
                return false;
            } else {
                Logging.i(TAG, "createRecvTransport success id:" + recvTransport.getId());
                mRecvTransports.put(producerInfo.transportInfo.transportId, new RecvTransportHolder(recvTransport));
                mSignalingParams.putRecvIceParameters(producerInfo.transportInfo.transportId,
                        producerInfo.transportInfo.iceParameters);
            }
        } else {
            final RecvTransportHolder recvHolder = mRecvTransports.get(producerInfo.transportInfo.transportId);
            if (recvHolder == null || recvHolder.recvTransport == null) {
                Logging.e(TAG, "createRecvTransportIfNeeded failed, recvTransportHolder " +
                        "or recvTransport is null");
                return false;
            } else {
                Logging.i(TAG, "createRecvTransportIfNeeded already have, reuse it, id:" +
                        recvHolder.recvTransport.getId());
                recvHolder.retainRef();
                return true;
            }
        }
        return true;
    }

    /**
     * refCount counts the consumers using this transport: it starts at 1 for the consumer whose
     * creation built the transport, rises on each reuse and falls in closeConsumerInternal.
     */
    public class RecvTransportHolder {
        public RecvTransport recvTransport;
        public int refCount;

        public RecvTransportHolder(final RecvTransport transport) {
            this.recvTransport = transport;
            this.refCount = 1;
        }

        public synchronized void releaseRef() {
            this.refCount--;
        }

        public synchronized void retainRef() {
            this.refCount++;
        }
    }

    public void onRoomConnected() {
        runSynchronized(this::onRoomConnectedInternal);
    }

    /**
     * The lock is held while queuing, and runWithLock takes it again when the task runs. A queued
     * task body therefore never overlaps init, release, destroy or another caller that holds the
     * same monitor.
     */
    public final void runSynchronized(Runnable runnable) {
        synchronized (mOperationExecutor) {
            mOperationExecutor.runInOperationThread(() -> runWithLock(runnable));
        }
    }

    /**
     * This runs on the operation thread and takes the same monitor that init, release and destroy
     * hold.
     */
    private void runWithLock(Runnable runnable) {
        synchronized (mOperationExecutor) {
            runnable.run();
        }
    }

    /**
     * Builds the factory at once, so the engine must be non-null; each call builds a new factory
     * and audio device module and stores them in the fields.
     */
    public void setAudioEngine(final OrtcAudioEngine audioEngine) {
        mAudioEngine = audioEngine;
        createPeerConnectionFactory();
    }

    /**
     * Applies the volume only to audio consumers; unknown ids are logged and video consumers are
     * silently skipped.
     */
    private void setConsumerVolume(final String audioConsumerId, final double volume) {
        final ConsumerRegistry.ConsumerEntry entry = this.mConsumerRegistry.getConsumer(audioConsumerId);
        if (entry == null || entry.consumer == null) {
            Logging.w(TAG, "change volume of a unknown consumer:" + audioConsumerId);
            return;
        }
        if (entry.consumer.getKind().equals("audio")) {
            ((AudioTrack) entry.consumer.getTrack()).setVolume(volume);
        }
    }

    /**
     * Only the queuing happens under the executor monitor; the queued createConsumer call itself
     * runs without it, unlike tasks passed through runSynchronized.
     */
    public void createConsumerAsync(
            final ConsumerInfo consumerInfo,
            final boolean needPreProcess,
            @NotNull final ConsumerCreatedListener listener) {
        Logging.i(TAG, "checkANR createConsumer in");
        synchronized (mOperationExecutor) {
            Logging.i(TAG, "checkANR createConsumer got lock");
            mOperationExecutor.runInOperationThread(() -> {
                createConsumer(consumerInfo, needPreProcess, listener);
            });
        }
    }

    /**
     * Closes and unregisters a consumer, releases its transport reference, drops its stats and
     * tells the listener. When no registered consumer with a peer id exists, the listener is not
     * called. The reference is released only when the caller's transport id matches the one
     * recorded for the consumer.
     */
    private void closeConsumerInternal(String consumerId, final String transportId,
                                       ConsumerClosedListener listener) {
        Logging.i(TAG, "checkANR closeConsumer enter OperationThread");
        final ConsumerRegistry.ConsumerEntry entry = this.mConsumerRegistry.removeAndCloseConsumer(consumerId);
        Logging.i(TAG, "checkANR closeConsumer after removeAndCloseConsumer");
        if (entry == null || entry.consumer == null || TextUtils.isEmpty(entry.peerId)) {
            Logging.w(TAG, "closeConsumer maybe failed, consumer is null or peerId is empty");
            return;
        }
        if (transportId.equals(entry.transportId)) {
            final RecvTransportHolder recvHolder = mRecvTransports.get(transportId);
            if (recvHolder != null) {
                recvHolder.releaseRef();
            } else {
                Logging.w(TAG, "cannot find corresponding transport when closeConsumer");
            }
        }
        this.mConsumerStats.remove(consumerId);
        this.mAudioConsumerStats.remove(consumerId);
        Logging.i(TAG, "closeConsumer:" + consumerId);
        listener.onConsumerClosed(entry.peerId, consumerId);
    }

    public void setStreamVolume(@NotNull final String audioConsumerId, final double volume) {
        Logging.i(TAG, "setStreamVolume audioConsumerId:" + audioConsumerId + ", volume:" + volume);
        mOperationExecutor.runInOperationThread(() -> {
                setConsumerVolume(audioConsumerId, volume);
        });
    }

    public void enableAudioVolumeIndication(final AudioVolumeListener listener, final int interval) {
        mOperationExecutor.runInOperationThread(() -> {
            setAudioVolumeCallback(listener, interval);
        });
    }

    /**
     * Turns indication on by starting a new volume thread, or off by clearing the flag so the
     * running thread ends after its current sleep. A non-null listener while indication is already
     * on is ignored, so enabling with listener A at 250 and then listener B at 100 keeps A at 250;
     * a null listener while off does nothing.
     */
    private void setAudioVolumeCallback(final AudioVolumeListener listener, int interval) {
        synchronized (mVolLock) {
            if (listener == null && this.mIsVolAvailable) {
                this.mIsVolAvailable = false;
            } else if (listener != null && !this.mIsVolAvailable) {
                this.mIsVolAvailable = true;
                this.mAudioVolumeListener = listener;
                this.mVolIntervalMs = interval;
                mVolThread = new AudioVolumeThread();
                mVolThread.start();
            }
        }
    }

    /**
     * Runs under the executor monitor, so the sink change cannot interleave with init, release or
     * another runSynchronized task.
     */
    public void setRemoteVideoSink(String consumerId, VideoSink sink) {
        runSynchronized(() -> {
            setRemoteVideoSinkInternal(consumerId, sink);
        });
    }

    /**
     * When the consumer is not registered yet, the sink is parked in the registry as pending.
     * Otherwise any previous sink is removed from the track before the new one is added, so frames
     * never go to both.
     */
    private void setRemoteVideoSinkInternal(final String consumerId, final VideoSink sink) {
        ConsumerRegistry.ConsumerEntry consumerEntry =
                mConsumerRegistry.getConsumer(consumerId);
        if (consumerEntry == null) {
            mConsumerRegistry.setPendingSink(consumerId, sink);
            Logging.w(TAG, "setRemoteVideoSink, no consumer now, return");
            return;
        }
        if (!(consumerEntry.consumer.getTrack() instanceof VideoTrack)) {
            Logging.e(TAG, "set remote video sink with non-video consumer id!");
            return;
        }
        VideoTrack remoteVideoTrack = (VideoTrack) consumerEntry.consumer.getTrack();
        assert (remoteVideoTrack != null);
        if (consumerEntry.sink != null) {
            Logging.i(TAG, "setRemoteVideoSink remove old sink consumerId:" + consumerId +
                    ", oldSink:" + consumerEntry.sink.hashCode());
            remoteVideoTrack.removeSink(consumerEntry.sink);
        }
        consumerEntry.sink = sink;
        remoteVideoTrack.addSink(sink);
        Logging.i(TAG, "setRemoteVideoSink consumerId:" + consumerId + ", newSink:" + sink.hashCode());
    }

    private void pushExternalAudioFrame(final byte[] audioFrame) {
        if (mAudioEngine != null) {
            mAudioEngine.pushExternalAudioFrame(audioFrame, 0L);
        }
    }

    /**
     * Returns true once the frame is queued; whether the engine accepted it is not reported.
     */
    public boolean pushAudioFrame(final byte[] audioFrame) {
        mOperationExecutor.runInOperationThread(() -> {
                pushExternalAudioFrame(audioFrame);
        });
        return true;
    }

    /**
     * Returns true as soon as the release is queued, before it has run.
     */
    public boolean releaseConsumerAsync(String consumerId) {
        runSynchronized(() -> {
            releaseConsumer(consumerId);
        });
        return true;
    }

    private void releaseConsumer(final String consumerId) {
        mConsumerRegistry.releaseConsumer(consumerId);
    }

    public boolean removeConsumerInfoAsync(String consumerId) {
        runSynchronized(() -> {
            removeConsumerInfo(consumerId);
        });
        return true;
    }

    /**
     * Rejects a null intent or a destroying client before queuing, then waits for the result on
     * the operation thread; an empty result from the executor becomes false.
     */
    public boolean startShareSystemAudio(final Intent intent,
                                         final SendTransportInfo transportInfo) {
        if (intent == null) {
            Logging.w(TAG, "startShareSystemAudio failed, NullPointerCheck failed");
            return false;
        }
        if (mIsDestroying) {
            Logging.w(TAG, "startShareSystemAudio abort, mIsDestroying is true");
            return false;
        }
        return mOperationExecutor.runInOperationThreadWithResult(() -> {
            return addSystemAudioInput(intent, transportInfo);
        }).orElse(false);
    }

    /**
     * These wrappers declare Exception so they fit the executor's result-returning task type.
     */
    private Boolean addSystemAudioInput(Intent intent, SendTransportInfo transportInfo) throws Exception {
        return addAudioInput(false, intent, transportInfo);
    }

    private Boolean addMicInput(SendTransportInfo transportInfo) throws Exception {
        return addAudioInput(true, null, transportInfo);
    }

    /**
     * Sets the reporter that MediaStatsThread sends snapshots to and destroys when the thread
     * ends.
     */
    public void setAudioVolumeCallbackRef(final StatsReporter listener) {
        mMediaStatsListener = listener;
    }

    /**
     * Waits for addAudioInput on the operation thread; an empty result from the executor counts as
     * failure.
     */
    public boolean enableMic(final SendTransportInfo transportInfo) {
        Logging.i(TAG, "enableMic");
        if (mIsDestroying) {
            Logging.w(TAG, "enableMic abort, mIsDestroying is true");
            return false;
        }
        boolean result = mOperationExecutor.runInOperationThreadWithResult(() -> {
            return addMicInput(transportInfo);
        }).orElse(false);
        if (result) {
            mMicEnabled = true;
        } else {
            Logging.e(TAG, "enableMic failed, cannot addAudioInput");
        }
        return result;
    }

    /**
     * Starts microphone or system audio capture on the shared audio producer. With transport info
     * it ensures the send transport and produces a new producer on it. Without transport info it
     * only starts recording when the producer is still open; if the producer is gone, it produces
     * again on the previously recorded transport id.
     */
    public final boolean addAudioInput(boolean isMic, Intent intent, SendTransportInfo transportInfo) {
        Logging.i(TAG, "addAudioInput() isMic=" + isMic);
        if (!mCanProduceAudio) {
            Logging.w(TAG, "addAudioInput() abort, cannot produce audio");
            return false;
        }
        if (mAudioEngine == null) {
            Logging.e(TAG, "addAudioInput() audio engine is not ready");
            return false;
        }
        if (transportInfo != null) {
            Logging.i(TAG, "addAudioInput id:" + transportInfo.transportId);
            // createSendTransportIfNeeded runs here under the executor monitor, so transport
            // creation does not overlap init, release or destroy.
            synchronized (mOperationExecutor) {
                if (!createSendTransportIfNeeded(transportInfo)) {
                    Logging.e(TAG, "addAudioInput() SendTransport is not ready");
                    return false;
                }
            }
            mAudioProducerTransportId = transportInfo.transportId;
        } else if (!isAudioProducerClosedInt()) {
            // The audio producer is still alive, only the recording has to start.
            if (isMic) {
                mMicEnabled = true;
                mAudioEngine.startMicRecording();
            } else {
                mSystemAudioOn = true;
                mAudioEngine.startSystemRecording(intent);
            }
            return true;
        }
        // When the engine returns no track, no producer is created, but the recording below still
        // starts and the method returns true.
        AudioTrack audioTrack = mAudioEngine.getAudioTrack();
        if (audioTrack != null) {
            // The source tag is "camera" for the microphone and "screen" for system audio; with
            // peer id p1 the microphone gives "p1_camera_audio".
            String appData = isMic ? buildSourceJson("camera", "audio") : buildSourceJson("screen", "audio");
            final SendTransportHolder sendHolder = mSendTransports.get(mAudioProducerTransportId);
            if (sendHolder == null) {
                Logging.e(TAG, "addAudioInput failed, no corresponding sendTransport");
                return false;
            }
            Producer producer;
            try {
                // Audio is produced with no encodings and no codec options; the producer is kept
                // both locally and in mAudioProducer.
                producer = mAudioProducer = sendHolder.sendTransport.produce(mAudioProducerListener,
                        audioTrack, null, null, appData);
            } catch (MediasoupException e) {
                tellErrPass("69041", "addAudioInput produce encounter exception:" + e);
                return false;
            }
            mTransmissionStarted = true;
            // A failure to attach the encryptor is logged and the producer is still used.
            if (mRequireFrameEncryption && mFrameEncryptor != null) {
                try {
                    producer.setFrameEncryptor(mFrameEncryptor);
                } catch (Exception e) {
                    Logging.e(TAG, "addAudioInput catch exception: " + e.getMessage());
                }
            }
            // On a bad producer the field is cleared first, so removeAudioInput only stops
            // recording flags that are already on and closes nothing.
            if (isBadProducer(mAudioProducer)) {
                Logging.e(TAG, "addAudioInput failed, cannot create producer, isMic:" + isMic);
                mAudioProducer = null;
                removeAudioInput(isMic);
                return false;
            }
            sendHolder.addProducerId(mAudioProducer.getId());
        }
        if (isMic) {
            mMicEnabled = true;
            mAudioEngine.startMicRecording();
        } else {
            mSystemAudioOn = true;
            mAudioEngine.startSystemRecording(intent);
        }
        return true;
    }

    /**
     * Stops one audio source and closes the shared producer once neither source is on; returns
     * that producer's id, or null while the producer stays open. For example, with both on,
     * removeAudioInput(true) only stops the microphone and returns null; a later
     * removeAudioInput(false) closes the producer and returns its id.
     */
    public final String removeAudioInput(boolean isMic) {
        final OrtcAudioEngine audioEngine = mAudioEngine;
        if (audioEngine != null) {
            if (isMic && mMicEnabled) {
                mMicEnabled = false;
                audioEngine.stopMicRecording();
            } else if (!isMic && mSystemAudioOn) {
                mSystemAudioOn = false;
                audioEngine.stopSystemRecording();
            }
        }
        String producerId = null;
        if (mAudioProducer != null && !mMicEnabled && !mSystemAudioOn) {
            producerId = mAudioProducer.getId();
            // Closing and clearing under mSignalingLock means the stats collectors, which read
            // mAudioProducer under the same lock, never see a producer that is closed but still
            // set.
            synchronized (mSignalingLock) {
                mAudioProducer.close();
                mAudioProducer = null;
            }
            mProducerStats.remove(producerId);
            mAudioProducerStats.remove(producerId);
            final SendTransportHolder sendHolder = mSendTransports.get(mAudioProducerTransportId);
            if (sendHolder == null) {
                Logging.w(TAG, "removeAudioInput, cannot find sendTransportHolder for transportId:"
                        + mAudioProducerTransportId);
            } else {
                sendHolder.removeProducerId(producerId);
            }
        }
        Logging.i(TAG, "removeAudioInput() isMic=" + isMic + ",producerId=" + producerId
                + ",mMicEnabled=" + mMicEnabled + ",mSystemAudioOn=" + mSystemAudioOn);
        return producerId;
    }

    private String stopMicInternal() throws Exception {
        return removeAudioInput(true);
    }

    private String removeSystemAudioInternal() throws Exception {
        return removeAudioInput(false);
    }

    private Boolean readSystemAudioOn() throws Exception {
        return mSystemAudioOn;
    }

    /**
     * True only when the engine exists, the microphone flag is set and the audio producer is open
     * and not paused.
     */
    private Boolean isMicEnabledInternal() throws Exception {
        if (mAudioEngine == null) {
            Logging.w(TAG, "isMicEnabled() AudioEngine is null");
            return false;
        }
        if (!mMicEnabled) {
            return false;
        }
        return !isAudioProducerClosedInt() && !isAudioProducerPausedInt();
    }

    /**
     * The field is read once into a local, and a missing producer counts as closed.
     */
    public final boolean isAudioProducerClosedInt() {
        final Producer audioProducer = mAudioProducer;
        if (audioProducer == null) {
            Logging.w(TAG, "isAudioProducerClosedInt() mAudioProducer is null");
            return true;
        }
        return audioProducer.isClosed();
    }

    /**
     * A missing producer counts as paused, so isMicEnabledInternal reports false.
     */
    public final boolean isAudioProducerPausedInt() {
        final Producer audioProducer = mAudioProducer;
        if (audioProducer == null) {
            Logging.w(TAG, "isAudioProducerPausedInt() mAudioProducer is null");
            return true;
        }
        return audioProducer.isPaused();
    }

    /**
     * Yields the closed producer's id, or null when the producer stays open or the executor yields
     * no result.
     */
    public String stopSystemAudioInput() {
        return mOperationExecutor.runInOperationThreadWithResult(() -> {
            return removeSystemAudioInternal();
        }).orElse(null);
    }

    /**
     * Same as stopSystemAudioInput for the microphone, but waits with a limit of 1500.
     */
    public String disableMic() {
        Logging.i(TAG, "disableMic");
        return mOperationExecutor.runInOperationThreadWithResult(() -> {
            return stopMicInternal();
        }, 1500L).orElse(null);
    }

    /**
     * Falls back to the field read directly on the caller's thread when the executor yields no
     * result.
     */
    public boolean isSystemAudioOn() {
        return mOperationExecutor.runInOperationThreadWithResult(() -> {
            return readSystemAudioOn();
        }).orElse(mSystemAudioOn);
    }

    /**
     * An empty result is passed on as null, together with the timeout message, for
     * OperationExecutor.getBooleanResult to turn into a boolean.
     */
    public boolean isAudioProducerClosed() {
        return OperationExecutor.getBooleanResult(mOperationExecutor.runInOperationThreadWithResult(
                this::isAudioProducerClosedInt, 1500L).orElse(null),
                "isAudioProducerClosed() timeout in PCClient");
    }

    public boolean isMicEnabled() {
        return OperationExecutor.getBooleanResult(mOperationExecutor.runInOperationThreadWithResult(() -> {
            return isMicEnabledInternal();
        }, 1500L).orElse(false), "isMicEnabled() timeout in PCClient");
    }

    public void closeConsumer(@NotNull final String consumerId,
                              @NotNull final String transportId,
                              @NotNull final ConsumerClosedListener listener) {
        Logging.i(TAG, "checkANR closeConsumer in");
        synchronized (mOperationExecutor) {
            Logging.i(TAG, "checkANR closeConsumer got lock");
            mOperationExecutor.runInOperationThread(() -> {
                closeConsumerInternal(consumerId, transportId, listener);
            });
        }
    }

    /**
     * The null check happens before queuing because restartIceInternal iterates over the maps
     * stored in mSignalingParams.
     */
    public void restartIce() {
        if (mSignalingParams == null) {
            Logging.e(TAG, "restartIce failed, mSignalingParams is null");
            return;
        }
        runSynchronized(this::restartIceInternal);
    }

    /**
     * Returns null when no video producer of this type is open.
     */
    public String getProducerId(final OrtcVideoSource.Type type) {
        synchronized (mOperationExecutor) {
            if (!this.mProducersByType.containsKey(type)) {
                return null;
            }
            return this.mProducersByType.get(type).getId();
        }
    }

    public void addDataConsumerAsync(final DataConsumerInfo dataConsumerInfo,
                                     final ZalreVelEngine.RecvListener listener) {
        Logging.i(TAG, "addDataConsumer");
        mOperationExecutor.runInOperationThread(() -> {
            addDataConsumer(dataConsumerInfo, listener);
        });
    }

    /**
     * Creates the engine on first use, then adds a data consumer on a receive transport that
     * getRecvTransport finds or creates for the data consumer's transport info. An engine return
     * of 0 marks the consumer active.
     */
    private void addDataConsumer(final DataConsumerInfo dataConsumerInfo,
                                 ZalreVelEngine.RecvListener listener) {
        initZalreVelEngine();
        if (mZalreVelEngine == null) {
            Logging.e(TAG, "addDataConsumer abort, because mZalreVelEngine is null");
            return;
        }
        int ret;
        final ZalreVelEngine.DataConsumerParam dataConsumerParam
                = mZalreVelEngine.newConsumerParam();
        dataConsumerParam.sRecvProducerId = dataConsumerInfo.dataProducerId;
        dataConsumerParam.sConsumerprotocol = "";
        dataConsumerParam.sConsumerId = dataConsumerInfo.id;
        dataConsumerParam.sConsumerLabel = dataConsumerInfo.label;
        dataConsumerParam.sConsumerAppData = dataConsumerInfo.appData;
        ret = mZalreVelEngine.addDataConsumer(getRecvTransport(dataConsumerInfo),
                dataConsumerParam, listener);

        // The data consumer counts as active only when the engine returns 0; removeDataConsumer
        // relies on this flag.
        mDataConsumerActive = ret == 0;
    }

    /**
     * Runs on the caller's thread rather than being queued; it ensures the send transport and
     * hands it, with the operation executor, to the engine, marking the producer active only when
     * the engine returns 0.
     */
    public void addDataProducer(final SendTransportInfo transportInfo) {
        Logging.i(TAG, "addDataProducer");
        initZalreVelEngine();
        if (mZalreVelEngine == null) {
            Logging.e(TAG, "addDataProducer abort, because mZalreVelEngine is null");
            return;
        }

        if (createSendTransportIfNeeded(transportInfo)) {
            final SendTransportHolder sendHolder = mSendTransports.get(transportInfo.transportId);
            if (sendHolder == null) {
                Logging.e(TAG, "addDataProducer failed, no corresponding sendTransport for id:"
                        + transportInfo.transportId);
                return;
            }
            int retCode;
            retCode = mZalreVelEngine.addDataProducer(
                    sendHolder.sendTransport, mOperationExecutor);
            mDataProducerActive = (retCode == 0);
        }
    }

    /**
     * The engine is created once; mZalreVelEngine stays set even when init() returns non-zero, so
     * later calls treat it as already created.
     */
    public final void initZalreVelEngine() {
        if (mZalreVelEngine != null) {
            Logging.i(TAG, "ZalreVelEngine already created");
            return;
        }
        mZalreVelEngine = new ZalreVelManager();
        if (mZalreVelEngine.init() != 0) {
            Logging.e(TAG, "initZalreVelEngine failed");
        }
    }

    public void removeDataProducer() {
        if (!mDataProducerActive) {
            Logging.w(TAG, "removeDataProducer() not DataProducer.");
            return;
        }
        // Cleared before the engine check so that a repeated call, such as the one in release,
        // returns at the first test.
        mDataProducerActive = false;
        Logging.i(TAG, "removeDataProducer");
        if (mZalreVelEngine == null) {
            Logging.e(TAG, "removeDataProducer ZalreVelEngine is null");
            return;
        }

        mZalreVelEngine.removeDataProducer();
    }

    public void removeDataConsumer() {
        if (!mDataConsumerActive) {
            Logging.w(TAG, "removeDataConsumer() not DataConsumer.");
            return;
        }
        // The flag is cleared first for the same reason as in removeDataProducer.
        mDataConsumerActive = false;
        Logging.i(TAG, "removeDataConsumer");
        if (mZalreVelEngine == null) {
            Logging.e(TAG, "removeDataConsumer ZalreVelEngine is null");
            return;
        }
        mZalreVelEngine.removeDataConsumer();
    }

    /**
     * Returns the engine's code, or -1 when there is no engine or the executor yields no result.
     */
    public int sendDataMessage(final String dataMsg) {
        Logging.i(TAG, "sendDataMessage");
        return mOperationExecutor.runInOperationThreadWithResult(() -> {
            return sendDataMessageInternal(dataMsg);
        }).orElse(-1);
    }

    private Integer sendDataMessageInternal(String dataMsg) throws Exception {
        if (mZalreVelEngine == null) {
            Logging.e(TAG, "sendDataMessage abort, because mZalreVelEngine is null");
            return -1;
        }
        return mZalreVelEngine.sendMsg(SourceType.String, dataMsg);
    }

    public boolean publishVideo(final OrtcVideoSource.Type type,
                                final VideoTrack localVideoTrack,
                                final SendTransportInfo transportInfo) {
        return mOperationExecutor.runInOperationThreadWithResult(() -> publishVideoInternal(type, transportInfo, localVideoTrack)).orElse(false);
    }

    /**
     * Publishes one video producer per source type on the given send transport. Screen video uses
     * the screen codec, frame rate and bitrates; camera, virtual and file sources use the video
     * settings. An unknown type keeps the video settings with an empty source tag. Publishing a
     * type that is already open fails.
     */
    private Boolean publishVideoInternal(final OrtcVideoSource.Type type,
                                         SendTransportInfo transportInfo,
                                         final VideoTrack localVideoTrack)
            throws Exception {
        Logging.i(TAG, "publishVideo " + type);
        if (this.mProducersByType.containsKey(type)) {
            Logging.e(TAG, "stream " + type + " already open, not support publish again");
            return false;
        }
        if (!createSendTransportIfNeeded(transportInfo)) {
            Logging.e(TAG, "no SendTransport when publishVideo");
            return false;
        }

        PeerConfig.VideoCodec encoderCodec = mEncoderCodec;
        String metadataSource = "";
        int maxFrameRate = mConfig.videoMaxFrameRate;
        int maxBitRate = mConfig.videoMaxBitrateKbps;
        int minBitRate = mConfig.videoMinBitrateKbps;
        switch (type) {
            case VIRTUAL:
            case CAMERA:
                metadataSource = "camera";
                break;
            case SCREEN:
                metadataSource = "screen";
                encoderCodec = mScreenCodec;
                maxFrameRate = mConfig.screenMaxFrameRate;
                maxBitRate = mConfig.screenMaxBitrateKbps;
                minBitRate = mConfig.screenMinBitrateKbps;
                break;
            case FILE:
                metadataSource = "media";
                break;
            default:
                Logging.w(TAG, "publish unknown VideoSource type: " + type);
                break;
        }
        // Codec options take bitrates in kbps, while encodings take bits per second; for example
        // 1500 kbps becomes 1500000 bps below.
        final String codecOptions = getCodecOptions(maxBitRate, minBitRate,
                getCodecName(encoderCodec));
        final List<RtpParameters.Encoding> encoding =
                buildEncodings(encoderCodec, maxFrameRate, maxBitRate * 1000, minBitRate * 1000);
        final String producerAppData = buildSourceJson(metadataSource, "video");

        Logging.i(TAG, "publishVideo type:" + type
                + ", codecOptions:" + codecOptions
                + ", videoMaxBitrateKbps:" + maxBitRate
                + ", videoMinBitrateKbps:" + minBitRate
                + ", videoMaxFrameRate:" + maxFrameRate);
        final SendTransportHolder sendHolder = this.mSendTransports.get(transportInfo.transportId);
        if (sendHolder == null) {
            Logging.e(TAG, "publishVideo failed, no corresponding sendTransport for id:"
                    + transportInfo.transportId);
            return false;
        }
        try {
            final Producer producer =
                    sendHolder.sendTransport.produce(mProducerListener,
                            localVideoTrack,
                            encoding,
                            codecOptions,
                            producerAppData);
            if (isBadProducer(producer)) {
                Logging.e(TAG, "publishVideo failed, cannot create producer");
                return false;
            } else {
                // The map is written under its own monitor, the same one collectProducerStats
                // holds while copying it.
                synchronized (mProducersByType) {
                    this.mProducersByType.put(type, producer);
                }
                sendHolder.addProducerId(producer.getId());
                mTransmissionStarted = true;
                if (mRequireFrameEncryption && mFrameEncryptor != null) {
                    producer.setFrameEncryptor(mFrameEncryptor);
                }
            }
        } catch (MediasoupException e) {
            tellErrPass("69041", "publishVideo encounter exception:" + e);
            return false;
        }
        return true;
    }

    /**
     * A producer counts as bad when it is null or has an empty id; in the empty-id case it is also
     * closed here.
     */
    public final boolean isBadProducer(Producer producer) {
        if (producer == null) {
            Logging.e(TAG, "isBadProducer | producer is null");
            return true;
        }
        if (TextUtils.isEmpty(producer.getId())) {
            Logging.e(TAG, "isBadProducer | producer id is empty, close it");
            producer.close();
            return true;
        }
        return false;
    }

    /**
     * Builds the appData JSON for a producer; for example peer p1, type screen and kind video give
     * a "source" of "p1_screen_video" plus a "metadata" object with the display name. Simulcast
     * video also carries the spatial layer count and a temporal layer count of 0.
     */
    public final String buildSourceJson(final String type,
                                        final String kind) {
        JSONObject source = new JSONObject();
        JsonUtils.jsonPut(source, "source",
                mConfig.peerId + "_" + type + "_" + kind);

        JSONObject metadata = new JSONObject();
        JsonUtils.jsonPut(metadata, "displayName", mConfig.displayName);
        JsonUtils.jsonPut(source, "metadata", metadata);
        if (OrtcParams.VideoCodecMode.SIMULCAST == mConfig.videoCodecMode
                && "video".equals(kind)) {
            JsonUtils.jsonPut(source, "spatialLayerNum",
                    mConfig.spatialLayerNum);
            JsonUtils.jsonPut(source, "temporalLayerNum", 0);
        }
        return source.toString();
    }

    /**
     * Non-positive bitrates are left out; for example (2000, 0, "VP8") gives
     * {"videoGoogleMaxBitrate":2000,"videoCodec":"VP8"}.
     */
    public final String getCodecOptions(final int maxVideoBitrateKbps,
                                        final int minVideoBitrateKbps,
                                        final String codecName) {
        final String CODEC_BITRATE_KEY_PRE = "video";
        final String MAX_BITRATE_KEY = CODEC_BITRATE_KEY_PRE + "GoogleMaxBitrate";
        final String MIN_BITRATE_KEY = CODEC_BITRATE_KEY_PRE + "GoogleMinBitrate";
        final String CODEC_KEY = CODEC_BITRATE_KEY_PRE + "Codec";
        JSONObject codecOptions = new JSONObject();
        try {
            if (maxVideoBitrateKbps > 0) {
                codecOptions.put(MAX_BITRATE_KEY, maxVideoBitrateKbps);
            }
            if (minVideoBitrateKbps > 0) {
                codecOptions.put(MIN_BITRATE_KEY, minVideoBitrateKbps);
            }
            codecOptions.put(CODEC_KEY, codecName);
        } catch (JSONException e) {
            Logging.e(TAG, "getCodecOptions encounter exception", e);
        }
        return codecOptions.toString();
    }

    /**
     * Builds the RTP encodings from the codec mode: one scalable encoding for SVC with VP9, one
     * encoding per spatial layer for simulcast with VP8, and a single plain encoding otherwise,
     * including SVC with a non-VP9 codec. Negative frame rate and max bitrate are clamped to 0;
     * the min bitrate is passed through unchanged.
     */
    public final List<RtpParameters.Encoding> buildEncodings(
            final PeerConfig.VideoCodec codec,
            int maxFrameRate,
            int maxBitRate,
            int minBitRate) {
        if (maxFrameRate < 0) {
            maxFrameRate = 0;
        }
        if (maxBitRate < 0) {
            maxBitRate = 0;
        }
        Logging.i(TAG, "encoding max bitrate " + maxBitRate + ", min bitrate " + minBitRate
                + ", max frame rate " + maxFrameRate);

        final List<RtpParameters.Encoding> encodings = new ArrayList<>();
        final double encodeResolutionScale = 1.0;

        OrtcParams.VideoCodecMode codecMode = mConfig.videoCodecMode;
        if (OrtcParams.VideoCodecMode.SVC == codecMode
                && PeerConfig.VideoCodec.VP9 == codec) {
            RtpParameters.Encoding encoding = new RtpParameters.Encoding(null,
                    true, encodeResolutionScale);
            // With 3 spatial and 2 temporal layers the mode is "L3T2_KEY".
            encoding.scalabilityMode = String.format("L%sT%s_KEY",
                    mConfig.spatialLayerNum, mConfig.temporalLayerNum);
            encoding.maxBitrateBps = (maxBitRate);
            encoding.minBitrateBps = (minBitRate);
            encoding.maxFramerate = (maxFrameRate);
            encodings.add(encoding);
        } else if (OrtcParams.VideoCodecMode.SIMULCAST == codecMode
                && PeerConfig.VideoCodec.VP8 == codec) {
            for (int i = 0; i < mConfig.spatialLayerNum; i++) {
                final String rid = String.format("r%s", i);
                // Lower rids are scaled down more: with 3 layers r0 uses 4, r1 uses 2 and r2 uses
                // 1.
                double encodingResolutionScale = Math.pow(2, mConfig.spatialLayerNum - i - 1);
                RtpParameters.Encoding encoding = new RtpParameters.Encoding(rid,
                        true, encodingResolutionScale);
                encoding.scalabilityMode = String.format("S1T%s", mConfig.temporalLayerNum);
                if (maxBitRate > 0) { // input param, value in Bps
                    // With 2 layers and 2000000 bps, r0 (scale 2) gets 2000000 / 4 = 500000 and r1
                    // gets 2000000. With 3 layers the divisor is the scale itself, giving 500000,
                    // 1000000 and 2000000.
                    if (2 == mConfig.spatialLayerNum) { // 2 layer encoding scheme uniqueness
                        encoding.maxBitrateBps = (int) (maxBitRate /
                                (encodingResolutionScale * encodingResolutionScale));
                    } else {
                        encoding.maxBitrateBps = (int) (maxBitRate / encodingResolutionScale);
                    }
                }
                encoding.minBitrateBps = (minBitRate);
                encoding.maxFramerate = (maxFrameRate);
                encodings.add(encoding);
            }
            for (RtpParameters.Encoding e : encodings) {
                Logging.i(TAG, "Simulcast for VP8,encoding "
                        + "ssrc:" + e.ssrc
                        + ",rid:" + e.rid
                        + ",scalabilityMode:" + e.scalabilityMode
                        + ",scaleResolutionDownBy:" + e.scaleResolutionDownBy
                        + ",maxBitrateBps:" + e.maxBitrateBps + "bps"
                        + ",maxFrameRate:" + e.maxFramerate + "fps"
                        + "\n");
            }
        } else {
            RtpParameters.Encoding encoding = new RtpParameters.Encoding(
                    null, true, encodeResolutionScale);
            encoding.maxBitrateBps = (maxBitRate);
            encoding.minBitrateBps = (minBitRate);
            encoding.maxFramerate = (maxFrameRate);
            encodings.add(encoding);
        }
        return encodings;
    }

    public boolean stopPublishVideo(final OrtcVideoSource.Type type) {
        return mOperationExecutor
                .runInOperationThreadWithResult(() -> {
                    return stopPublishVideoInternal(type);
                })
                .orElse(false);
    }

    /**
     * Removes the type's producer from the map and the stats, closes it, then drops its id from
     * the first send transport holder that lists it.
     */
    private Boolean stopPublishVideoInternal(final OrtcVideoSource.Type type) throws Exception {
        Logging.i(TAG, "stopPublishVideo " + type);
        if (!this.mProducersByType.containsKey(type)) {
            Logging.e(TAG, "stream " + type + " not open, not support stop publish");
            return false;
        }
        final Producer producer = this.mProducersByType.get(type);
        final String producerId = producer.getId();
        synchronized (mProducersByType) {
            this.mProducersByType.remove(type);
        }
        mProducerStats.remove(producer.getId());
        producer.close();
        for (SendTransportHolder sendHolder : mSendTransports.values()) {
            if (sendHolder != null && sendHolder.containsProducerId(producerId)) {
                sendHolder.removeProducerId(producerId);
                break;
            }
        }
        return true;
    }

    /**
     * Closes only the video producers in mProducersByType; the audio producer is left as it is.
     */
    public final void closeAllProducers() {
        for (Producer producer : mProducersByType.values()) {
            producer.close();
        }
        synchronized (mProducersByType) {
            mProducersByType.clear();
        }
    }

    /**
     * Called on the operation thread after the consumer is registered and any previous sink has
     * been reattached.
     */
    public interface ConsumerCreatedListener {
        void onConsumerCreated(
                @NotNull UserInfo userInfo,
                @NotNull String consumerId,
                @NotNull String source);
    }

    public interface ConsumerClosedListener {
        void onConsumerClosed(
                @NotNull String peerId,
                @NotNull String consumerId);
    }

    /**
     * Tears down in order: data consumer and producer, video producers, consumers, the data
     * engine, transports together with the device, then the audio device module. The factory is
     * kept; destroy disposes it.
     */
    public synchronized void release() {
        synchronized (mOperationExecutor) {
            Logging.i(TAG, "unInit()");
            removeDataConsumer();
            removeDataProducer();
            closeAllProducers();
            mConsumerRegistry.clear();
            if (mZalreVelEngine != null) {
                mZalreVelEngine.deInit();
                mZalreVelEngine = null;
            }
            disposeTransports();

            if (mAudioDeviceModule != null) {
                mAudioDeviceModule.release();
                mAudioDeviceModule = null;
            }
        }
    }

    /**
     * Closes and then disposes every send and receive transport, empties both maps and disposes
     * the device, leaving mDevice null until init runs again.
     */
    public final void disposeTransports() {
        Logging.i(TAG, "disposeTransports()".equals("") ? "" : "disposeTransportDevice()");
        if (mSendTransports != null && !mSendTransports.isEmpty()) {
            for (Map.Entry<String, SendTransportHolder> entry : mSendTransports.entrySet()) {
                SendTransport sendTransport = entry.getValue().sendTransport;
                if (sendTransport != null) {
                    sendTransport.close();
                    sendTransport.dispose();
                }
            }
            mSendTransports.clear();
        }
        if (mRecvTransports != null && !mRecvTransports.isEmpty()) {
            for (Map.Entry<String, RecvTransportHolder> entry : mRecvTransports.entrySet()) {
                RecvTransport recvTransport = entry.getValue().recvTransport;
                if (recvTransport != null) {
                    recvTransport.close();
                    recvTransport.dispose();
                }
            }
            mRecvTransports.clear();
        }
        if (mDevice != null) {
            mDevice.dispose();
            mDevice = null;
        }
    }

    /**
     * Shuts the operation executor down first with a wait of 1500 so no queued task runs during
     * release, then disposes the factory and stops the callback executor. Stats threads stop only
     * when markDestroying has set mIsDestroying; destroy does not set it.
     */
    public synchronized void destroy() {
        synchronized (mOperationExecutor) {
            Logging.i(TAG, "destroy()");
            mOperationExecutor.syncShutDown(1500);
            release();
            if (mFactory != null) {
                mFactory.dispose();
                mFactory = null;
            }
            mCallbackExecutor.shutDown();
        }
    }

    public PeerConnectionFactory getPeerConnectionFactory() {
        return mFactory;
    }

    public void markDestroying() {
        mIsDestroying = true;
    }

    /**
     * Logs the message and posts an ErrorInfo to the host on the callback executor; the codes used
     * here are 69041 for produce failures and 69042 for consume failures.
     */
    public void tellErrPass(String errorCode, String errorMessage) {
        Logging.e(TAG, errorMessage);
        final ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage);
        mCallbackExecutor.runInOperationThread(() -> notifyError(errorInfo));
    }

    private void notifyError(ErrorInfo errorInfo) {
        final MediaCallback callback = mCallbackRef.get();
        if (callback != null) {
            callback.onInstanceError(errorInfo);
        }
    }

    private class RecvTransportListener implements RecvTransport.Listener {
        private String TAG = "PeerConnectionClient-RecvTransportListener";

        @Override
        public void onConnect(Transport transport, String dtlsParameters) {
            Logging.i(TAG, "RecvTransportListener onConnect, transportId:" + transport.getId());
            final MediaCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onTransportConnectReq(transport, dtlsParameters);
            }
        }

        @Override
        public void onConnectionStateChange(Transport transport, String connectionState) {
            Logging.i(TAG, "RecvTransportListener onConnectionStateChange: "
                    + connectionState + ", transportId:" + transport.getId());
            // States with no mapping, such as "connecting", yield null and are not reported.
            MediaConnectState connectState = mapConnectState(connectionState, false);
            if (connectState != null) {
                mCallbackExecutor.runInOperationThread(()-> {
                    dispatchMediaConnectState(connectState);
                });
            }
        }

        private void dispatchMediaConnectState(final MediaConnectState connectState) {
            final MediaCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onMediaConnectStateChanged(connectState);
            }
        }
    }

    /**
     * Finds or creates the receive transport for a data consumer. Unlike
     * createRecvTransportIfNeeded, it adds no reference and records no ICE parameters. A missing
     * or empty id, missing ICE or DTLS parameters, missing options or any exception all yield
     * null.
     */
    public RecvTransport getRecvTransport(DataConsumerInfo dataConsumerInfo){
        Logging.v(TAG, "getRecvTransport begin");
        try{
            if (dataConsumerInfo==null || dataConsumerInfo.transportInfo==null) {
                Logging.e(TAG, "getRecvTransport abort, consumerInfo is null");
                return null;
            }
            final SendTransportInfo transportInfo = dataConsumerInfo.transportInfo;
            if (!mRecvTransports.containsKey(transportInfo.transportId)) {
                Logging.v(TAG, "mRecvTransportListener is null ?  " + (mRecvTransportListener == null));
                Logging.v(TAG, "mTransportId   " + transportInfo.transportId);
                Logging.v(TAG, "mIceParameters   " + transportInfo.iceParameters);
                Logging.v(TAG, "mIceCandidates   " + transportInfo.iceCandidates);
                Logging.v(TAG, "mDtlsParameters   " + transportInfo.dtlsParameters);
                Logging.v(TAG, "mSctpParameters   " + transportInfo.sctpParameters);
                Logging.v(TAG, "option is null ?  " + (mOptions == null));

                if (transportInfo.transportId.isEmpty()) {
                    Logging.e(TAG, "wrong parameters, can not create transport");
                    return null;
                }
                if (transportInfo.iceParameters == null ||
                        transportInfo.iceCandidates == null ||
                        transportInfo.dtlsParameters == null ||
                        mOptions == null) {
                    Logging.e(TAG, "wrong parameters, can not create transport");
                    return null;
                }

                RecvTransport recvTransport = mDevice.createRecvTransport(mRecvTransportListener,
                        transportInfo.transportId,
                        transportInfo.iceParameters,
                        transportInfo.iceCandidates,
                        transportInfo.dtlsParameters,
                        transportInfo.sctpParameters,
                        mOptions,
                        null);

                if (recvTransport == null) {
                    Logging.e(TAG, "getRecvTransport abort, create transport error");
                    return null;
                }
                mRecvTransports.put(transportInfo.transportId, new RecvTransportHolder(recvTransport));
            } else {
                Logging.i(TAG, "getRecvTransport abort, already have this transport");
            }
            RecvTransportHolder recvHolder = mRecvTransports.get(transportInfo.transportId);
            if(recvHolder==null){
                Logging.w(TAG, "getRecvTransport returns null");
                return null;
            }
            return (recvHolder.recvTransport);
        }catch (Exception e){
            Logging.e(TAG, "getRecvTransport error ", e);
            return null;
        }
    }

    private class SendTransportListener implements SendTransport.Listener {
        private String TAG = "PeerConnectionClient-SendTransportListener";

        @Override
        public void onConnect(Transport transport, String dtlsParameters) {
            Logging.i(TAG, "SendTransportListener onConnect, transportId:" + transport.getId());
            final MediaCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onTransportConnectReq(transport, dtlsParameters);
            }
        }

        @Override
        public void onConnectionStateChange(Transport transport, String connectionState) {
            Logging.i(TAG, "SendTransportListener onConnectionStateChange: "
                    + connectionState + ", transportId:" + transport.getId());
            MediaConnectState connectState = mapConnectState(connectionState, true);
            if (connectState != null) {
                mCallbackExecutor.runInOperationThread(() -> {
                        dispatchMediaConnectState(connectState);
                });
            }
        }

        /**
         * Returns the producer id the host assigns; a missing host or a null id becomes an empty
         * string, which isBadProducer later treats as a failed producer.
         */
        @Override
        public String onProduce(Transport transport,
                                String kind,
                                String rtpParameters,
                                String appData) {
            MediaCallback callback = mCallbackRef.get();
            if (callback == null) {
                return "";
            }
            String producerId = callback.onProduced(
                    transport,
                    kind,
                    rtpParameters,
                    appData);
            if (producerId == null) {
                Logging.w(TAG, "onProduce producerId is null, give it an empty string to avoid crash");
                producerId = "";
            }
            Logging.i(TAG, "onProduce kind: " + kind + ", producerId: " + producerId);
            return producerId;
        }

        @Override
        public String onProduceData(SendTransport sendTransport,
                                    String sctpStreamParameters,
                                    String label,
                                    String protocol,
                                    String appData) {
            MediaCallback callback = mCallbackRef.get();
            if (callback == null) {
                return "";
            }
            // A non-null data producer id is also handed to the data engine when one exists.
            String dataProducerId = callback.onProducedData(sendTransport, sctpStreamParameters, label, protocol, appData);

            if (dataProducerId == null) {
                Logging.w(TAG, "onProduceData dataProducerId is null, give it an empty string to avoid crash");
                dataProducerId = "";
            } else {
                if (mZalreVelEngine == null) {
                    Logging.w(TAG, "setDataProducerId abort, because mZalreVelEngine is null");
                } else {
                    mZalreVelEngine.setDataProducerId(dataProducerId);
                }
            }
            Logging.i(TAG, "onProduceData dataProducerId: " + dataProducerId);
            return dataProducerId;
        }

        private void dispatchMediaConnectState(final MediaConnectState connectState) {
            final MediaCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onMediaConnectStateChanged(connectState);
            }
        }
    }

    /**
     * Instance field initializers run before the constructor body, so these listeners exist before
     * any transport can be created.
     */
    public final SendTransport.Listener mSendTransportListener = new SendTransportListener();

    public final RecvTransport.Listener mRecvTransportListener = new RecvTransportListener();

    public final Producer.Listener mAudioProducerListener = new Producer.Listener() {
        // Closes whatever mAudioProducer currently holds, not necessarily the producer passed in,
        // and removes its stats; the field stays set, so isAudioProducerClosedInt then reports it
        // through isClosed().
        private void handleTransportClose(Producer producer) {
            if (mAudioProducer == null) {
                Logging.w(TAG, "mAudioProducerListener onTransportClose abort, mAudioProducer already is null");
                return;
            }
            Logging.i(TAG, "mAudioProducerListener onTransportClose, Producer:" + producer.getId()
                    + ", " + producer.getAppData());
            mAudioProducer.close();
            mProducerStats.remove(mAudioProducer.getId());
            mAudioProducerStats.remove(mAudioProducer.getId());
        }

        @Override
        public void onTransportClose(Producer producer) {
            mOperationExecutor.runInOperationThread(() -> handleTransportClose(producer));
        }
    };

    public final Producer.Listener mProducerListener = new Producer.Listener() {
        private void handleTransportClose(Producer producer) {
            Logging.i(TAG, "onTransportClose, Producer:" + producer.getId() + ", " + producer.getAppData());
            producer.close();
            mProducerStats.remove(producer.getId());
        }

        @Override
        public void onTransportClose(Producer producer) {
            // Unlike the audio listener, this one runs its handler under the executor monitor.
            runSynchronized(() -> handleTransportClose(producer));
        }
    };

    public final Consumer.Listener mConsumerListener = new Consumer.Listener() {
        @Override
        public void onTransportClose(Consumer consumer) {
            onConsumerTransportClose(consumer);
        }
    };

    public final void onConsumerTransportClose(Consumer consumer) {
        mOperationExecutor.runInOperationThread(() -> handleConsumerTransportClose(consumer));
    }

    /**
     * Removes and closes the registry entry and drops its stats; the receive transport's reference
     * count and the host are not updated here.
     */
    private void handleConsumerTransportClose(Consumer consumer) {
        if (consumer == null) {
            Logging.w(TAG, "onTransportClose abort, consumer already is null");
            return;
        }
        mConsumerRegistry.removeAndCloseConsumer(consumer.getId());
        mConsumerStats.remove(consumer.getId());
        mAudioConsumerStats.remove(consumer.getId());
        Logging.i(TAG, "onTransportClose for consumer " + consumer.getId() + ", " + consumer.getAppData());
    }

    /**
     * Maps a transport state string to the send or receive event; for example "failed" with isSend
     * true gives SEND_TRANSPORT_FAILED, and "disconnected" gives null.
     */
    public final MediaConnectState mapConnectState(String state, boolean isSend) {
        MediaConnectState retValue = null;
        switch (state) {
            case "connected":
                retValue = isSend ?
                        MediaConnectState.SEND_TRANSPORT_CONNECTED :
                        MediaConnectState.RECEIVE_TRANSPORT_CONNECTED;
                break;
            case "failed":
                retValue = isSend ?
                        MediaConnectState.SEND_TRANSPORT_FAILED :
                        MediaConnectState.RECEIVE_TRANSPORT_FAILED;
                break;
            case "closed":
                retValue = isSend ?
                        MediaConnectState.SEND_TRANSPORT_CLOSED :
                        MediaConnectState.RECEIVE_TRANSPORT_CLOSED;
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     * Polls every statsIntervalMs until mIsDestroying is set, reporting only non-empty snapshots.
     * An interrupt is printed and the loop continues. On exit it clears both stats collectors and
     * destroys the reporter.
     */
    public class MediaStatsThread extends Thread {
        public MediaStatsThread() {
            super(new Runnable() {
                @Override
                public void run() {
                    Logging.i(TAG, "MediaStats collect thread starts");
                    while (!mIsDestroying) {
                        MediaStatsSnapshot snapshot = getMediaStats();
                        if (snapshot != null && !snapshot.isEmpty()) {
                            if (mMediaStatsListener != null) {
                                mMediaStatsListener.reportMediaStats(snapshot);
                            }
                        }
                        try {
                            Thread.sleep(mConfig.statsIntervalMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mProducerStats.clear();
                    mConsumerStats.clear();

                    final StatsReporter mediaStatsListener = mMediaStatsListener;
                    if (mediaStatsListener != null) {
                        mediaStatsListener.destroy();
                    }
                    Logging.i(TAG, "MediaStats collect thread ends");
                }
            });
        }
    }

    /**
     * Returns null until init has created the performance collector; otherwise it refreshes
     * producer and consumer stats and bundles them with a system performance sample.
     */
    public MediaStatsSnapshot getMediaStats() {
        if (mSysPerformanceCollector == null) {
            Logging.w(TAG, "getMediaStats abort, mSysPerformanceCollector is null");
            return null;
        }
        collectProducerStats();
        collectConsumerStats();
        return new MediaStatsSnapshot(
                mProducerStats.values(),
                mConsumerStats.values(),
                mSysPerformanceCollector.collect());
    }

    /**
     * The video producers are copied under the map's monitor so the slow getStats calls run
     * without blocking publish or stop. Any exception ends this round early, leaving the remaining
     * producers with their previous values.
     */
    public final void collectProducerStats() {
        try {
            final List<Producer> producers;
            synchronized (mProducersByType) {
                producers = new ArrayList<>(mProducersByType.values());
            }
            for (Producer producer : producers) {
                mProducerStats.update(
                        mConfig.peerId,
                        producer.getId(),
                        producer.getKind(),
                        producer.getStats(),
                        producer.getAppData());
            }
            synchronized (mSignalingLock) {
                if (mAudioProducer != null) {
                    mProducerStats.update(
                            mConfig.peerId,
                            mAudioProducer.getId(),
                            mAudioProducer.getKind(),
                            mAudioProducer.getStats(),
                            mAudioProducer.getAppData());
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "getProducersStats encounter exception", e);
        }
    }

    /**
     * Paused consumers are removed rather than updated, so they drop out of the report until they
     * resume.
     */
    public final void collectConsumerStats() {
        try {
            for (ConsumerRegistry.ConsumerEntry entry : mConsumerRegistry.getAllConsumers()) {
                if (entry == null || entry.consumer == null)
                    continue;
                if (entry.consumer.isPaused()) {
                    mConsumerStats.remove(entry.consumer.getId());
                } else {
                    mConsumerStats.update(
                            entry.peerId,
                            entry.consumer.getId(),
                            entry.consumer.getKind(),
                            entry.consumer.getStats(),
                            entry.consumer.getAppData());
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "getConsumersStats encounter exception", e);
        }
    }

    /**
     * The constructing thread records this thread in mVolThread before starting it, so the loop
     * check sees itself as the owner from its first pass.
     */
    public class AudioVolumeThread extends Thread {
        public AudioVolumeThread() {
            super(new Runnable() {
                @Override
                public void run() {
                    Logging.i(TAG, "start audio volume collect thread");
                    // The loop ends on destruction, when volume indication is turned off, or
                    // when a newer thread takes over. On exit, unless a newer thread has taken
                    // over, the audio stats are cleared and the listener is dropped.
                    while (!mIsDestroying && mIsVolAvailable
                            && mVolThread == Thread.currentThread()) {
                        // The snapshot holds audio producer and consumer stats only, with no
                        // system performance part.
                        final MediaStatsSnapshot snapshot = collectMediaStats();
                        if (snapshot != null && !snapshot.isEmpty()) {
                            if (mAudioVolumeListener != null) {
                                final List<VolumeInfo> volumes = getAudioStatData(snapshot);
                                mAudioVolumeListener.onVolumeDetected(volumes);
                            }
                        }
                        try {
                            Thread.sleep(mVolIntervalMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleanup runs under mVolLock so it cannot interleave with
                    // setAudioVolumeCallback installing a newer thread and listener.
                    synchronized (mVolLock) {
                        if (mVolThread == Thread.currentThread()) {
                            mAudioProducerStats.clear();
                            mAudioConsumerStats.clear();
                            mAudioVolumeListener = null;
                        }
                    }
                    Logging.i(TAG, "audio volume collect thread end");
                }
            });
        }
    }

    /**
     * Refreshes only the two audio collectors and passes null where the media report carries
     * system performance.
     */
    public final MediaStatsSnapshot collectMediaStats() {
        collectAudioProducerStats();
        collectAudioConsumerStats();
        return new MediaStatsSnapshot(mAudioProducerStats.values(),
                mAudioConsumerStats.values(), null);
    }

    public final List<VolumeInfo> getAudioStatData(MediaStatsSnapshot snapshot) {
        if (snapshot == null) {
            Logging.e(TAG, "getAudioStatData failed, audioStatWrapper is null");
            return null;
        }
        ArrayList<VolumeInfo> volumes = new ArrayList<>();
        collectProducerVolumes(volumes, snapshot.producerStats);
        collectConsumerVolumes(volumes, snapshot.consumerStats);
        return volumes;
    }

    /**
     * Reads audioLevel from the "media-source" stat, defaulting to 0, and scales it by 100 with
     * truncation; for example 0.256 becomes 25. Consumers read the same value from the "track"
     * stat.
     */
    public final void collectProducerVolumes(List<VolumeInfo> volumes, Collection<PeerStat> stats) {
        if (stats != null && !stats.isEmpty()) {
            for (PeerStat stat : stats) {
                VolumeInfo info = new VolumeInfo();
                info.mVolume = (int) (StatsUtil.getStatValue(stat.stats, "media-source", "audioLevel", 0) * 100.0);
                info.mUserId = stat.userId;
                volumes.add(info);
            }
        }
    }

    public final void collectConsumerVolumes(List<VolumeInfo> volumes, Collection<PeerStat> stats) {
        if (stats != null && !stats.isEmpty()) {
            for (PeerStat stat : stats) {
                VolumeInfo info = new VolumeInfo();
                info.mVolume = (int) (StatsUtil.getStatValue(stat.stats, "track", "audioLevel", 0) * 100.0);
                info.mUserId = stat.userId;
                volumes.add(info);
            }
        }
    }

    public final void collectAudioProducerStats() {
        try {
            synchronized (mSignalingLock) {
                if (mAudioProducer != null) {
                    mAudioProducerStats.update(
                            mConfig.peerId,
                            mAudioProducer.getId(),
                            mAudioProducer.getKind(),
                            mAudioProducer.getStats(),
                            mAudioProducer.getAppData());
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "collectAudioProducersStats encounter exception", e);
        }
    }

    /**
     * Generates a 256-bit AES key and returns it Base64-encoded, 32 bytes giving a 44-character
     * string; any exception yields null.
     */
    public String generateE2EEKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256);
            SecretKey aesKey = keyGen.generateKey();
            byte[] rawKey = aesKey.getEncoded();
            return Base64.getEncoder().encodeToString(rawKey);
        } catch (Exception e) {
            Logging.e(TAG, "getE2EEKey encounter exception: ", e);
            return null;
        }
    }

    /**
     * Keys can change only before any producer or consumer exists; after that the call is logged
     * and ignored. Earlier native encryptor and decryptor instances are released before a new pair
     * is built from the same key and length.
     */
    public void setE2EEKey(String e2eeKey, int length) {
        if (mTransmissionStarted) {
            // Can not change E2EE key after transmission started.
            Logging.i(TAG, "can not setE2EEKey after the transmission starts");
            return;
        }
        Logging.i(TAG, "set E2EE key");
        if (mFrameEncryptor != null) {
            mFrameEncryptor.releaseNativeEncryptor();
        }
        if (mFrameDecryptor != null) {
            mFrameDecryptor.releaseNativeDecryptor();
        }
        mFrameEncryptor = new OplusAesFrameEncryptor(e2eeKey, length);
        mFrameDecryptor = new OplusAesFrameDecryptor(e2eeKey, length);
    }

    /**
     * Same as collectConsumerStats but limited to audio consumers and written to the audio
     * collector used for volume indication.
     */
    public final void collectAudioConsumerStats() {
        try {
            for (ConsumerRegistry.ConsumerEntry entry : mConsumerRegistry.getAllConsumers()) {
                if (entry == null || entry.consumer == null || !entry.consumer.getKind().equals
                        ("audio"))
                    continue;
                if (entry.consumer.isPaused()) {
                    mAudioConsumerStats.remove(entry.consumer.getId());
                } else {
                    mAudioConsumerStats.update(
                            entry.peerId,
                            entry.consumer.getId(),
                            entry.consumer.getKind(),
                            entry.consumer.getStats(),
                            entry.consumer.getAppData());
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "collectAudioConsumersStats encounter exception", e);
        }
    }
}
