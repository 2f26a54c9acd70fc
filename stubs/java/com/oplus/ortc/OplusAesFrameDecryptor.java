// Stand-in for the media engine's AES frame decryptor (a vendor addition to the WebRTC API under
// com.oplus.ortc): holds the base64 key; frames here are plain objects and are not decrypted.
package com.oplus.ortc;

public class OplusAesFrameDecryptor implements FrameDecryptor {
    private String key;
    private final int keyIndex;

    public OplusAesFrameDecryptor(String key, int keyIndex) {
        this.key = key;
        this.keyIndex = keyIndex;
    }

    @Override
    public void releaseNativeDecryptor() {
        key = null;
    }
}
