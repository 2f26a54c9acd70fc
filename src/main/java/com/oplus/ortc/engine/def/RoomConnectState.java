package com.oplus.ortc.engine.def;

/**
 * State of the signalling connection to the room.
 */
public enum RoomConnectState {
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED,
}
