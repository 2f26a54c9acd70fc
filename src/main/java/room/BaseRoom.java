/*
 * Holds the room state that subclasses share: a concurrent map of peers keyed by peer id, the
 * connection state, counters for audio and video producers, and the engine parameters. The getters
 * read these public fields directly.
 */
package room;

import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRoom {
    /**
     * Concurrent map, so peers can be added or removed on other threads while getters read it.
     * getPeer returns null for an unknown id and throws for a null id.
     */
    public final Map<String, UserInfo> peers = new ConcurrentHashMap<>();

    public RoomConnectState connectState = RoomConnectState.NEW;

    public int totalAudioProducingCount = 0;

    public int totalVideoProducingCount = 0;

    public final OrtcParams params;

    public BaseRoom(RoomHost roomHost, @NotNull OrtcParams params) {
        this.params = params;
    }

    public RoomConnectState getConnectState() {
        return connectState;
    }

    public UserInfo getPeer(String peerId) {
        return peers.get(peerId);
    }

    public int getOpenedCameraCount() {
        return totalVideoProducingCount;
    }

    public int getOpenedMicCount() {
        return totalAudioProducingCount;
    }

    public int getPeerCount() {
        return peers.size();
    }

    /**
     * Returns a fresh list snapshot, so callers can iterate or change it without affecting the
     * live map.
     */
    public List<UserInfo> getPeers() {
        return new ArrayList<>(peers.values());
    }
}
