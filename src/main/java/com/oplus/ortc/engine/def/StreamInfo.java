package com.oplus.ortc.engine.def;

/**
 * A remote stream the room offers: its consumer id, the transport it arrives on, its producing
 * user and its kind.
 */
public class StreamInfo {
    public enum StreamType {
        AUDIO,
        VIDEO,
    }

    public String mStreamId;
    public String mServerId;
    public UserInfo mProducerUser;
    public StreamType mType;

    /**
     * "audio" gives AUDIO; any other kind is video.
     */
    public static StreamType getStreamType(String kind) {
        return "audio".equals(kind) ? StreamType.AUDIO : StreamType.VIDEO;
    }
}
