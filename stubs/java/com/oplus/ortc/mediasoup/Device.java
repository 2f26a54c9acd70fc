// Stand-in for the mediasoup client's Device (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): loads the router's RTP capabilities (JSON), answers which kinds it can
// produce, and makes send and receive transports.
package com.oplus.ortc.mediasoup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    private JSONObject routerRtpCapabilities;
    private PeerConnection.Options options;
    private boolean disposed;

    public synchronized void load(String routerRtpCapabilities, PeerConnection.Options options) throws MediasoupException {
        checkNotDisposed();
        if (this.routerRtpCapabilities != null) {
            throw new MediasoupException("already loaded");
        }
        try {
            // Any JSON object is accepted, and null is parsed as empty text, so it fails.
            // libmediasoupclient also validates the capabilities and matches them against the
            // codecs the engine supports.
            this.routerRtpCapabilities = new JSONObject(routerRtpCapabilities == null ? "" : routerRtpCapabilities);
        } catch (JSONException e) {
            throw new MediasoupException("invalid routerRtpCapabilities: " + e.getMessage());
        }
        this.options = options;
        Logger.log(Logger.LogLevel.LOG_DEBUG, "Device", "load() done");
    }

    public synchronized boolean isLoaded() {
        return routerRtpCapabilities != null;
    }

    private void checkLoaded() throws MediasoupException {
        checkNotDisposed();
        if (routerRtpCapabilities == null) {
            throw new MediasoupException("not loaded");
        }
    }

    private void checkNotDisposed() throws MediasoupException {
        if (disposed) {
            throw new MediasoupException("Device has been disposed.");
        }
    }

    /** The local capabilities: the router's codecs and header extensions, which this device accepts as they are. */
    public synchronized String getRtpCapabilities() throws MediasoupException {
        checkLoaded();
        final JSONObject local = new JSONObject();
        try {
            local.put("codecs", routerRtpCapabilities.optJSONArray("codecs") != null
                    ? routerRtpCapabilities.optJSONArray("codecs") : new JSONArray());
            local.put("headerExtensions", routerRtpCapabilities.optJSONArray("headerExtensions") != null
                    ? routerRtpCapabilities.optJSONArray("headerExtensions") : new JSONArray());
        } catch (JSONException e) {
            throw new MediasoupException(e.getMessage());
        }
        return local.toString();
    }

    public synchronized String getSctpCapabilities() throws MediasoupException {
        checkLoaded();
        return "{\"numStreams\":{\"OS\":1024,\"MIS\":1024}}";
    }

    /** True when the router offers a codec of this kind ("audio" or "video"). */
    public synchronized boolean canProduce(String kind) throws MediasoupException {
        checkLoaded();
        if (!"audio".equals(kind) && !"video".equals(kind)) {
            throw new MediasoupException("invalid kind \"" + kind + "\"");
        }
        // Nothing is matched against local codecs here, whereas libmediasoupclient only reports
        // true for a kind whose codec both the router and the engine support.
        final JSONArray codecs = routerRtpCapabilities.optJSONArray("codecs");
        if (codecs == null) {
            return false;
        }
        for (int i = 0; i < codecs.length(); i++) {
            final JSONObject codec = codecs.optJSONObject(i);
            if (codec != null && kind.equals(codec.optString("kind"))) {
                return true;
            }
        }
        return false;
    }

    /** Clock ticks per second of the system's CPU time counters (Linux USER_HZ). */
    public long getHz() {
        return 100L;
    }

    public synchronized SendTransport createSendTransport(SendTransport.Listener listener, String id,
            String iceParameters, String iceCandidates, String dtlsParameters, String sctpParameters,
            PeerConnection.Options options, String appData) throws MediasoupException {
        checkLoaded();
        checkTransportArgs(listener, id, iceParameters, iceCandidates, dtlsParameters);
        return new SendTransport(listener, id, appData);
    }

    public synchronized RecvTransport createRecvTransport(RecvTransport.Listener listener, String id,
            String iceParameters, String iceCandidates, String dtlsParameters, String sctpParameters,
            PeerConnection.Options options, String appData) throws MediasoupException {
        checkLoaded();
        checkTransportArgs(listener, id, iceParameters, iceCandidates, dtlsParameters);
        return new RecvTransport(listener, id, appData);
    }

    private static void checkTransportArgs(Transport.Listener listener, String id, String iceParameters,
            String iceCandidates, String dtlsParameters) throws MediasoupException {
        if (listener == null || id == null || id.isEmpty()) {
            throw new MediasoupException("missing listener or transport id");
        }
        // The strings are only checked for presence, not parsed, and sctpParameters and options
        // are dropped, whereas libmediasoupclient parses them and builds a peer connection from
        // them.
        if (iceParameters == null || iceCandidates == null || dtlsParameters == null) {
            throw new MediasoupException("missing ICE or DTLS parameters");
        }
    }

    public synchronized void dispose() {
        disposed = true;
    }
}
