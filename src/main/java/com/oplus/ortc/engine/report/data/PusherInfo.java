package com.oplus.ortc.engine.report.data;

/**
 * Send-side statistics of one producer. fpsVideoSend stays -1 for a producer without video.
 */
public class PusherInfo {
    public String producerId;
    public String kind;
    public long videoSsrc;
    public int fpsVideoSend = -1;
    public int videoW;
    public int videoH;
    public int bandwidthRate;
    public long bandWidthKbps;
    public int packetSendDelay;
    public long packetsSent;
    public int rtt;
}
