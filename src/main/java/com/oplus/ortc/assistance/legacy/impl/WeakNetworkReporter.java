/*
 * Judges, one sample at a time, whether the network is weak. Each NetworkInfo passed to
 * onNetworkInfo is compared with the counters kept from the previous sample, giving send and
 * receive loss ratios. The larger ratio and the raw round-trip time are tested against the limits
 * copied from a Threshold. The verdict is stored for detectNetworkHealthy to read, and the new
 * counters become the baseline for the next sample.
 */
package com.oplus.ortc.assistance.legacy.impl;

import com.oplus.ortc.Logging;

/**
 * Weak network detector.
 */
public final class WeakNetworkReporter {

    private static final String TAG = "WeakNetworkReporter";
    private static final int MAX_RTT_MILLISECONDS = 180;
    private static final float MAX_PACKET_LOST_RATE = 0.05f;

    private boolean mWeakNetwork;
    private float mMaxPacketLostRate;
    private int mMaxRtt;
    private long mPreSendPacketsLost = 0;
    private long mPreRecvPacketsLost = 0;
    private long mPrePacketsReceived = 0;
    private long mPrePacketsSent = 0;
    private int mPreRtt = 0;
    private float mPacketsLostRate = 0;

    public WeakNetworkReporter(Threshold threshold) {
        reset(threshold);
    }

    private void updateNetworkInfo(NetworkInfo networkInfo) {
        // The verdict is rebuilt from scratch on each sample, so one sample within both limits
        // clears an earlier weak result.
        mWeakNetwork = false;
        final long sendPacketsLost = mPreSendPacketsLost - networkInfo.mSendPacketsLost;
        final long recvPacketsLost = mPreRecvPacketsLost - networkInfo.mRecvPacketsLost;
        final long packetsReceived = mPrePacketsReceived - networkInfo.mPacketsReceived;
        final long packetsSent = mPrePacketsSent - networkInfo.mPacketsSent;
        final long rtt = networkInfo.mRtt;
        // A zero packet count gives a ratio of 0 instead of the NaN or infinity that float
        // division would yield.
        final float recvPacketLostRate = packetsReceived != 0 ? (float) recvPacketsLost / packetsReceived : 0;
        final float sendPacketLostRate = packetsSent != 0 ? (float) sendPacketsLost / packetsSent : 0;
        // Either direction can mark the link as weak: with a receive ratio of 0.02 and a send
        // ratio of 0.08, the rate is 0.08, which exceeds the default 0.05.
        mPacketsLostRate = Math.max(recvPacketLostRate, sendPacketLostRate);
        if (mPacketsLostRate > mMaxPacketLostRate) {
            Logging.w(TAG, "packetLostRate, (send:" + sendPacketLostRate + ", recv:" + recvPacketLostRate + ")");
            mWeakNetwork = true;
        }
        // The RTT is used as reported, not as a difference; with the default limit, 200 ms is weak
        // and 180 ms is not.
        if (rtt > mMaxRtt) {
            Logging.w(TAG, "rtt is to large:" + networkInfo.mRtt);
            mWeakNetwork = true;
        }

        // These become the baseline for the next sample; the first sample is compared against the
        // initial zeros.
        mPreSendPacketsLost = networkInfo.mSendPacketsLost;
        mPreRecvPacketsLost = networkInfo.mRecvPacketsLost;
        mPrePacketsReceived = networkInfo.mPacketsReceived;
        mPrePacketsSent = networkInfo.mPacketsSent;
        mPreRtt = networkInfo.mRtt;
    }

    /**
     * Returns the verdict from the last onNetworkInfo call: true when that sample exceeded a
     * limit. It evaluates nothing itself.
     */
    public boolean detectNetworkHealthy() {
        Logging.v(TAG, "detectNetworkHealthy, rtt:" + mPreRtt + ", preSendPackets:" + mPrePacketsSent
                + ", preRecvPackets:" + mPrePacketsReceived);
        return mWeakNetwork;
    }

    /**
     * Replaces the limits and clears the verdict, but the previous-sample counters are kept.
     */
    public void reset(Threshold threshold) {
        mMaxPacketLostRate = threshold.mMaxPacketLostRate;
        mMaxRtt = threshold.mMaxRtt;
        mWeakNetwork = false;
    }

    public void onNetworkInfo(NetworkInfo networkInfo) {
        updateNetworkInfo(networkInfo);
    }

    /**
     * Defaults to a 5% loss ratio and 180 ms RTT; callers can change the public fields before
     * passing it in.
     */
    public static final class Threshold {
        public float mMaxPacketLostRate = MAX_PACKET_LOST_RATE;
        public int mMaxRtt = MAX_RTT_MILLISECONDS;
    }

    public static final class NetworkInfo {
        public long mSendPacketsLost;
        public long mRecvPacketsLost;
        public long mPacketsReceived;
        public long mPacketsSent;
        public int mRtt;
    }
}
