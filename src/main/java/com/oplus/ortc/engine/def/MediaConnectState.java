package com.oplus.ortc.engine.def;

/**
 * State of the media transports: the send transport and the receive transport each connect,
 * fail or close.
 */
public enum MediaConnectState {
    SEND_TRANSPORT_CONNECTED,
    SEND_TRANSPORT_FAILED,
    SEND_TRANSPORT_CLOSED,
    RECEIVE_TRANSPORT_CONNECTED,
    RECEIVE_TRANSPORT_FAILED,
    RECEIVE_TRANSPORT_CLOSED,
}
