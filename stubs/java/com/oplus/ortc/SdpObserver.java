// Stand-in for the media engine's SdpObserver (WebRTC API under com.oplus.ortc): results of
// creating and setting session descriptions.
package com.oplus.ortc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
