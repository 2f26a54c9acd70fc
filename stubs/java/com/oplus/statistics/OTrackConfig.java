// Stand-in for the device vendor's statistics SDK configuration com.oplus.statistics.OTrackConfig.
// The app builds it with defaults only.
package com.oplus.statistics;

public class OTrackConfig {

    private OTrackConfig() {
    }

    public static class Builder {

        public OTrackConfig build() {
            return new OTrackConfig();
        }
    }
}
