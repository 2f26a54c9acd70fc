// Stand-in for the media engine's StatsObserver (WebRTC API under com.oplus.ortc).
package com.oplus.ortc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
