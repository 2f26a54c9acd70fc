package com.oplus.ortc.engine.def;

/**
 * One entry of the room's shared storage: its type, key and value.
 */
public class RoomStorageMessage {
    private final String mType;
    private final String mKey;
    private final String mValue;

    public RoomStorageMessage(String type, String key, String value) {
        mType = type;
        mKey = key;
        mValue = value;
    }

    public String getType() { return mType; }
    public String getKey() { return mKey; }
    public String getValue() { return mValue; }
}
