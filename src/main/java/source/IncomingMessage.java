package source;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the room's signalling and the peer connection client share about the media session: the
 * router's RTP capabilities, this device's RTP and SCTP capabilities, and the ICE parameters of
 * each send and receive transport, keyed by transport id.
 */
public class IncomingMessage {
    private volatile String routerRtpCapabilities;
    private volatile String rtpCapabilities;
    private volatile String sctpCapabilities;
    private final Map<String, String> sendIceParameters = new ConcurrentHashMap<>();
    private final Map<String, String> recvIceParameters = new ConcurrentHashMap<>();

    public String getRouterRtpCapabilities() {
        return routerRtpCapabilities;
    }

    public void setRouterRtpCapabilities(String routerRtpCapabilities) {
        this.routerRtpCapabilities = routerRtpCapabilities;
    }

    public String getRtpCapabilities() {
        return rtpCapabilities;
    }

    public void setRtpCapabilities(String rtpCapabilities) {
        this.rtpCapabilities = rtpCapabilities;
    }

    public String getSctpCapabilities() {
        return sctpCapabilities;
    }

    public void setSctpCapabilities(String sctpCapabilities) {
        this.sctpCapabilities = sctpCapabilities;
    }

    public Map<String, String> getSendIceParameters() {
        return sendIceParameters;
    }

    public Map<String, String> getRecvIceParameters() {
        return recvIceParameters;
    }

    /** A null value (no answer from the server) is stored as an empty string. */
    public void putSendIceParameters(String transportId, String iceParameters) {
        sendIceParameters.put(transportId, iceParameters == null ? "" : iceParameters);
    }

    public void putRecvIceParameters(String transportId, String iceParameters) {
        recvIceParameters.put(transportId, iceParameters == null ? "" : iceParameters);
    }

    public void clear() {
        routerRtpCapabilities = null;
        rtpCapabilities = null;
        sctpCapabilities = null;
        sendIceParameters.clear();
        recvIceParameters.clear();
    }
}
