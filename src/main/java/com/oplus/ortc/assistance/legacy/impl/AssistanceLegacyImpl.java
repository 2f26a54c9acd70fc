/*
 * Runs a two-party remote assistance session over one WebRTC peer connection. Room signalling goes
 * through an RtcClient, screen and microphone media go out, the peer's video goes into a render
 * sink, and touch and text messages travel on a data channel. Most public calls and most
 * signalling and peer-connection callbacks are posted onto one HandlerThread, so the connection,
 * track, capturer and client fields are mostly handled on that thread; the listener and the touch
 * flags are volatile because callers' threads read them too. The flow is: the constructor builds
 * the factory, enterRoom connects the client, onConnectedToRoom builds the connection and offers
 * or answers, ICE state changes drive connection notices and stats polling, and destroy tears it
 * all down and quits the thread. The handler runs posts in order, so calls made right after
 * construction find the factory already built.
 */
package com.oplus.ortc.assistance.legacy.impl;

import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.ortc.AudioSource;
import com.oplus.ortc.AudioTrack;
import com.oplus.ortc.DataChannel;
import com.oplus.ortc.DefaultVideoDecoderFactory;
import com.oplus.ortc.DefaultVideoEncoderFactory;
import com.oplus.ortc.EglBase;
import com.oplus.ortc.GlRectDrawer;
import com.oplus.ortc.Global;
import com.oplus.ortc.IceCandidate;
import com.oplus.ortc.Logging;
import com.oplus.ortc.MediaConstraints;
import com.oplus.ortc.MediaStream;
import com.oplus.ortc.MediaStreamTrack;
import com.oplus.ortc.PeerConnection;
import com.oplus.ortc.PeerConnectionFactory;
import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.RtpReceiver;
import com.oplus.ortc.ScreenCapturerAndroid;
import com.oplus.ortc.SdpObserver;
import com.oplus.ortc.SessionDescription;
import com.oplus.ortc.StatsReport;
import com.oplus.ortc.SurfaceTextureHelper;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.VideoSource;
import com.oplus.ortc.VideoTrack;
import com.oplus.ortc.assistance.MotionEventListener;
import com.oplus.ortc.assistance.TouchEventCodec;
import com.oplus.ortc.assistance.legacy.AssistanceLegacy;
import com.oplus.ortc.assistance.legacy.AssistanceLegacyListener;
import com.oplus.ortc.assistance.legacy.AssistanceLegacyParameters;
import com.oplus.ortc.assistance.privacy.SmallWindowAndPrivacyManager;
import com.oplus.ortc.assistance.ui.AssistanceSurfaceViewRender;
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender;
import com.oplus.ortc.audio.AudioDeviceModule;
import com.oplus.ortc.audio.JavaAudioDeviceModule;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The legacy assistance engine: one peer-to-peer connection to the other side of the room, its
 * offer, answer and ICE candidates carried by the room's WebSocket signalling (RtcClient). The
 * sharing side sends its screen (through a ScreenCapturerProxy, so the capturer can be set when
 * the projection is granted) and its audio; touches and data go over a data channel. All work runs
 * on the engine's own thread.
 */
public class AssistanceLegacyImpl extends AssistanceLegacy implements RtcClient.SignalingEvents {
    /**
     * Log tag, and also the name given to the engine's HandlerThread.
     */
    private static final String TAG = "AssistanceLegacyImpl";
    /**
     * Base address of the room's signalling service.
     */
    private static final String ROOM_URL = "wss://rtcapi.example";
    /**
     * Label of the data channel this side creates on each new peer connection; outgoing messages
     * use only that channel.
     */
    private static final String DATA_CHANNEL_LABEL = "assistance";
    /**
     * One stream id shared by the local audio and video tracks, so both are added to the
     * connection under the same stream.
     */
    private static final String STREAM_ID = "ARDAMS";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    /**
     * JSON key holding the payload of a data message; sendData writes it and onChannelMessage
     * reads it.
     */
    private static final String KEY_DATA = "d";
    /**
     * Type value that marks an app data message, as opposed to the touch type that TouchEventCodec
     * defines.
     */
    private static final String TYPE_DATA = "data";
    /**
     * Sent to the room as the ortc_sdk_version field each time media becomes connected after being
     * down.
     */
    private static final int SDK_VERSION_CODE = 20206;
    /**
     * Both the delay before the first stats poll and the period between polls, in milliseconds.
     */
    private static final int STATS_INTERVAL_MS = 1000;
    /**
     * Used when the parameters give a capture width or height of zero or less.
     */
    private static final int DEFAULT_CAPTURE_WIDTH = 1280;
    private static final int DEFAULT_CAPTURE_HEIGHT = 720;

    private final Context mContext;
    private final MotionEventListener mEventListener;
    /**
     * Engine thread. Tasks posted to mHandler run on it one at a time in post order, which lets
     * most fields go without locks.
     */
    private final HandlerThread mThread;
    private final Handler mHandler;
    /**
     * One EGL context shared by the codec factories, the screen texture helper and the remote
     * renderers; destroy releases it after everything that used it.
     */
    private final EglBase mEglBase;
    /**
     * Replaced by setParameters; the flags copied from it in the constructor are not recomputed
     * when it changes.
     */
    private AssistanceLegacyParameters mParameters;
    /**
     * Volatile because signalling, audio and capture callbacks read it as well as the engine
     * thread. Each use copies it to a local first, so a concurrent setRtcListener cannot null it
     * between the check and the call.
     */
    private volatile AssistanceLegacyListener mListener;

    private PeerConnectionFactory mFactory;
    private AudioDeviceModule mAudioDeviceModule;
    private RtcClient mClient;
    private PeerConnection mPeerConnection;
    private DataChannel mDataChannel;
    /**
     * Servers for the next peer connection, filled from the room join and from onNewIceServers;
     * empty until then.
     */
    private List<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    /**
     * Set from the room join. Only the initiator creates offers, both at join and when the peer's
     * media changes.
     */
    private boolean mInitiator;
    private String mRoomId;
    private String mUserId;
    private String mDataTransferType;

    /**
     * Created by the first successful initShareScreenInternal and cleared only in
     * closeShareScreenInternal, which closeShareScreen and destroy use; while it is set, the
     * screen source, texture helper and video track exist too.
     */
    private ScreenCapturerProxy mScreenCapturer;
    private SurfaceTextureHelper mSurfaceTextureHelper;
    private VideoSource mVideoSource;
    private VideoTrack mLocalVideoTrack;
    private AudioSource mAudioSource;
    private AudioTrack mLocalAudioTrack;
    private VideoTrack mRemoteVideoTrack;
    private VideoSink mRemoteRender;
    /**
     * Projection permission kept so that a peer connection created later can start the share by
     * itself.
     */
    private Intent mMediaProjectionIntent;
    private SmallWindowAndPrivacyManager mPrivacyManager;

