package com.oplus.ortc.engine.report.data;

/**
 * Receive-side statistics of one consumer. fpsReceive stays -1 for a consumer without video.
 */
public class PlayerInfo {
    public String consumerId;
    public String peerId;
    public String kind;
    public int fpsReceive = -1;
    public int videoW;
    public int videoH;
    public int videoCatonCount;
    public int videoCatonDuration;
    public long videoPacketsReceived;
    public long videoPacketLost;
    public int jitter;
    public int jitterDelay;
    public int audioFractionLose;
    public int videoFractionLose;
}
