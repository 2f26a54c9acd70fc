// Stand-in for the media engine's PeerConnection (WebRTC API under com.oplus.ortc). Offers and
// answers are plain text naming the connection that made them; two connections of this process
// that have exchanged them (through the app's own signalling) are wired to each other: ICE
// candidates and state callbacks flow, each side gets the other's tracks and data channels, and
// frames and data pass between them; stats give the frame rate and size of the video tracks sent and
// received as counted. Closing one side disconnects the other.
package com.oplus.ortc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum KeyType { RSA, ECDSA }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public Boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public boolean disableIpv6;
        public boolean disableIPv6OnWifi;
        public CryptoOptions cryptoOptions;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onDataChannel(DataChannel dataChannel);

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private static final Pattern PEER_TAG = Pattern.compile("a=inproc-peer:(\\S+)");
    private static final Map<String, PeerConnection> REGISTRY = new ConcurrentHashMap<>();

    private final String id = UUID.randomUUID().toString();
    private final Observer observer;
    private final ExecutorService signalingThread;
    private final List<RtpSender> senders = new ArrayList<>();
    private final Set<RtpSender> deliveredSenders = new HashSet<>();
    private final List<DataChannel> localChannels = new ArrayList<>();
    private final List<VideoTrack> receivedVideo = new java.util.concurrent.CopyOnWriteArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteId;
    private PeerConnection remote;
    private boolean connected;
    private boolean closed;
    private SignalingState signalingState = SignalingState.STABLE;

    /**
     * The configuration is ignored here: ICE servers, policies and crypto options have no effect,
     * whereas WebRTC applies them to the native connection.
     */
    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
        this.signalingThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "PeerConnection-" + id));
        REGISTRY.put(id, this);
    }

    private void post(Runnable runnable) {
        if (!signalingThread.isShutdown()) {
            signalingThread.execute(runnable);
        }
    }

    /**
     * The stream ids are ignored; the receiving side's MediaStream takes this connection's id
     * instead, where WebRTC signals the given ids.
     */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        final RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    /**
     * The init settings are ignored: ordered, retransmit limits, negotiated and id change nothing,
     * unlike in WebRTC.
     */
    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        final DataChannel channel = new DataChannel(label, signalingThread);
        localChannels.add(channel);
        if (connected && remote != null) {
            openRemoteChannel(channel, remote);
        }
        return channel;
    }

    /**
     * Offers and answers get the same minimal text, not real SDP: no codecs, ICE credentials or
     * fingerprints, only the peer tag and one m-line per track; the type and the constraints are
     * ignored.
     */
    private String describe(SessionDescription.Type type) {
        final StringBuilder sdp = new StringBuilder("v=0\r\ns=-\r\nt=0 0\r\n");
        sdp.append("a=inproc-peer:").append(id).append("\r\n");
        for (RtpSender sender : senders) {
            sdp.append("m=").append(sender.track().kind()).append(" 9 UDP/TLS/RTP/SAVPF 96\r\n");
            sdp.append("a=msid:").append(sender.track().id()).append("\r\n");
        }
        sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
        return sdp.toString();
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        final SessionDescription offer;
        synchronized (this) {
            offer = closed ? null : new SessionDescription(SessionDescription.Type.OFFER, describe(SessionDescription.Type.OFFER));
        }
        post(() -> {
            if (offer == null) {
                sdpObserver.onCreateFailure("PeerConnection is closed");
            } else {
                sdpObserver.onCreateSuccess(offer);
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        final SessionDescription answer;
        synchronized (this) {
            answer = closed || remoteDescription == null ? null
                    : new SessionDescription(SessionDescription.Type.ANSWER, describe(SessionDescription.Type.ANSWER));
        }
        post(() -> {
            if (answer == null) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            } else {
                sdpObserver.onCreateSuccess(answer);
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        final boolean ok;
        synchronized (this) {
            ok = !closed;
            if (ok) {
                localDescription = sdp;
                signalingState = sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
            }
        }
        post(() -> {
            if (!ok) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(signalingState);
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            // Each call reports one fixed host candidate and completes gathering at once; WebRTC
            // gathers real candidates from the network interfaces and ICE servers.
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2130706431 inproc 9 typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
        tryConnect();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        final Matcher matcher = PEER_TAG.matcher(sdp.description == null ? "" : sdp.description);
        final boolean ok;
        synchronized (this) {
            ok = !closed;
            if (ok) {
                remoteDescription = sdp;
                // Any text is accepted, where WebRTC fails on unparsable SDP; without the peer tag
                // remoteId stays null and the connection never connects.
                remoteId = matcher.find() ? matcher.group(1) : null;
                signalingState = sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
            }
        }
        post(() -> {
            if (!ok) {
                sdpObserver.onSetFailure("PeerConnection is closed");
                return;
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(signalingState);
        });
        tryConnect();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            // The candidate is not parsed or used; true only means a remote description is set and
            // the connection is open.
            return !closed && remoteDescription != null;
        }
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        synchronized (this) {
            return !closed;
        }
    }

    /** Connects this side and its peer once both sides hold each other's description. */
    private void tryConnect() {
        synchronized (REGISTRY) {
            tryConnectLocked();
        }
    }

    private void tryConnectLocked() {
        final PeerConnection peer;
        synchronized (this) {
            if (closed || localDescription == null || remoteId == null) {
                return;
            }
            if (connected) {
                // A renegotiation: tracks added since are delivered to the side that lacks them.
                if (remote != null) {
                    deliverTracks(remote, this);
                    deliverTracks(this, remote);
                }
                return;
            }
            peer = REGISTRY.get(remoteId);
        }
        if (peer == null) {
            return;
        }
        synchronized (peer) {
            if (peer.closed || peer.connected || peer.localDescription == null || !id.equals(peer.remoteId)) {
                return;
            }
        }
        connect(this, peer);
        connect(peer, this);
    }

    private static void connect(PeerConnection side, PeerConnection peer) {
        final List<DataChannel> channels;
        synchronized (side) {
            side.connected = true;
            side.remote = peer;
            channels = new ArrayList<>(side.localChannels);
        }
        side.post(() -> {
            side.observer.onIceConnectionChange(IceConnectionState.CHECKING);
            side.observer.onConnectionChange(PeerConnectionState.CONNECTING);
            side.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            side.observer.onConnectionChange(PeerConnectionState.CONNECTED);
        });
        deliverTracks(side, peer);
        for (DataChannel channel : channels) {
            openRemoteChannel(channel, peer);
        }
    }

    /** Gives side the tracks peer sends that side has not received yet. */
    private static void deliverTracks(PeerConnection side, PeerConnection peer) {
        final List<RtpSender> peerSenders = new ArrayList<>();
        synchronized (peer) {
            for (RtpSender sender : peer.senders) {
                if (peer.deliveredSenders.add(sender)) {
                    peerSenders.add(sender);
                }
            }
        }
        side.post(() -> {
            for (RtpSender sender : peerSenders) {
                final MediaStreamTrack remoteTrack = RemoteTracks.receive(sender.track(), sender.track().kind(), sender.track().id());
                final MediaStream stream = new MediaStream(peer.id);
                if (remoteTrack instanceof VideoTrack) {
                    stream.videoTracks.add((VideoTrack) remoteTrack);
                    side.receivedVideo.add((VideoTrack) remoteTrack);
                } else if (remoteTrack instanceof AudioTrack) {
                    stream.audioTracks.add((AudioTrack) remoteTrack);
                }
                side.observer.onAddTrack(new RtpReceiver(remoteTrack), new MediaStream[] {stream});
            }
        });
    }

    private static void openRemoteChannel(DataChannel local, PeerConnection peer) {
        final DataChannel remoteChannel = new DataChannel(local.label(), peer.signalingThread);
        local.open(remoteChannel);
        remoteChannel.open(local);
        peer.post(() -> peer.observer.onDataChannel(remoteChannel));
    }

    /** One report per video track sent or received, with its frame rate and size as counted. */
    public void getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // The track argument is ignored, so all sent and received video tracks are reported;
        // WebRTC's legacy getStats narrows the reports to the given track.
        final List<StatsReport> reports = new ArrayList<>();
        synchronized (this) {
            for (RtpSender sender : senders) {
                if (sender.track() instanceof VideoTrack) {
                    reports.add(new StatsReport("ssrc_" + sender.track().id() + "_send", "ssrc",
                            System.currentTimeMillis(), ((VideoTrack) sender.track()).googStats("Sent")));
                }
            }
        }
        for (VideoTrack received : receivedVideo) {
            reports.add(new StatsReport("ssrc_" + received.id() + "_recv", "ssrc",
                    System.currentTimeMillis(), received.googStats("Received")));
        }
        post(() -> statsObserver.onComplete(reports.toArray(new StatsReport[0])));
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void close() {
        final PeerConnection peer;
        final List<DataChannel> channels;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            connected = false;
            peer = remote;
            remote = null;
            channels = new ArrayList<>(localChannels);
            signalingState = SignalingState.CLOSED;
        }
        REGISTRY.remove(id);
        for (DataChannel channel : channels) {
            channel.close();
        }
        post(() -> {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        });
        if (peer != null) {
            peer.remoteClosed();
        }
    }

    private void remoteClosed() {
        synchronized (this) {
            if (closed || !connected) {
                return;
            }
            connected = false;
            remote = null;
        }
        post(() -> {
            observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
            observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
        });
    }

    public void dispose() {
        close();
        // Only stops the callback thread; WebRTC's dispose also disposes the senders and receivers
        // and frees the native connection.
        signalingThread.shutdown();
    }
}
