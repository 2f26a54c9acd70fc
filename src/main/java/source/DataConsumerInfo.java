package source;

/**
 * A data consumer the server created for this peer. It is kept with the media consumers, so it
 * extends ConsumerInfo; the data producer it reads is dataProducerId.
 */
public class DataConsumerInfo extends ConsumerInfo {
    public String label;
    public String dataProducerId;

    @Override
    public String describe() {
        return "{id:" + id + ", dataProducerId:" + dataProducerId + ", label:" + label
                + ", peerId:" + (peer == null ? null : peer.mUserId)
                + ", transportId:" + (transportInfo == null ? null : transportInfo.transportId) + "}";
    }
}
