package source;

import com.oplus.ortc.engine.def.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A consumer the server created for this peer: the producing peer, the producer it reads, and the
 * receive transport it arrives on.
 */
public class ConsumerInfo {
    public String id;
    public String producerId;
    public String kind;
    public String rtpParameters;
    public String appData;
    public boolean producerPaused;
    public UserInfo peer;
    public SendTransportInfo transportInfo;
    /**
     * Highest signalling sequence number applied to this consumer; older pause/resume notices are
     * dropped.
     */
    public long maxSeqNum;

    /**
     * The spatial layer count the producer put in its appData (simulcast only), 0 when absent or
     * unreadable.
     */
    public static int getAppDataFlag(String appData) {
        if (appData == null || appData.isEmpty()) {
            return 0;
        }
        try {
            return new JSONObject(appData).optInt("spatialLayerNum", 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    public String describe() {
        return "{id:" + id + ", producerId:" + producerId + ", kind:" + kind
                + ", peerId:" + (peer == null ? null : peer.mUserId)
                + ", transportId:" + (transportInfo == null ? null : transportInfo.transportId)
                + ", producerPaused:" + producerPaused + ", appData:" + appData + "}";
    }
}
