package source;

import android.text.TextUtils;

/**
 * A server-side WebRTC transport as the signalling server describes it. The ICE, DTLS and SCTP
 * parameters are kept as the JSON text the server sent.
 */
public class SendTransportInfo {
    public String transportId;
    public String iceParameters;
    public String iceCandidates;
    public String dtlsParameters;
    public String sctpParameters;

    /**
     * A transport can be created only with an id and its ICE and DTLS parameters.
     */
    public static boolean isValid(SendTransportInfo info) {
        return info != null
                && !TextUtils.isEmpty(info.transportId)
                && !TextUtils.isEmpty(info.iceParameters)
                && !TextUtils.isEmpty(info.iceCandidates)
                && !TextUtils.isEmpty(info.dtlsParameters);
    }

    @Override
    public String toString() {
        return "SendTransportInfo{transportId=" + transportId + "}";
    }
}
