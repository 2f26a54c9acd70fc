// Stand-in for the media engine's Loggable (WebRTC API under com.oplus.ortc): a sink for the
// engine's log lines.
package com.oplus.ortc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
