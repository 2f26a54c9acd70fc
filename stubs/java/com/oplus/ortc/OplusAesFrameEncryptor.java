// Stand-in for the media engine's AES frame encryptor (a vendor addition to the WebRTC API under
// com.oplus.ortc): holds the base64 key; frames here are plain objects and are not encrypted.
package com.oplus.ortc;

public class OplusAesFrameEncryptor implements FrameEncryptor {
    private String key;
    private final int keyIndex;

    public OplusAesFrameEncryptor(String key, int keyIndex) {
        this.key = key;
        this.keyIndex = keyIndex;
    }

    @Override
    public void releaseNativeEncryptor() {
        key = null;
    }
}
