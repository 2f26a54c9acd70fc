// Stand-in for the mediasoup client's PeerConnection options (the libmediasoupclient Android API
// under com.oplus.ortc.mediasoup): the configuration and factory its transports use.
package com.oplus.ortc.mediasoup;

import com.oplus.ortc.PeerConnectionFactory;

public class PeerConnection {
    public static class Options {
        private com.oplus.ortc.PeerConnection.RTCConfiguration rtcConfig;
        private PeerConnectionFactory factory;

        public void setRTCConfig(com.oplus.ortc.PeerConnection.RTCConfiguration rtcConfig) {
            this.rtcConfig = rtcConfig;
        }

        public void setFactory(PeerConnectionFactory factory) {
            this.factory = factory;
        }

        com.oplus.ortc.PeerConnection.RTCConfiguration getRTCConfig() {
            return rtcConfig;
        }
    }
}
