/*
 * Callback contract a room uses to report events to its owner: peer and user joins, leaves and
 * kicks, consumer and data-consumer updates, chat and custom broadcasts, whiteboard and paint
 * checks, storage query results, errors and connection state changes.
 */
package room;

import com.oplus.ortc.engine.def.ChatMessage;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStateChangeReason;
import com.oplus.ortc.engine.def.UserInfo;

import source.ConsumerInfo;
import source.DataConsumerInfo;
import source.IncomingMessage;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public interface RoomListener {
    void onRoomDismissed();

    /**
     * Receives a raw user id and an info string, whereas onUserJoined receives a complete
     * UserInfo.
     */
    void onPeerJoined(String mUserId, String strInfo);

    void onRoomInfoReceived(JSONObject msg);

    void onPeerEvent(ConsumerInfo consumerInfo);

    void onPeerUpdate(DataConsumerInfo dataConsumerInfo);

    void onUserJoined(@NotNull UserInfo user);

    void onError(final ErrorInfo errorInfo);

    void onPeerLeft(final String userId);

    void onPeerKicked(final String userId);

    void onUserLeft(@NotNull UserInfo userId);

    boolean onIncomingMessage(IncomingMessage request);

    void onActiveSpeakerChanged(String mUserId);

    void onPaintCheckReceived(JSONObject data);

    void onPaintNotificationReceived(String operator);

    void onPaintSeqNumberCheckReceived(JSONObject data);

    void onPeerNeedLeave();

    /**
     * Carries both the new state and the reason, so the two must be read together.
     */
    void onRoomConnectStateChanged(RoomConnectState connectState, RoomStateChangeReason changeReason);

    void onRoomCustomBroadcastReceived(String customContent);

    void onRoomStorageQueried(JSONArray storageObjects);

    void onRoomTextMsgReceived(ChatMessage msgContent);

    void onUserInfoChanged(@NotNull UserInfo user);

    /**
     * A single flag reports both opening and closing.
     */
    void onWhiteBoardOpen(boolean isOpen);
}
