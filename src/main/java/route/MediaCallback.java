package route;

import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.MediaConnectState;
import com.oplus.ortc.mediasoup.SendTransport;
import com.oplus.ortc.mediasoup.Transport;

/**
 * What the peer connection client asks of, and reports to, its engine: connecting a transport and
 * producing on it go through the room's signalling; errors and transport states are reported.
 */
public interface MediaCallback {
    /**
     * Sends the transport's DTLS parameters to the server.
     */
    void onTransportConnectReq(Transport transport, String dtlsParameters);

    /**
     * Asks the server to produce on the transport and returns the server's producer id.
     */
    String onProduced(Transport transport, String kind, String rtpParameters, String appData);

    /**
     * Asks the server for a data producer on the transport and returns its id.
     */
    String onProducedData(SendTransport transport, String sctpStreamParameters, String label, String protocol,
            String appData);

    void onInstanceError(ErrorInfo errorInfo);

    void onMediaConnectStateChanged(MediaConnectState state);
}