    private boolean mMaster;
    private boolean mVideoEnabled;
    private boolean mMicEnabled;
    /**
     * Volatile flags set from any thread and read on the touch thread and on data channel
     * callbacks.
     */
    private volatile boolean mTouchEventEnabled = true;
    private volatile boolean mScaleEnabled = true;
    private volatile int mTouchRotation;
    /**
     * When true, stopShareScreen keeps the capturer so it can be started again.
     */
    private boolean mMaintainRes;
    /**
     * True from an ICE CONNECTED or COMPLETED state until the next DISCONNECTED, FAILED or
     * connection close; it gates the stats poll and the single MEDIA_CONNECTED notice.
     */
    private boolean mMediaConnected;
    /**
     * Makes a second destroy do nothing.
     */
    private boolean mDestroyed;
    /**
     * Time of the last enterRoom in milliseconds, used for the duration in the exit bill.
     */
    private long mEnterTime;
    /**
     * Keeps state across remote touch events and turns a run of them into a GestureDescription
     * whenever it returns one.
     */
    private final TouchEventCodec.GestureBuilder mGestureBuilder = new TouchEventCodec.GestureBuilder();
    private final WeakNetworkReporter mWeakNetworkReporter = new WeakNetworkReporter(new WeakNetworkReporter.Threshold());

