package com.oplus.ortc.engine.def;

/**
 * A text message of the room: its sender (null when the peer is unknown), its text, and whether it
 * was addressed to this user alone.
 */
public class ChatMessage {
    public final UserInfo mSender;
    public final String mMessage;
    public final boolean mIsToMe;

    public ChatMessage(UserInfo sender, String message, boolean isToMe) {
        mSender = sender;
        mMessage = message;
        mIsToMe = isToMe;
    }
}
