// Stand-in for the mediasoup client's MediasoupException (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup).
package com.oplus.ortc.mediasoup;

public class MediasoupException extends Exception {
    public MediasoupException(String message) {
        super(message);
    }
}