    /**
     * Polls stats once per interval while media is connected. The result is posted back, so
     * onStats runs on the engine thread. The poll stops itself when the connection is gone or
     * media is down, and it is also removed on DISCONNECTED, FAILED and close.
     */
    private final Runnable mStatsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPeerConnection == null || !mMediaConnected) {
                return;
            }
            mPeerConnection.getStats(reports -> mHandler.post(() -> onStats(reports)), null);
            // Rescheduled right after the request rather than after the result, so a slow result
            // does not delay the next poll.
            mHandler.postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    /**
     * Armed on ICE DISCONNECTED with the reconnect timeout from the parameters. CONNECTED,
     * COMPLETED, FAILED and close all remove it first, so MEDIA_FAILED comes from here only when
     * the link stays down for the whole timeout.
     */
    private final Runnable mMediaTimeoutRunnable = () -> {
        Logging.w(TAG, "media did not reconnect in time");
        notifyConnection(AssistanceLegacyListener.ConnectionState.MEDIA_FAILED);
    };

    public AssistanceLegacyImpl(Context context, AssistanceLegacyParameters parameters,
            AssistanceLegacyListener listener, MotionEventListener eventListener) {
        mContext = context;
        // A null parameters argument falls back to a default instance, so later getters never see
        // null.
        mParameters = parameters != null ? parameters : new AssistanceLegacyParameters();
        mListener = listener;
        mEventListener = eventListener;
        mMaster = mParameters.getMaster();
        mVideoEnabled = mParameters.getVideoDefaultOn();
        mMicEnabled = mParameters.getMicDefaultOn();
        // The thread starts before the handler is built on its looper. Factory creation is posted
        // instead of run here; since posts run in order, any later posted call finds mFactory
        // already created.
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mEglBase = EglBase.create();
        mHandler.post(this::createFactory);
    }

    private void createFactory() {
        JavaAudioDeviceModule.Builder builder = JavaAudioDeviceModule.builder(mContext);
        // Only a positive rate overrides the module's default input sample rate.
        if (mParameters.getAudioInputSampleRate() > 0) {
            builder.setInputSampleRate(mParameters.getAudioInputSampleRate());
        }
        // Init errors become onAudioRecordCreateFailed, and start and runtime errors become
        // AUDIO_RECORD_ERR. These callbacks come from the audio module and may arrive off the
        // engine thread, hence the local copy of the listener.
        mAudioDeviceModule = builder
                .setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String errorMessage) {
                        Logging.e(TAG, "audio record init error: " + errorMessage);
                        final AssistanceLegacyListener listener = mListener;
                        if (listener != null) {
                            listener.onAudioRecordCreateFailed();
                        }
                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode code,
                            String errorMessage) {
                        Logging.e(TAG, "audio record start error: " + code + ", " + errorMessage);
                        final AssistanceLegacyListener listener = mListener;
                        if (listener != null) {
                            listener.onError(AssistanceLegacyListener.ErrorReason.AUDIO_RECORD_ERR);
                        }
                    }

                    @Override
                    public void onWebRtcAudioRecordError(String errorMessage) {
                        Logging.e(TAG, "audio record error: " + errorMessage);
                        final AssistanceLegacyListener listener = mListener;
                        if (listener != null) {
                            listener.onError(AssistanceLegacyListener.ErrorReason.AUDIO_RECORD_ERR);
                        }
                    }
                })
                .createAudioDeviceModule();
        // Encoders and decoders use the shared EGL context. H.264 high profile is asked of the
        // encoder factory only when the video codec parameter is H264_HIGH.
        mFactory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options())
                .setAudioDeviceModule(mAudioDeviceModule)
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(mEglBase.getEglBaseContext(), true,
                        mParameters.getVideoCodec() == VideoCodec.H264_HIGH))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(mEglBase.getEglBaseContext(), false))
                .createPeerConnectionFactory();
    }

    /**
     * Delivers the state on the calling thread; nothing is sent when no listener is set.
     */
    private void notifyConnection(AssistanceLegacyListener.ConnectionState state) {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onConnectionChanged(state);
        }
    }

    private void notifyError(AssistanceLegacyListener.ErrorReason reason) {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onError(reason);
        }
    }

    // ---- room ----

    /**
     * Joins the room as userId. A projection permission result given here starts the screen share
     * as soon as the peer connection exists.
     */
    @Override
    public void enterRoom(String roomId, String userId, Intent mediaProjectionIntent) {
        // Runs on the engine thread so it is ordered after factory creation. A null projection
        // intent keeps any intent stored earlier instead of clearing it. The token comes from the
        // parameters, and the reEnter flag is false.
        mHandler.post(() -> {
            mRoomId = roomId;
            mUserId = userId;
            mEnterTime = System.currentTimeMillis();
            if (mediaProjectionIntent != null) {
                mMediaProjectionIntent = mediaProjectionIntent;
            }
            connect(mParameters.getToken(), false);
        });
    }

    /**
     * Drops any existing client before making a new one, so at most one room connection is live;
     * this engine's onConnectedToRoom continues the join.
     */
    private void connect(String token, boolean reEnter) {
        if (mClient != null) {
            mClient.disconnectFromRoom();
        }
        mClient = new OrtcCloudClient(mContext, this);
        // When the system property ortc.legacy.roomUrl is set, it replaces the built-in room
        // address; the last flag is true only for P2P transport mode.
        mClient.connectToRoom(new RtcClient.RoomConnectionParameters(System.getProperty("ortc.legacy.roomUrl", ROOM_URL), mRoomId, mUserId,
                mParameters.getSdkAppId(), token, null, mParameters.getLoopBack(), reEnter,
                mParameters.getTransportMode() == AssistanceLegacyParameters.TransportMode.P2P));
    }

    @Override
    public void reEnterRoom(String token) {
        // Reuses the room and user ids of the last enterRoom, with a new token and the reEnter
        // flag. Before any enterRoom there are no ids, so the call is only logged.
        mHandler.post(() -> {
            if (mRoomId == null) {
                Logging.w(TAG, "reEnterRoom before enterRoom");
                return;
            }
            connect(token, true);
        });
    }

    @Override
    public void updateIceServers() {
        // Only asks for new servers. They arrive through onNewIceServers and apply to the next
        // peer connection.
        mHandler.post(() -> {
            if (mClient != null) {
                mClient.requestIceServers();
            }
        });
    }

    @Override
    public void checkServerVersion(String sn, String sdkVersion, String version) {
        // Can run before enterRoom, so it builds a client when none exists; the next connect
        // replaces that client. The request carries sn together with the app id and token from the
        // parameters.
        mHandler.post(() -> {
            if (mClient == null) {
                mClient = new OrtcCloudClient(mContext, this);
            }
            mClient.checkServerVersion(mParameters.getSdkAppId(), sn, mParameters.getToken());
        });
    }

    /**
     * Leaves the room: the bill of the session is sent with the reason, then the signalling and
     * the peer connection are closed.
     */
    @Override
    public void exitRoom(String reason) {
        mHandler.post(() -> exitRoomInternal(reason));
    }

    /**
     * The bill goes first, while the client is still connected. Then the client is disconnected
     * and cleared, so late signalling calls see null. The peer connection is closed even when
     * there is no client. Example: entering at 1000000 ms and leaving at 1065000 ms gives a
     * duration of 65000; with no enterRoom the duration is 0.
     */
    private void exitRoomInternal(String reason) {
        if (mClient != null) {
            try {
                JSONObject bill = new JSONObject();
                bill.put("reason", reason);
                bill.put("duration", mEnterTime > 0 ? System.currentTimeMillis() - mEnterTime : 0);
                mClient.sendBill(bill.toString());
            } catch (JSONException e) {
                Logging.e(TAG, "bill encode failed: " + e.getMessage());
            }
            mClient.disconnectFromRoom();
            mClient = null;
        }
        closePeerConnection();
    }

    @Override
    public void destroy() {
        // Order matters. First leave the room and close the connection, then release screen media,
        // then the audio track before its source, then the audio module and the factory that made
        // them, and last the EGL context. The listener hears onAssistanceDestroyed at the end.
        // quitSafely still runs tasks that are already due, but later posts are refused.
        mHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            mDestroyed = true;
            exitRoomInternal("destroy");
            closeShareScreenInternal();
            if (mLocalAudioTrack != null) {
                mLocalAudioTrack.dispose();
                mLocalAudioTrack = null;
            }
            if (mAudioSource != null) {
                mAudioSource.dispose();
                mAudioSource = null;
            }
            if (mAudioDeviceModule != null) {
                mAudioDeviceModule.release();
                mAudioDeviceModule = null;
            }
            if (mFactory != null) {
                mFactory.dispose();
                mFactory = null;
            }
            mEglBase.release();
            final AssistanceLegacyListener listener = mListener;
            if (listener != null) {
                listener.onAssistanceDestroyed();
            }
            mThread.quitSafely();
        });
    }

    // ---- signalling events ----

    @Override
    public void onConnectedToRoom(RtcClient.SignalingParameters params) {
        // Builds the peer connection with the room's servers; if that fails, nothing else happens.
        // The initiator offers. The other side applies the offer the server handed back, if there
        // is one, and its answer follows from setRemoteDescription. Candidates that came with the
        // join are added last.
        mHandler.post(() -> {
            mInitiator = params.mInitiator;
            if (params.mIceServers != null) {
                mIceServers = params.mIceServers;
            }
            createPeerConnection();
            if (mPeerConnection == null) {
                return;
            }
            if (mInitiator) {
                mPeerConnection.createOffer(new LocalSdpObserver(true), new MediaConstraints());
            } else if (params.mOfferSdp != null) {
                setRemoteDescription(params.mOfferSdp);
            }
            if (params.mIceCandidates != null) {
                for (IceCandidate candidate : params.mIceCandidates) {
                    mPeerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onRemoteConnected(double remoteTimeStamp) {
        // Forwarded on the calling thread without touching engine state.
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onRemoteConnected(remoteTimeStamp);
        }
    }

    @Override
    public void onRemoteDescription(SessionDescription remoteDesc) {
        // A description that arrives before onConnectedToRoom has made a connection is dropped,
        // not queued.
        mHandler.post(() -> {
            if (mPeerConnection == null) {
                Logging.w(TAG, "remote description before the peer connection");
                return;
            }
            setRemoteDescription(remoteDesc);
        });
    }

    private void setRemoteDescription(SessionDescription sdp) {
        // Applies the peer's description. For an offer, success posts createAnswer back to the
        // engine thread, which first checks that the connection still exists. The creation
        // callbacks stay empty because this observer only sets a description.
        final boolean offer = sdp.type == SessionDescription.Type.OFFER;
        mPeerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription description) {
            }

            @Override
            public void onSetSuccess() {
                if (offer) {
                    mHandler.post(() -> {
                        if (mPeerConnection != null) {
                            mPeerConnection.createAnswer(new LocalSdpObserver(false), new MediaConstraints());
                        }
                    });
                }
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                Logging.e(TAG, "set remote description failed: " + error);
                notifyError(AssistanceLegacyListener.ErrorReason.SEND_SDP_ERR);
            }
        }, sdp);
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate remoteIceCandidate) {
        // Candidates that arrive before the connection exists are dropped.
        mHandler.post(() -> {
            if (mPeerConnection != null) {
                mPeerConnection.addIceCandidate(remoteIceCandidate);
            }
        });
    }

    @Override
    public void onRemoteIceCandidatesRemoved(IceCandidate[] remoteIceCandidates) {
        mHandler.post(() -> {
            if (mPeerConnection != null) {
                mPeerConnection.removeIceCandidates(remoteIceCandidates);
            }
        });
    }

    /**
     * The peer changed what it sends; the initiator offers again.
     */
    @Override
    public void onRemoteMediaChanged() {
        // Only the initiator renegotiates; the other side gets the new offer through
        // onRemoteDescription.
        mHandler.post(() -> {
            if (mPeerConnection != null && mInitiator) {
                mPeerConnection.createOffer(new LocalSdpObserver(true), new MediaConstraints());
            }
        });
    }

    /**
     * The server said bye: the peer left the room.
     */
    @Override
    public void onChannelClose() {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onRemoteDisconnected();
        }
    }

    @Override
    public void onChannelError(String description) {
        Logging.e(TAG, "signalling error: " + description);
        final AssistanceLegacyListener listener = mListener;
        // A null description is only logged. AuthFail passes the description itself to
        // onSignatureError, and any string not matched below is treated as a join failure.
        if (listener == null || description == null) {
            return;
        }
        switch (description) {
            case RtcClient.RemoteHangUp:
                listener.onError(AssistanceLegacyListener.ErrorReason.REMOTE_HANG_UP);
                break;
            case RtcClient.WsFailOnBadNet:
                listener.onConnectionChanged(AssistanceLegacyListener.ConnectionState.WS_FAILED);
                break;
            case RtcClient.WsRemoteLost:
                listener.onConnectionChanged(AssistanceLegacyListener.ConnectionState.WS_REMOTE_LOST);
                break;
            case RtcClient.AuthFail:
                listener.onSignatureError(description);
                break;
            case RtcClient.ParseMsgErr:
                listener.onError(AssistanceLegacyListener.ErrorReason.PARSE_MSG_ERR);
                break;
            case RtcClient.SendMsgErr:
                listener.onError(AssistanceLegacyListener.ErrorReason.SEND_MSG_ERR);
                break;
            case RtcClient.SendSdpErr:
                listener.onError(AssistanceLegacyListener.ErrorReason.SEND_SDP_ERR);
                break;
            default:
                listener.onError(AssistanceLegacyListener.ErrorReason.JOIN_ROOM_ERR);
                break;
        }
    }

    @Override
    public void onRequestChangeRole(boolean fullDuplex) {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onRequestChangeRole(fullDuplex);
        }
    }

    @Override
    public void onResponseChangeRole(boolean enabled) {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            // An accepted change is reported twice: once as the response and once as
            // onRoleChangeSuccess.
            listener.onResponseChangeRole(enabled);
            if (enabled) {
                listener.onRoleChangeSuccess();
            }
        }
    }

    @Override
    public void onServerInfo(AssistanceLegacy.ServerInfo info) {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onServerInfo(info);
        }
    }

    @Override
    public void onPeerReady() {
        final AssistanceLegacyListener listener = mListener;
        if (listener != null) {
            listener.onPeerReady();
        }
    }

    @Override
    public void onReEnterSuccess() {
        // Reports a successful reEnterRoom as WS_RECONNECTED.
        notifyConnection(AssistanceLegacyListener.ConnectionState.WS_RECONNECTED);
    }

    /**
     * Used by the next peer connection; the running one keeps its servers.
     */
    @Override
    public void onNewIceServers(List<PeerConnection.IceServer> iceServers) {
        mHandler.post(() -> mIceServers = iceServers);
    }

    @Override
    public void onDataTransferType(String serverType) {
        mHandler.post(() -> mDataTransferType = serverType);
    }

    // ---- peer connection ----

    private void createPeerConnection() {
        // Needs the factory, and keeps at most one connection: an existing one is left in place,
        // so a second join does not replace it.
        if (mFactory == null || mPeerConnection != null) {
            return;
        }
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(mIceServers);
        // RELAY transport mode limits ICE to relay candidates; every other mode allows all
        // candidate types.
        configuration.iceTransportsType = mParameters.getTransportMode() == AssistanceLegacyParameters.TransportMode.RELAY
                ? PeerConnection.IceTransportsType.RELAY : PeerConnection.IceTransportsType.ALL;
        // Everything is bundled on one transport with RTCP muxed. Gathering continues as networks
        // change. Certificates use ECDSA. Unified Plan is used, under which addTrack is how media
        // is sent.
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        configuration.keyType = PeerConnection.KeyType.ECDSA;
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // PeerObserver callbacks come from WebRTC threads and mostly post their work back here.
        mPeerConnection = mFactory.createPeerConnection(configuration, new PeerObserver());
        if (mPeerConnection == null) {
            Logging.e(TAG, "createPeerConnection failed");
            notifyError(AssistanceLegacyListener.ErrorReason.JOIN_ROOM_ERR);
            return;
        }
        // This side makes its own channel on every connection, and sendOnChannel uses only this
        // one.
        mDataChannel = mPeerConnection.createDataChannel(DATA_CHANNEL_LABEL, new DataChannel.Init());
        mDataChannel.registerObserver(new ChannelObserver(mDataChannel));

        // Each new connection gets fresh audio, so the old track and source are disposed first.
        // Their fields are reassigned just below, so they are not nulled here.
        if (mLocalAudioTrack != null) {
            mLocalAudioTrack.dispose();
        }
        if (mAudioSource != null) {
            mAudioSource.dispose();
        }
        mAudioSource = mFactory.createAudioSource(new MediaConstraints());
        mLocalAudioTrack = mFactory.createAudioTrack(AUDIO_TRACK_ID, mAudioSource);
        // The mute state carries over across reconnects because the new track starts from
        // mMicEnabled.
        mLocalAudioTrack.setEnabled(mMicEnabled);
        mPeerConnection.addTrack(mLocalAudioTrack, Collections.singletonList(STREAM_ID));
        // An existing screen track is attached again. Otherwise, if a projection was granted
        // earlier, the share is set up and started now, which adds its track to this connection.
        if (mLocalVideoTrack != null) {
            mPeerConnection.addTrack(mLocalVideoTrack, Collections.singletonList(STREAM_ID));
        } else if (mMediaProjectionIntent != null) {
            openShareScreenInternal(mMediaProjectionIntent);
        }
    }

    private void closePeerConnection() {
        // Pending stats and timeout tasks are removed first, so none of them runs against the
        // closed connection.
        mHandler.removeCallbacks(mStatsRunnable);
        mHandler.removeCallbacks(mMediaTimeoutRunnable);
        mMediaConnected = false;
        if (mDataChannel != null) {
            mDataChannel.unregisterObserver();
            mDataChannel.dispose();
            mDataChannel = null;
        }
        // The remote track belongs to the connection, so the sink is detached before the
        // connection is disposed. The sink itself is kept for the next connection's track. Local
        // audio and screen tracks are left alone.
        if (mRemoteVideoTrack != null && mRemoteRender != null) {
            mRemoteVideoTrack.removeSink(mRemoteRender);
        }
        mRemoteVideoTrack = null;
        if (mPeerConnection != null) {
            mPeerConnection.dispose();
            mPeerConnection = null;
        }
    }

    /**
     * Observer for a locally created offer or answer. The same instance also observes
     * setLocalDescription, whose success needs no action.
     */
    private class LocalSdpObserver implements SdpObserver {
        private final boolean mOffer;

        LocalSdpObserver(boolean offer) {
            mOffer = offer;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Sets the description locally, then sends it through the client. If the connection
            // closed in the meantime both steps are skipped; without a client only the local step
            // runs.
            mHandler.post(() -> {
                if (mPeerConnection == null) {
                    return;
                }
                // Inside the lambda, this is still the observer, so set failures come back to
                // onSetFailure.
                mPeerConnection.setLocalDescription(this, sdp);
                if (mClient == null) {
                    return;
                }
                if (mOffer) {
                    mClient.sendOfferSdp(sdp);
                } else {
                    mClient.sendAnswerSdp(sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            Logging.e(TAG, "create " + (mOffer ? "offer" : "answer") + " failed: " + error);
            notifyError(AssistanceLegacyListener.ErrorReason.SEND_SDP_ERR);
        }

        @Override
        public void onSetFailure(String error) {
            Logging.e(TAG, "set local description failed: " + error);
            notifyError(AssistanceLegacyListener.ErrorReason.SEND_SDP_ERR);
        }
    }

    private class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            mHandler.post(() -> onIceConnectionChangeInternal(newState));
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Local candidates are trickled to the peer one at a time through the client.
            mHandler.post(() -> {
                if (mClient != null) {
                    mClient.sendLocalIceCandidate(candidate);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            mHandler.post(() -> {
                if (mClient != null) {
                    mClient.sendLocalIceCandidateRemovals(candidates);
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            // A channel opened by the peer gets the same message handling, but replies still go
            // out on mDataChannel.
            dataChannel.registerObserver(new ChannelObserver(dataChannel));
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            // Only video tracks are stored; audio tracks are not kept.
            final MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack) {
                mHandler.post(() -> {
                    // The render sink is attached now if one is already set; otherwise
                    // setAssistanceRender attaches it later.
                    mRemoteVideoTrack = (VideoTrack) track;
                    if (mRemoteRender != null) {
                        mRemoteVideoTrack.addSink(mRemoteRender);
                    }
                });
            }
        }
    }

    /**
     * Drives the media connection state. The first CONNECTED or COMPLETED after a drop notifies
     * once, DISCONNECTED arms a reconnect timer, and FAILED reports at once. Example: CONNECTED
     * then COMPLETED gives a single MEDIA_CONNECTED. A later DISCONNECTED gives
     * MEDIA_DISCONNECTED, and if CONNECTED returns before the timeout, a fresh MEDIA_CONNECTED
     * follows instead of MEDIA_FAILED.
     */
    private void onIceConnectionChangeInternal(PeerConnection.IceConnectionState state) {
        switch (state) {
            case CONNECTED:
            case COMPLETED:
                mHandler.removeCallbacks(mMediaTimeoutRunnable);
                if (!mMediaConnected) {
                    mMediaConnected = true;
                    notifyConnection(AssistanceLegacyListener.ConnectionState.MEDIA_CONNECTED);
                    // The room is told once per connected stretch, with the SDK version code sent
                    // as JSON.
                    if (mClient != null) {
                        try {
                            JSONObject version = new JSONObject();
                            version.put("ortc_sdk_version", SDK_VERSION_CODE);
                            mClient.notifyRoomConnected(version.toString());
                        } catch (JSONException e) {
                            Logging.e(TAG, "version encode failed: " + e.getMessage());
                        }
                    }
                    // Polling starts one interval after connecting, and only when call stats are
                    // enabled.
                    if (mParameters.getCallStatsEnabled()) {
                        mHandler.postDelayed(mStatsRunnable, STATS_INTERVAL_MS);
                    }
                }
                break;
            case DISCONNECTED:
                // Repeated DISCONNECTED states do nothing until media has connected again, so only
                // one timer is pending.
                if (mMediaConnected) {
                    mMediaConnected = false;
                    mHandler.removeCallbacks(mStatsRunnable);
                    notifyConnection(AssistanceLegacyListener.ConnectionState.MEDIA_DISCONNECTED);
                    mHandler.postDelayed(mMediaTimeoutRunnable, mParameters.getMediaReconnectTimeout());
                }
                break;
            case FAILED:
                // FAILED reports even if media never connected. It also cancels the reconnect
                // timer, so the timer cannot send MEDIA_FAILED a second time.
                mMediaConnected = false;
                mHandler.removeCallbacks(mStatsRunnable);
                mHandler.removeCallbacks(mMediaTimeoutRunnable);
                notifyConnection(AssistanceLegacyListener.ConnectionState.MEDIA_FAILED);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the raw reports to the listener, then folds them into one sample for the weak network
     * reporter. Losses are split by whether the report id contains send, received and sent counts
     * are summed over all reports, and the round trip time is the largest seen. Example: googRtt
     * values of 80 and 120, with packetsLost 3 on a send report and 5 on another report, give rtt
     * 120, send loss 3 and receive loss 5.
     */
    private void onStats(StatsReport[] reports) {
        final AssistanceLegacyListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onStatsReady(reports);
        WeakNetworkReporter.NetworkInfo info = new WeakNetworkReporter.NetworkInfo();
        for (StatsReport report : reports) {
            for (StatsReport.Value value : report.values) {
                try {
                    switch (value.name) {
                        case "packetsLost":
                            if (report.id.contains("send")) {
                                info.mSendPacketsLost += Long.parseLong(value.value);
                            } else {
                                info.mRecvPacketsLost += Long.parseLong(value.value);
                            }
                            break;
                        case "packetsReceived":
                            info.mPacketsReceived += Long.parseLong(value.value);
                            break;
                        case "packetsSent":
                            info.mPacketsSent += Long.parseLong(value.value);
                            break;
                        case "googRtt":
                            info.mRtt = Math.max(info.mRtt, Integer.parseInt(value.value));
                            break;
                        default:
                            break;
                    }
                } catch (NumberFormatException e) {
                    // A value that does not parse is logged and skipped; the rest of the sample is
                    // still used.
                    Logging.w(TAG, "stats value " + value);
                }
            }
        }
        mWeakNetworkReporter.onNetworkInfo(info);
        if (mWeakNetworkReporter.detectNetworkHealthy()) {
            listener.onPoorNetwork();
        }
    }

    // ---- data channel ----

    private class ChannelObserver implements DataChannel.Observer {
        private final DataChannel mChannel;

        ChannelObserver(DataChannel channel) {
            mChannel = channel;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            // Only logged; sending checks the channel state on its own.
            Logging.d(TAG, "data channel " + mChannel.label() + ": " + mChannel.state());
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Copies the remaining bytes out of the buffer and decodes them as UTF-8 text,
            // whatever the buffer's binary flag says.
            final byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            onChannelMessage(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /**
     * Touches become remote motion events and gestures; data is passed on as sent.
     */
    private void onChannelMessage(String message) {
        // Runs on the data channel's callback thread. Without a listener every message, touches
        // included, is dropped, and mEventListener is not called either.
        final AssistanceLegacyListener listener = mListener;
        if (listener == null) {
            return;
        }
        JSONObject envelope = null;
        // Only text starting with a brace is parsed, and text that fails to parse is treated as
        // plain text. Anything without a recognised type, such as hello or a JSON object of some
        // other type, reaches onRemoteData whole.
        if (message.startsWith("{")) {
            try {
                envelope = new JSONObject(message);
            } catch (JSONException e) {
                envelope = null;
            }
        }
        final String type = envelope == null ? null : envelope.optString(TouchEventCodec.KEY_TYPE, null);
        if (TouchEventCodec.TYPE_TOUCH.equals(type)) {
            // Decoding uses the context and the current scale flag; a null event is dropped.
            final MotionEvent event = TouchEventCodec.decode(envelope, mContext, mScaleEnabled);
            if (event == null) {
                return;
            }
            listener.onRemoteMotionEvent(event);
            // The builder returns null until it has a gesture to give. Each gesture goes to both
            // the listener and the motion event listener.
            final GestureDescription gesture = mGestureBuilder.onEvent(event);
            if (gesture != null) {
                listener.onRemoteEvent(gesture);
                if (mEventListener != null) {
                    mEventListener.onRemoteEvent(gesture);
                }
            }
        } else if (TYPE_DATA.equals(type)) {
            // The payload stored under the data key; an absent key yields an empty string.
            listener.onRemoteData(envelope.optString(KEY_DATA));
        } else {
            listener.onRemoteData(message);
        }
    }

    /**
     * Runs on the engine thread. Messages go out as text frames; while the channel is missing or
     * not OPEN they are logged and dropped, never queued.
     */
    private void sendOnChannel(String message) {
        final DataChannel channel = mDataChannel;
        if (channel == null || channel.state() != DataChannel.State.OPEN) {
            Logging.w(TAG, "data channel is not open, message dropped");
            return;
        }
        channel.send(new DataChannel.Buffer(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)), false));
    }

    @Override
    public void sendData(String data) {
        // Wraps the string in a JSON envelope of the data type, so the peer's onChannelMessage can
        // tell it apart from touches.
        mHandler.post(() -> {
            try {
                JSONObject message = new JSONObject();
                message.put(TouchEventCodec.KEY_TYPE, TYPE_DATA);
                message.put(KEY_DATA, data);
                sendOnChannel(message.toString());
            } catch (JSONException e) {
                Logging.e(TAG, "sendData encode failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onTouch(View view, MotionEvent motionEvent) {
        // Called on the view's thread. Encoding happens there because it reads the view, and only
        // the send is posted. Disabled touches, a null view or a null event send nothing.
        if (!mTouchEventEnabled || view == null || motionEvent == null) {
            return;
        }
        try {
            // The current touch rotation is applied during encoding; a null result sends nothing.
            final JSONObject touch = TouchEventCodec.encode(view, motionEvent, mTouchRotation);
            if (touch != null) {
                final String message = touch.toString();
                mHandler.post(() -> sendOnChannel(message));
            }
        } catch (JSONException e) {
            Logging.e(TAG, "onTouch encode failed: " + e.getMessage());
        }
    }

    @Override
    public void onRemoteEvent(GestureDescription gesture) {
        // Passes a gesture straight to the motion event listener on the caller's thread; the
        // engine's listener is not involved.
        if (mEventListener != null) {
            mEventListener.onRemoteEvent(gesture);
        }
    }

    @Override
    public void setTouchEventEnabled(boolean enable) {
        // Takes effect for the next onTouch on any thread, because the field is volatile.
        mTouchEventEnabled = enable;
    }

    @Override
    public void setTouchRotation(int screenRotation) {
        mTouchRotation = screenRotation;
    }

    @Override
    public void setScaleEnable(boolean isEnable) {
        mScaleEnabled = isEnable;
    }

    // ---- roles ----

    @Override
    public void changeRole(boolean isMaster) {
        // Also stores the role in the parameters, then tells the peer through the client that
        // media changed; on the receiving engine, onRemoteMediaChanged makes the initiator offer
        // again.
        mHandler.post(() -> {
            mMaster = isMaster;
            mParameters.setMaster(isMaster);
            if (mClient != null) {
                mClient.notifyMediaChanged();
            }
        });
    }

    @Override
    public void requestChangeRole(boolean fromMasterToMember) {
        mHandler.post(() -> {
            if (mClient != null) {
                mClient.requestChangeRole(fromMasterToMember);
            }
        });
    }

    @Override
    public void responseChangeRole(boolean agree) {
        mHandler.post(() -> {
            // After replying, an agreement also reports onRoleChangeSuccess locally, even when
            // there is no client.
            if (mClient != null) {
                mClient.responseChangeRole(agree);
            }
            final AssistanceLegacyListener listener = mListener;
            if (agree && listener != null) {
                listener.onRoleChangeSuccess();
            }
        });
    }

    @Override
    public void notifyPeerReady() {
        mHandler.post(() -> {
            if (mClient != null) {
                mClient.notifyPeerReady();
            }
        });
    }

    @Override
    public void setRtcListener(AssistanceLegacyListener rtcListener) {
        // Visible to all threads at once because the field is volatile; null silences all notices.
        mListener = rtcListener;
    }

    @Deprecated
    @Override
    public void setParameters(AssistanceLegacyParameters parameters) {
        // A null argument is ignored. Later reads see the new object, but mMaster, mVideoEnabled
        // and mMicEnabled are not recomputed from it.
        if (parameters != null) {
            mHandler.post(() -> mParameters = parameters);
        }
    }

    // ---- rendering ----

    /**
     * The sink that shows the peer's video.
     */
    @Override
    public void setAssistanceRender(VideoSink assistanceRender) {
        // Swaps the sink on the engine thread: the old one is detached from the current remote
        // track and the new one is attached. With no track yet, the sink is only stored until
        // onAddTrack. Passing null just detaches.
        mHandler.post(() -> {
            if (mRemoteVideoTrack != null && mRemoteRender != null) {
                mRemoteVideoTrack.removeSink(mRemoteRender);
            }
            mRemoteRender = assistanceRender;
            if (mRemoteVideoTrack != null && assistanceRender != null) {
                mRemoteVideoTrack.addSink(assistanceRender);
            }
        });
    }

    @Override
    public void initAssistanceRender(AssistanceTextureViewRender render, RendererCommon.RendererEvents rendererEvents) {
        // The renderer is initialised on the caller's thread with the shared EGL context and a
        // plain config, and then it becomes the sink.
        render.init(mEglBase.getEglBaseContext(), rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        setAssistanceRender(render);
    }

    @Override
    public void initAssistanceRender(AssistanceTextureViewRender render) {
        // Same as the two-argument form, with no renderer events.
        initAssistanceRender(render, null);
    }

    @Override
    public void initAssistanceRender(AssistanceSurfaceViewRender render) {
        render.init(mEglBase.getEglBaseContext(), null, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        setAssistanceRender(render);
    }

    // ---- screen share ----

    /**
     * Makes the screen source, its capturer and its track with the projection permission; capture
     * starts when the share is started.
     */
    @Override
    public void initShareScreen(Intent shareScreenIntent) {
        mHandler.post(() -> initShareScreenInternal(shareScreenIntent));
    }

    private void initShareScreenInternal(Intent intent) {
        // The intent is stored even when nothing else happens, so a later peer connection can use
        // it. Setup runs once: an existing capturer or a missing factory ends the call here.
        mMediaProjectionIntent = intent;
        if (mScreenCapturer != null || mFactory == null) {
            return;
        }
        mScreenCapturer = new ScreenCapturerProxy();
        // The source is made as a screencast, and its capturer observer receives the frames. The
        // texture helper runs on its own thread with the shared EGL context.
        mVideoSource = mFactory.createVideoSource(true);
        mSurfaceTextureHelper = SurfaceTextureHelper.create("ScreenCapturerThread", mEglBase.getEglBaseContext());
        mScreenCapturer.initialize(mSurfaceTextureHelper, mContext, mVideoSource.getCapturerObserver());
        mScreenCapturer.setCapturer(newScreenCapturer(intent), false);
        mLocalVideoTrack = mFactory.createVideoTrack(VIDEO_TRACK_ID, mVideoSource);
        mLocalVideoTrack.setEnabled(true);
        // Without a connection, the track waits for createPeerConnection to add it. With one, it
        // is added now, and once media is connected the peer is told so that negotiation can
        // include it.
        if (mPeerConnection != null) {
            mPeerConnection.addTrack(mLocalVideoTrack, Collections.singletonList(STREAM_ID));
            if (mMediaConnected && mClient != null) {
                mClient.notifyMediaChanged();
            }
        }
    }

    /**
     * Gives the screen capturer its projection and starts capturing.
     */
    @Override
    public void openShareScreen(Intent shareScreenIntent) {
        mHandler.post(() -> openShareScreenInternal(shareScreenIntent));
    }

    private void openShareScreenInternal(Intent intent) {
        // Setup runs first if needed. The capturer then gets a projection built from this intent
        // before capture starts. If setup could not run because there is no factory, nothing
        // starts.
        initShareScreenInternal(intent);
        if (mScreenCapturer == null) {
            return;
        }
        mScreenCapturer.setCapturer(newScreenCapturer(intent), false);
        startShareScreenInternal();
    }

    /**
     * Wraps the projection intent in a capturer named by the parameters; when the projection
     * stops, the listener hears onCapturerStoped.
     */
    private ScreenCapturerAndroid newScreenCapturer(Intent intent) {
        return new ScreenCapturerAndroid(mParameters.getScreenCapturerName(), intent,
                new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        final AssistanceLegacyListener listener = mListener;
                        if (listener != null) {
                            listener.onCapturerStoped();
                        }
                    }
                });
    }

    @Override
    public void startShareScreen() {
        mHandler.post(this::startShareScreenInternal);
    }

    private void startShareScreenInternal() {
        // Capture needs initShareScreen or openShareScreen first; otherwise the call is only
        // logged.
        if (mScreenCapturer == null) {
            Logging.w(TAG, "startShareScreen before initShareScreen");
            return;
        }
        // Sizes of zero or less fall back to 1280 by 720 separately for each side. For example,
        // width 0 and height 1080 capture at 1280 by 1080. The frame rate is passed on as given.
        final int width = mParameters.getVideoWidth() > 0 ? mParameters.getVideoWidth() : DEFAULT_CAPTURE_WIDTH;
        final int height = mParameters.getVideoHeight() > 0 ? mParameters.getVideoHeight() : DEFAULT_CAPTURE_HEIGHT;
        mScreenCapturer.startCapture(width, height, mParameters.getVideoMaxFramerate());
        if (mLocalVideoTrack != null) {
            mLocalVideoTrack.setEnabled(true);
        }
    }

    /**
     * Stops capturing; unless resources are kept, the capturer is also let go.
     */
    @Override
    public void stopShareScreen() {
        mHandler.post(() -> {
            if (mScreenCapturer == null) {
                return;
            }
            // Stopping waits for the capturer; an interrupt is kept on the thread rather than
            // lost. The source and track remain, so a later start can reuse them.
            try {
                mScreenCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The capturer is released unless maintainRes asked to keep it.
            if (!mMaintainRes) {
                mScreenCapturer.releaseCapturer();
            }
        });
    }

    @Override
    public void closeShareScreen() {
        mHandler.post(this::closeShareScreenInternal);
    }

    /**
     * Full teardown in dependency order: stop and dispose the capturer, then the track, then the
     * source it read from, then the texture helper. The stored projection intent is kept.
     */
    private void closeShareScreenInternal() {
        if (mScreenCapturer != null) {
            try {
                mScreenCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mScreenCapturer.dispose();
            mScreenCapturer = null;
        }
        if (mLocalVideoTrack != null) {
            mLocalVideoTrack.dispose();
            mLocalVideoTrack = null;
        }
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        if (mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }
    }

    @Override
    public void pauseScreenCapturer() {
        mHandler.post(() -> {
            // Pauses capture without stopping it; resumeScreenCapturer undoes this.
            if (mScreenCapturer != null) {
                mScreenCapturer.pauseCapture(true);
            }
        });
    }

    @Override
    public void resumeScreenCapturer() {
        mHandler.post(() -> {
            if (mScreenCapturer != null) {
                mScreenCapturer.pauseCapture(false);
            }
        });
    }

    @Override
    public void maintainRes(boolean isMaintaint) {
        // Read only by stopShareScreen.
        mHandler.post(() -> mMaintainRes = isMaintaint);
    }

    @Override
    public void setVideoEnabled(boolean enable) {
        mHandler.post(() -> {
            // The flag is stored, and the current screen track, if there is one, is switched.
            mVideoEnabled = enable;
            if (mLocalVideoTrack != null) {
                mLocalVideoTrack.setEnabled(enable);
            }
        });
    }

    @Override
    public void setScreenRotation(int rotation) {
        mHandler.post(() -> {
            // The rotation applies to frames from the texture helper, so it has no effect before
            // initShareScreen.
            if (mSurfaceTextureHelper != null) {
                mSurfaceTextureHelper.setFrameRotation(rotation);
            }
        });
    }

    @Override
    public void updateMediaProjection(MediaProjection mediaProjection) {
        // Handed to a global holder on the caller's thread, not the engine thread.
        Global.setMediaProjection(mediaProjection);
    }

    @Override
    public void setDisplayId(int displayId) {
        mHandler.post(() -> {
            if (mScreenCapturer != null) {
                mScreenCapturer.setDisplayId(displayId);
            }
        });
    }

    @Override
    public void setDisplayIdForTest(int displayId) {
        // Same path as setDisplayId.
        setDisplayId(displayId);
    }

    @Override
    public void blurScreen(boolean blur) {
        // Blurring is done by pausing capture, and unblurring by resuming it.
        if (blur) {
            pauseScreenCapturer();
        } else {
            resumeScreenCapturer();
        }
    }

    /**
     * Made lazily, and only on Android 11 (API 30) or later; on older systems this returns null.
     */
    private SmallWindowAndPrivacyManager privacyManager() {
        if (mPrivacyManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mPrivacyManager = new SmallWindowAndPrivacyManager();
        }
        return mPrivacyManager;
    }

    @Override
    public void setSmallWindowMode(boolean open, int screenId, ComponentName topActivity, Bundle configuration) {
        final SmallWindowAndPrivacyManager manager = privacyManager();
        final AssistanceLegacyListener listener = mListener;
        // Runs on the caller's thread. A missing manager, or a result of 0 from it, counts as
        // unsupported and is reported to the listener.
        if ((manager == null || manager.setDefaultPrivacyWindow(open, configuration) == 0) && listener != null) {
            listener.onPrivacyWindowUnsupported();
        }
    }

    @Override
    public void setPrivacyWindow(boolean open, List<String> packageNames, Bundle windowConfig) {
        final SmallWindowAndPrivacyManager manager = privacyManager();
        final AssistanceLegacyListener listener = mListener;
        // Same rule as the small window: no manager or a result of 0 reports the privacy window as
        // unsupported.
        if ((manager == null || manager.setPrivacyWindow(open, packageNames, windowConfig) == 0) && listener != null) {
            listener.onPrivacyWindowUnsupported();
        }
    }

    // ---- audio ----

    /**
     * True mutes the microphone.
     */
    @Override
    public boolean setMicrophoneMute(boolean toMute) {
        // Returns true at once. The module mute and the track switch happen later on the engine
        // thread, and mMicEnabled also carries the state into the next peer connection's track.
        mHandler.post(() -> {
            mMicEnabled = !toMute;
            if (mAudioDeviceModule != null) {
                mAudioDeviceModule.setMicrophoneMute(toMute);
            }
            if (mLocalAudioTrack != null) {
                mLocalAudioTrack.setEnabled(!toMute);
            }
        });
        return true;
    }

    @Override
    public boolean setMicEnabled(boolean open) {
        // Open means not muted.
        return setMicrophoneMute(!open);
    }

    @Override
    public boolean getMicEnabled() {
        // Reads the last value stored on the engine thread, without posting.
        return mMicEnabled;
    }

    @Override
    public void setMicrophoneGain(int progress) {
        mHandler.post(() -> {
            if (mAudioDeviceModule != null) {
                // The value is passed to the audio module unchanged.
                mAudioDeviceModule.adjustRecordVolume(progress);
            }
        });
    }

    @Override
    public void recordSystemAudio(Intent data) {
        mHandler.post(() -> startPlaybackCapture(data));
    }

    @Override
    public void recordSystemAudio(Intent data, int uid) {
        mHandler.post(() -> {
            // A uid is set before capture starts only when it is positive; zero or less keeps
            // whatever uid the module had.
            if (mAudioDeviceModule != null && uid > 0) {
                mAudioDeviceModule.setSystemAudioUid(uid);
            }
            startPlaybackCapture(data);
        });
    }

    private void startPlaybackCapture(Intent data) {
        // With no audio module or no permission intent, the listener is told that system audio is
        // unsupported, with 0 as the argument.
        if (mAudioDeviceModule == null || data == null) {
            final AssistanceLegacyListener listener = mListener;
            if (listener != null) {
                listener.onSystemAudioUnsupported(0);
            }
            return;
        }
        mAudioDeviceModule.startPlaybackCapture(data);
    }

    @Override
    public void setSystemAudioUid(int uid) {
        mHandler.post(() -> {
            if (mAudioDeviceModule != null) {
                mAudioDeviceModule.setSystemAudioUid(uid);
            }
        });
    }

    @Override
    public void startAudioRecording() {
        mHandler.post(() -> {
            // Any nonzero result from the module is reported as AUDIO_RECORD_ERR; without a module
            // nothing happens.
            if (mAudioDeviceModule != null && mAudioDeviceModule.startAudioRecording() != 0) {
                notifyError(AssistanceLegacyListener.ErrorReason.AUDIO_RECORD_ERR);
            }
        });
    }

    @Override
    public void setAudioInputMode(int audioInputMode) {
        // A global setting, applied on the caller's thread.
        Global.setAudioInputMode(audioInputMode);
    }
}
