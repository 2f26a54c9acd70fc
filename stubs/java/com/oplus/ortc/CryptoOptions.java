// Stand-in for the media engine's CryptoOptions (WebRTC API under com.oplus.ortc).
package com.oplus.ortc;

/**
 * Only the frame-encryption flag is kept; WebRTC's CryptoOptions also carries SRTP cipher
 * settings.
 */
public final class CryptoOptions {
    private final boolean requireFrameEncryption;

    private CryptoOptions(boolean requireFrameEncryption) {
        this.requireFrameEncryption = requireFrameEncryption;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean getRequireFrameEncryption() {
        return requireFrameEncryption;
    }

    public static class Builder {
        private boolean requireFrameEncryption;

        public Builder setRequireFrameEncryption(boolean requireFrameEncryption) {
            this.requireFrameEncryption = requireFrameEncryption;
            return this;
        }

        public CryptoOptions createCryptoOptions() {
            return new CryptoOptions(requireFrameEncryption);
        }
    }
}
