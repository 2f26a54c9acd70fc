package com.oplus.ortc.engine.def;

/**
 * Why the room's connection state changed.
 */
public enum RoomStateChangeReason {
    NO_REASON,
    NORMAL_DISCONNECT,
    CONNECT_ERROR,
    CONNECT_TIMEOUT,
    HEARTBEAT_TIMEOUT,
}
