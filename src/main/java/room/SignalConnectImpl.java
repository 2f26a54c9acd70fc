/*
 * Runs the signaling side of a room session over a Socket.IO channel. It opens the channel, joins
 * the room and keeps local maps of peers and consumers in step with server requests and
 * notifications. It also sends client requests such as produce, resume, pause, chat and storage.
 * Work that touches shared state or waits for the server runs on signalingExecutor, while most
 * RoomListener notifications are posted to callbackExecutor. Server-pushed consumer events carry
 * sequence numbers, which are checked against each consumer's maxSeqNum and acknowledged with
 * ackMessage. Failed consumer resumes are queued and retried when signalingExecutor goes idle, and
 * a reconnect re-joins, restarts ICE and reconciles peers and consumers.
 */
package room;

import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.ortc.Global;
import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.concurrent.OperationExecutor;
import com.oplus.ortc.engine.def.ChatMessage;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.MediaSource;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStateChangeReason;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.signaling.util.JsonUtils;
import com.oplus.ortc.mediasoup.SendTransport;
import com.oplus.ortc.mediasoup.Transport;

import app.benchmark.RoomBenchmark;

import okhttp3.Callback;

import io.socket.client.Ack;

import source.ConsumerInfo;
import source.DataConsumerInfo;
import source.IncomingMessage;
import source.PeerEntry;
import source.SendTransportInfo;

import net.HttpUtils;
import net.SocketIoUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signaling(socket) part init of PeerConnectionClient.
 */
public class SignalConnectImpl extends BaseRoom implements MessageHandler, SocketIoChannel.SignalingListener,
        OperationExecutor.IdleListener {
    private static final String TAG = "SignalConnectImpl";

    /**
     * Shared holder of media capabilities: the router RTP capabilities fetched from the server,
     * the local RTP and SCTP capabilities that sendJoinRoomRequest reads back, and per-transport
     * send and receive ICE parameters that restartIces walks and rewrites. destroy clears it, so
     * the next join fetches router capabilities again through prepareForMedia.
     */
    public final IncomingMessage rtpCapabilities = new IncomingMessage();
    /**
     * Media consumers and data consumers keyed by consumer id. Each entry's maxSeqNum is the
     * highest server sequence number applied to it. Entries are added and removed on
     * callbackExecutor (createConsumerIfNeeded, closeConsumer) and read on signalingExecutor,
     * which is why a concurrent map is used.
     */
    public final Map<String, ConsumerInfo> consumers = new ConcurrentHashMap<>();
    /**
     * Executor that delivers listener notifications, so most RoomListener calls happen on its
     * thread rather than on the signaling thread; destroy shuts it down last, together with
     * signalingExecutor.
     */
    public final OperationExecutor callbackExecutor = new OperationExecutor("SignalingCallback");
    /**
     * Executor for request/response work and room state changes; most public methods post a
     * private worker here. The Sync variants take the worker's result from
     * runInOperationThreadWithResult and fall back to FALSE or null when none comes back. Its idle
     * callback, onOpExecutorIdle, drives resume retries.
     */
    public final OperationExecutor signalingExecutor = new OperationExecutor("SignalingOperation");
    // Resume consumer task retry queue
    public final LinkedStore resumeRetryQueue = new LinkedStore();
    /**
     * Held weakly so this object does not keep the listener alive; each use re-reads it and skips
     * the callback, sometimes with a log line, once it has been cleared.
     */
    public final WeakReference<RoomListener> listenerRef;
    /**
     * Receives benchmark events: the start of entering a room, reaching CONNECTED, and each new
     * video consumer request.
     */
    public final RoomBenchmark performanceTracker;
    // Active speaker stat
    public String activeSpeakerId = null;
    /**
     * Latest candidate seen above the volume threshold; a change of candidate restarts
     * activeSpeakerSwitchTime so short bursts from a new peer are ignored.
     */
    public String lastActiveSpeakerId = null;
    /**
     * Wall-clock time in ms of the last delivered active speaker notification, used to rate-limit
     * notifications.
     */
    public long lastActiveSpeakerNotifyTime = 0;
    /**
     * Wall-clock time in ms at which lastActiveSpeakerId last changed.
     */
    public long activeSpeakerSwitchTime = 0;

    public long localTimeCompensation = 0; // diff from systemTimeMillis, to server time
    /**
     * Gets whiteboard data directly on the signaling thread from handleWhiteBoardData; while it is
     * null, incoming syncDocInfo notifications are dropped with a warning.
     */
    public MessageHandler.WhiteBoardListener whiteBoardListener = null;
    /**
     * Current channel; null before joinRoom and after releaseSignalClient, in which case
     * sendSignalRequest returns null and sendRequest returns false.
     */
    public SocketIoChannel signalClient = null;

    /**
     * Registers this object as the idle listener of signalingExecutor, which is what lets
     * onOpExecutorIdle retry queued consumer resumes.
     */
    public SignalConnectImpl(RoomHost roomHost, @NotNull RoomListener listener, @NotNull OrtcParams params, RoomBenchmark performanceTracker) {
        super(roomHost, params);
        listenerRef = new WeakReference<>(listener);
        this.performanceTracker = performanceTracker;
        signalingExecutor.setIdleListener(this);
    }

    /**
     * peersId carries the target string and msg the payload, with the sender as operator. Success
     * only means some response came back; an errCode in it is not inspected here.
     */
    private Boolean sendCustomBroadcast(String data, String originData) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.jsonPut(jsonObject, "peersId", data);
        JsonUtils.jsonPut(jsonObject, "msg", originData);
        JsonUtils.jsonPut(jsonObject, "operator", params.getSelfUserInfo().mUserId);
        JsonUtils.jsonPut(jsonObject, "oToken", params.getSelfUserInfo().oToken);
        JSONObject response = sendSignalRequest("customBroadcast", jsonObject);
        return response != null;
    }

    /**
     * The caller waits for the worker on signalingExecutor and gets FALSE when no result comes
     * back.
     */
    public boolean sendCustomBroadcastSync(final String data, final String originData) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.sendCustomBroadcast(data, originData))
            .orElse(Boolean.FALSE);
    }

    /**
     * Requires CONNECTED and a non-null id. After the request, a pending resume retry for the same
     * consumer is dropped so the idle retry cannot resume what was just paused, and in that case
     * TRUE is returned whatever the response was. Otherwise a missing response gives FALSE, and a
     * response with errCode is reported but still gives TRUE.
     */
    private Boolean pauseConsumer(String consumerId) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "pauseConsumer abort, Room is not in CONNECTED state, but in:" + connectState);
            return Boolean.FALSE;
        }

        if (consumerId == null) {
            Logging.w(TAG, "pauseConsumer abort, because consumerId is null");
            return Boolean.FALSE;
        }

        Logging.i(TAG, "pauseConsumer consumerId:" + consumerId);

        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "consumerId", consumerId);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);
        JSONObject response = sendSignalRequest("pauseConsumer", request);
        // Retry keys are "resumeConsumer" followed by the consumer id in every method that touches
        // resumeRetryQueue; for consumer c1 the key is resumeConsumerc1.
        String resumeRetryKey = "resumeConsumer" + consumerId;
        if (resumeRetryQueue.contains(resumeRetryKey)) {
            Logging.i(TAG, "remove resume retry because pause " + consumerId + ", size: " + resumeRetryQueue.size());
            resumeRetryQueue.remove(resumeRetryKey);
            return Boolean.TRUE;
        }

        if (null == response) {
            Logging.w(TAG, "pauseConsumer abort, because response is null");
            return Boolean.FALSE;
        }

        handleErrorResponse(response);
        return Boolean.TRUE;
    }

    public boolean pauseConsumerSync(final String consumerId) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.pauseConsumer(consumerId))
            .orElse(Boolean.FALSE);
    }

    /**
     * Sent under method changeRoler with field roler; TRUE as soon as any response arrives,
     * without checking it for errCode.
     */
    private Boolean changeRole(int newRole) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "setRole failed, because room is not connected");
            return Boolean.FALSE;
        }
        JSONObject jsonObject = new JSONObject();
        JsonUtils.jsonPut(jsonObject, "roler", newRole);
        JsonUtils.jsonPut(jsonObject, "oToken", params.getSelfUserInfo().oToken);

        Logging.i(TAG, "setRole, newRole: " + newRole);
        JSONObject response = sendSignalRequest("changeRoler", jsonObject);
        return response != null;
    }

    public boolean changeRoleSync(final int newRole) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.changeRole(newRole))
            .orElse(Boolean.FALSE);
    }

    /**
     * Unlike most senders here, this one returns FALSE when the response carries errCode, after
     * handleErrorResponse has reported it.
     */
    private Boolean setConsumerPreferredLayers(String consumerId, int spatialLayer, int temporalLayer) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.e(TAG,
                "setConsumerPreferredLayers failed, because Room is not CONNECTED state, but in: " + connectState);
            return Boolean.FALSE;
        }

        if (consumerId == null) {
            Logging.e(TAG, "setConsumerPreferredLayers abort, because consumerId is null");
            return Boolean.FALSE;
        }
        Logging.i(TAG,
            "setConsumerPreferredLayers()  consumerId:" + consumerId + "  spatialLayer:" + spatialLayer + "  temporalLayer:" + temporalLayer);
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "consumerId", consumerId);
        JsonUtils.jsonPut(request, "spatialLayer", spatialLayer);
        JsonUtils.jsonPut(request, "temporalLayer", temporalLayer);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("setConsumerPreferredLayers", request);
        if (null == response) {
            Logging.e(TAG, "setConsumerPreferredLayers response is null");
            return Boolean.FALSE;
        }

        Logging.i(TAG, "setConsumerPreferredLayers response:" + response);
        if (handleErrorResponse(response)) {
            Logging.e(TAG, "setConsumerPreferredLayers failed, find error in response");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public boolean setConsumerPreferredLayersSync(final String consumerId, final int spatialLayer, final int temporalLayer) {
        return signalingExecutor.runInOperationThreadWithResult(() ->
            this.setConsumerPreferredLayers(consumerId, spatialLayer, temporalLayer)
        ).orElse(Boolean.FALSE);
    }

    /**
     * Maps key to "type", subKey to "key" and data to "value". There is no connect-state check;
     * with no channel, sendSignalRequest returns null and the result is FALSE.
     */
    private Boolean setRoomStorage(String key, String subKey, String data) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.jsonPut(jsonObject, "type", key);
        JsonUtils.jsonPut(jsonObject, "key", subKey);
        JsonUtils.jsonPut(jsonObject, "value", data);
        JsonUtils.jsonPut(jsonObject, "operator", params.getSelfUserInfo().mUserId);
        JsonUtils.jsonPut(jsonObject, "oToken", params.getSelfUserInfo().oToken);

        Logging.i(TAG, "type:" + key + ", key:" + subKey + ", value:" + data);

        JSONObject response = sendSignalRequest("roomStorage", jsonObject);
        return response != null;
    }

    public boolean setRoomStorageSync(final String key, final String subKey, final String data) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.setRoomStorage(key, subKey, data))
                .orElse(Boolean.FALSE);
    }

    /**
     * Wraps the three objects under info as doc, canvas and fabric; TRUE when any response comes
     * back.
     */
    private Boolean syncDocInfo(JSONObject data, JSONObject docContent, JSONObject docLine) throws Exception {
        JSONObject info = new JSONObject();
        JsonUtils.jsonPut(info, "doc", data);
        JsonUtils.jsonPut(info, "canvas", docContent);
        JsonUtils.jsonPut(info, "fabric", docLine);
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "info", info);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("syncDocInfo", request);
        return response != null;
    }

    public boolean syncDocInfoSync(final JSONObject data, final JSONObject docContent, final JSONObject docLine) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.syncDocInfo(data, docContent, docLine))
            .orElse(Boolean.FALSE);
    }

    /**
     * Returns at once. The start event is recorded before joinRoom is queued, so the measured span
     * includes time spent waiting on signalingExecutor.
     */
    public void enterRoom(String roomId, int type) {
        performanceTracker.onRoomEvent(RoomBenchmark.BenchmarkEvent.START_ENTER_ROOM);
        signalingExecutor.runInOperationThread(() -> this.joinRoom(roomId, type));
    }

    private void notifyUserInfoChanged(UserInfo userInfo) {
        RoomListener listener = listenerRef.get();
        if (null == listener) {
            Logging.w(TAG, "sendUserInfoChanged failed, signalEventsListener is null");
            return;
        }

        listener.onUserInfoChanged(userInfo);
    }

    /**
     * Reports 69008 when not connected or when no response comes back; an errCode response is
     * reported by handleErrorResponse. On success the roomStorageQuery array is handed to the
     * listener on callbackExecutor.
     */
    private void requestRoomStorageQuery(String subKey) {
        if (connectState != RoomConnectState.CONNECTED) {
            reportError("69008", "Room is not connected but " + connectState);
            return;
        }

        Logging.i(TAG, "requestRoomStorageQuery key:" + subKey);
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "key", subKey);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("roomStorageQuery", request);
        if (response == null) {
            reportError("69008", "Response is null");
            return;
        }
        Logging.i(TAG, "requestRoomStorageQuery response:" + response);

        if (handleErrorResponse(response)) {
            return;
        }

        callbackExecutor.runInOperationThread(() -> notifyRoomStorageQueried(response));
    }

    public void requestRoomStorageQueryAsync(String key) {
        signalingExecutor.runInOperationThread(() -> this.requestRoomStorageQuery(key));
    }

    /**
     * Drops a pending resume retry first so a closed consumer is not resumed by onOpExecutorIdle
     * later; removal from consumers, the ack and the listener callback then happen in
     * closeConsumer on callbackExecutor.
     */
    private void handleConsumerClosed(String consumerId, final long seqNumber) {
        final String resumeRetryKey = "resumeConsumer" + consumerId;
        if (resumeRetryQueue.contains(resumeRetryKey)) {
            Logging.i(TAG, "remove resume retry because consumerClosed " + consumerId + ", size: " + resumeRetryQueue.size());
            resumeRetryQueue.remove(resumeRetryKey);
        }
        callbackExecutor.runInOperationThread(() -> closeConsumer(consumerId, seqNumber));
    }

    /**
     * Asks for a producing-only transport with SCTP, forceTcp taken from params. optString turns
     * nested JSON values into their text, so SendTransportInfo fields hold JSON strings, and a
     * missing key gives an empty string. Returns null when not connected, on no response (also
     * reported as 69023) or on an errCode response.
     */
    private SendTransportInfo createSendTransport() throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.e(TAG, "createSendTransport failed, because Room is not CONNECTED, but in: " + connectState);
            return null;
        }

        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "forceTcp", params.getForceTcpFlag());
        JsonUtils.jsonPut(request, "producing", true);
        JsonUtils.jsonPut(request, "consuming", false);
        JsonUtils.jsonPut(request, "sctpCapabilities", true);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("createSendTransport", request);
        if (null == response) {
            Logging.w(TAG, "createSendTransport failed, because send signal request failed");
            reportError("69023", "createSendTransport failed, webRtcTransportInfo is null");
            return null;
        }
        Logging.i(TAG, "createSendTransport() response:" + response);
        if (handleErrorResponse(response)) {
            return null;
        }

        SendTransportInfo transportInfo = new SendTransportInfo();
        transportInfo.transportId = response.optString("id");
        transportInfo.iceParameters = response.optString("iceParameters");
        transportInfo.iceCandidates = response.optString("iceCandidates");
        transportInfo.dtlsParameters = response.optString("dtlsParameters");
        transportInfo.sctpParameters = response.optString("sctpParameters");

        return transportInfo;
    }

    public SendTransportInfo requestSendTransport() {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.createSendTransport()).orElse(null);
    }

    /**
     * Stale notifications are dropped: with maxSeqNum 12, sequence 10 is skipped and not
     * acknowledged, while 12 or higher proceeds. The pause itself runs later on signalingExecutor,
     * but maxSeqNum is raised and the ack sent right away.
     */
    private void handleConsumerPaused(JSONObject data, final long seqNumber) {
        String consumerId = data.optString("consumerId");

        ConsumerInfo consumerInfo = consumers.get(consumerId);
        if (consumerInfo == null) {
            Logging.w(TAG, "handleConsumerPaused: " + consumerId + ", but not find consumerInfo");
            return;
        }

        if (consumerInfo.maxSeqNum > seqNumber) {
            Logging.w(TAG, "handleConsumerPaused skip, consumerId: " + consumerId + ", localMaxSeqNum: " + consumerInfo.maxSeqNum + ", seqNumber: " + seqNumber);
            return;
        }
        onConsumerPausedAsync(consumerInfo);
        consumerInfo.maxSeqNum = seqNumber;
        sendAckMessage(seqNumber);
    }

    private void notifyChatMessage(ChatMessage message) {
        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRoomTextMsgReceived(message);
        }
    }

    /**
     * In meet mode the getPeersNew method with encryptType 1 is used, matching the join/joinNew
     * choice in sendJoinRoomRequest. A response without errCode goes to updateUsers, which
     * reconciles the peers map.
     */
    private void requestPeers() {
        String requestMethod = "getPeers";
        JSONObject requestData = new JSONObject();
        JsonUtils.jsonPut(requestData, "oToken", params.getSelfUserInfo().oToken);
        if (Global.isMeet()) {
            requestMethod = "getPeersNew";
            JsonUtils.jsonPut(requestData, "encryptType", 1);
        }
        JSONObject response = sendSignalRequest(requestMethod, requestData);
        if (null == response) {
            Logging.e("69007", "response is null");
            return;
        }

        if (!handleErrorResponse(response)) {
            updateUsers(response);
        }
    }

    public void requestPeersAsync() {
        signalingExecutor.runInOperationThread(() -> this.requestPeers());
    }

    private void notifyConnectState(RoomConnectState connectState) {
        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRoomConnectStateChanged(connectState, RoomStateChangeReason.NO_REASON);
        }
    }

    private void notifyUserExit(UserInfo user) {
        RoomListener listener = listenerRef.get();
        if (listener == null) {
            Logging.w(TAG, "cannot give onUserExit notify, mSignalEventsListener is null");
            return;
        }
        listener.onUserLeft(user);
    }

    /**
     * Requires CONNECTED and a transport; the dtlsParameters string is parsed into a JSON object
     * before sending. A missing response is reported as 69002, an errCode response through
     * handleErrorResponse.
     */
    private void requestConnectRtcTransport(Transport transport, String dtlsParameters) {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "requestConnectRtcTransport abort, Room is not in CONNECTED state, but in:" + connectState);
            return;
        }

        if (transport == null) {
            Logging.w(TAG, "requestConnectRtcTransport failed, NullPointerCheck failed");
            return;
        }

        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "transportId", transport.getId());
        JsonUtils.jsonPut(request, "dtlsParameters", JsonUtils.toJsonObject(dtlsParameters));
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        Logging.i(TAG, "requestConnectRtcTransport id:" + transport.getId());
        JSONObject response = sendSignalRequest("connectWebRtcTransport", request);
        if (null == response) {
            reportError("69002", "connectWebRtcTransport failed, response is null");
            return;
        }

        handleErrorResponse(response);
    }

    public void requestConnectRtcTransportAsync(Transport transport, String dtlsParameters) {
        signalingExecutor.runInOperationThread(() -> this.requestConnectRtcTransport(transport, dtlsParameters));
    }

    /**
     * An empty message is refused, and an empty target becomes "all". TRUE as soon as any response
     * comes back.
     */
    private Boolean sendChatMessage(String message, String roomOrPeersId) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "sendMessage abort, Room is not in CONNECTED state, but in:" + connectState);
            return Boolean.FALSE;
        }
        if (TextUtils.isEmpty(message)) {
            Logging.w(TAG, "sendMessage failed, because message is empty");
            return Boolean.FALSE;
        }

        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "chatMessage", message);
        JsonUtils.jsonPut(request, "from", params.getSelfUserInfo().mUserId);
        JsonUtils.jsonPut(request, "to", TextUtils.isEmpty(roomOrPeersId) ? "all" : roomOrPeersId);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("chatMessage", request);
        return response != null;
    }

    /**
     * Self user info is checked here, before queuing, because the worker reads its user id and
     * oToken.
     */
    public boolean sendMessageSync(String roomOrPeersId, String message) {
        if (params.getSelfUserInfo() == null) {
            Logging.w(TAG, "sendMessage error, cannot get self userInfo");
            return false;
        }
        return signalingExecutor.runInOperationThreadWithResult(() -> this.sendChatMessage(message, roomOrPeersId))
            .orElse(Boolean.FALSE);
    }

    private void notifyPeerNeedLeave() {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onPeerNeedLeave();
        }
    }

    private void notifyError(ErrorInfo errorInfo) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onError(errorInfo);
        }
    }

    private void notifyErrorOnCallback(ErrorInfo errorInfo) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onError(errorInfo);
        }
    }

    private void notifyWhiteBoardOpen() {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onWhiteBoardOpen(true);
        }
    }

    private void notifyDataConsumer(DataConsumerInfo dataConsumerInfo) {
        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPeerUpdate(dataConsumerInfo);
        }
    }

    /**
     * Handles three cases. A new id is added and announced with onUserJoined. A placeholder that
     * getConsumerInfoFromJson created (isCreatedLocally) is filled in place, unflagged and
     * announced as joined for the first time. Any other known id is replaced by the new object and
     * reported as changed. For the local user, params' own UserInfo is updated and reused instead
     * of a fresh object.
     */
    private void handleNewPeer(JSONObject data) {
        UserInfo peer = isMySelf(data) ? params.getSelfUserInfo() : null;
        if (peer != null) {
            peer.mIsMySelf = true;
            peer.updateUserInfo(data);
        } else {
            peer = new UserInfo(data, isMySelf(data));
        }
        UserInfo oldPeer = peers.get(peer.mUserId);
        if (null == oldPeer) {
            peers.put(peer.mUserId, peer);
            Logging.i(TAG, "createPeer peerId:" + peer.mUserId);
            notifyUserEnterAsync(peer);
        } else {
            if (oldPeer.isCreatedLocally) {
                oldPeer.updateUserInfo(data);
                oldPeer.isCreatedLocally = false;
                Logging.i(TAG, "createPeer from server, peerId:" + peer.mUserId);
                notifyUserEnterAsync(oldPeer);
            } else {
                peers.put(peer.mUserId, peer);
                Logging.i(TAG, "updatePeer peerId:" + peer.mUserId + ", name:" + peer.mUserName);
                notifyUserInfoChangedAsync(peer);
            }
        }
    }

    /**
     * Reports the pause through onPeerLeft with the consumer id.
     */
    private void notifyConsumerPaused(ConsumerInfo consumerInfo) {
        RoomListener listener = listenerRef.get();
        if (listener == null) {
            Logging.e(TAG, "handleConsumerPaused abort, because signalingEvents is null");
            return;
        }
        listener.onPeerLeft(consumerInfo.id);
    }

    /**
     * Runs on signalingExecutor after the channel reports CONNECTED. It is accepted from
     * CONNECTING (first join) or DISCONNECTED (reconnect). The steps are: server time check,
     * capabilities if missing, join request, peer reconciliation, then ICE restart and consumer
     * reconciliation on reconnect.
     */
    private void join() {
        if (connectState != RoomConnectState.CONNECTING && connectState != RoomConnectState.DISCONNECTED) {
            reportError("69001", "join failed, mRoomConnectState is not in CONNECTING or DISCONNECTED State, but in " + connectState);
            return;
        }

        if (params.getSelfUserInfo() == null) {
            reportError("69001", "join failed, NullPointerCheck failed");
            return;
        }

        Logging.i(TAG, "join()");
        // The time check is asynchronous and join does not wait for it, so early requests may
        // carry clientSendTime with the previous compensation, which is 0 before any check.
        checkTimeWithServer();

        try {
            // prepareForMedia is skipped when capabilities are already held, as on a reconnect;
            // destroy clears them, so a join after destroy fetches them again.
            if (TextUtils.isEmpty(this.rtpCapabilities.getRtpCapabilities())) {
                boolean isPrepareDone = this.prepareForMedia();
                if (!isPrepareDone) {
                    Logging.e(TAG, "join failed, prepareForMedia failed");
                    return;
                }
            }
            JSONObject joinResponse = sendJoinRoomRequest();
            if (null == joinResponse) {
                reportError("69001", "join failed, sendJoinRoomRequest failed");
                return;
            }

            // A fresh join, with joined false, stores the new serial number and oToken into self
            // user info; every later request reads oToken from there.
            if (!joinResponse.optBoolean("joined")) {
                params.getSelfUserInfo().mJoinSerialNumber = joinResponse.optInt("joinSerialNumber");
                params.getSelfUserInfo().oToken = joinResponse.optString("oToken");
            }
            updateUsers(joinResponse);

            // Must be read before setRoomState changes connectState below.
            boolean isRestarted = RoomConnectState.DISCONNECTED == connectState;
            if (isRestarted) {
                if (!restartIces()) {
                    Logging.e(TAG, "join failed, because restartIces failed");
                    return;
                }
                final RoomListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onRoomDismissed();
                }
            }
            // State becomes CONNECTED before consumers are reconciled; the resume work that
            // updateConsumers queues checks for CONNECTED when it runs.
            setRoomState(RoomConnectState.CONNECTED);
            performanceTracker.onRoomEvent(RoomBenchmark.BenchmarkEvent.ROOM_CONNECTED);
            if (isRestarted) {
                updateConsumers(joinResponse);
            }
        } catch (Exception e) {
            Logging.e(TAG, "join() failed:", e);
            reportError("69001", "join Encounter Exception");
            destroy();
        }
    }

    private void notifyRoomStorageData(JSONObject data) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onRoomInfoReceived(data);
        }
    }

    /**
     * Same stale filter as handleConsumerPaused: a sequence number below maxSeqNum is ignored
     * without an ack.
     */
    private void handleConsumerResumed(JSONObject data, final long seqNumber) {
        String consumerId = data.optString("consumerId");

        ConsumerInfo consumerInfo = consumers.get(consumerId);
        if (consumerInfo == null) {
            Logging.w(TAG, "handleConsumerResumed: " + consumerId + ", but not find consumerInfo");
            return;
        }
        if (consumerInfo.maxSeqNum > seqNumber) {
            Logging.w(TAG, "handleConsumerResumed skip, consumerId: " + consumerId + ", localMaxSeqNum: " + consumerInfo.maxSeqNum + ", seqNumber: " + seqNumber);
            return;
        }
        handleConsumerResumedLocalAsync(consumerInfo);
        consumerInfo.maxSeqNum = seqNumber;
        sendAckMessage(seqNumber);
    }

    /**
     * From CONNECTING or CONNECTED it releases the channel, then moves to DISCONNECTED with
     * NORMAL_DISCONNECT; in any other state it returns FALSE.
     */
    private Boolean leaveRoom() throws Exception {
        if (RoomConnectState.CONNECTING == connectState
            || RoomConnectState.CONNECTED == connectState) {
            Logging.i(TAG, "leaveRoom()");

            syncReleaseSignalClient();
            updateRoomState(RoomConnectState.DISCONNECTED, RoomStateChangeReason.NORMAL_DISCONNECT);
            return Boolean.TRUE;
        }
        Logging.w(TAG, "leave failed, because Room is connecting or connected");
        return Boolean.FALSE;
    }

    /**
     * Waits at most 1500 ms; the result and a timeout message go to
     * OperationExecutor.getBooleanResult.
     */
    public boolean leaveRoomSync() {
        Boolean isSuccess = signalingExecutor.runInOperationThreadWithResult(() ->
            this.leaveRoom(), 1500L
        ).orElse(Boolean.FALSE);

        return OperationExecutor.getBooleanResult(isSuccess, "leaveRoom in SignalingConnect timeout");
    }

    /**
     * Queries the whole room storage and returns the raw response, or null when not connected or
     * when no response comes back.
     */
    private JSONObject requestRoomStorage() throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "requestRoomStorage failed because room is not connected but " + connectState);
            return null;
        }
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        return sendSignalRequest("storageQuery", request);
    }

    public JSONObject requestRoomStorageSync() {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.requestRoomStorage()).orElse(null);
    }

    /**
     * The pause flag is set first, which also makes resumeSingleConsumer refuse this consumer, and
     * the producing count for its kind is lowered by one. A pending resume retry is cancelled
     * before the listener hears about it.
     */
    private void onConsumerPaused(ConsumerInfo consumerInfo) {
        Logging.i(TAG, "handleConsumerPaused: " + consumerInfo.id);

        consumerInfo.producerPaused = true;
        updateProducingInfo(-1, consumerInfo);
        String resumeRetryKey = "resumeConsumer" + consumerInfo.id;
        if (resumeRetryQueue.contains(resumeRetryKey)) {
            Logging.i(TAG, "remove resume retry because consumerPaused " + consumerInfo.id + ", size: " + resumeRetryQueue.size());
            resumeRetryQueue.remove(resumeRetryKey);
        }
        callbackExecutor.runInOperationThread(() -> notifyConsumerPaused(consumerInfo));
    }

    public final void onConsumerPausedAsync(ConsumerInfo consumerInfo) {
        signalingExecutor.runInOperationThread(() -> this.onConsumerPaused(consumerInfo));
    }

    /**
     * Only a produce entry is acted on: the producer id in its response is closed through
     * closeProducerSync. Other methods, or a message without a response object, are only logged.
     */
    private void onResponseTimeout(JSONObject messageJson) {
        Logging.i(TAG, "Report timeout response:" + messageJson);
        String method = messageJson.optString("method");
        JSONObject response = messageJson.optJSONObject("response");
        if (null == response) {
            Logging.w(TAG, "onResponseTimeout, data is null");
            return;
        }

        switch (method) {
            case "produce":
                String producerId = response.optString("id");
                closeProducerSync(producerId);
                break;
            default:
                Logging.i(TAG, "onResponseTimeout, now no handle for method:" + method);
                break;
        }
    }

    /**
     * Reports 69052 when not connected or on no response; a clean response goes to
     * onPaintCheckReceived on callbackExecutor.
     */
    private void sendCheckPaintRequest() {
        if (connectState != RoomConnectState.CONNECTED) {
            reportError("69052", "sendCheckPaintRequest failed, because room is not connected");
            return;
        }
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);
        JSONObject response = sendSignalRequest("checkPaint", request);
        if (response == null) {
            reportError("69052", "response is null");
            return;
        }

        if (handleErrorResponse(response)) {
            return;
        }
        callbackExecutor.runInOperationThread(() -> notifyPaintCheck(response));
    }

    public void sendCheckPaintRequestAsync() {
        signalingExecutor.runInOperationThread(() -> this.sendCheckPaintRequest());
    }

    private void notifyRoomStorageQueried(JSONObject data) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onRoomStorageQueried(data.optJSONArray("roomStorageQuery"));
        }
    }

    /**
     * Same flow as sendCheckPaintRequest with code 69053, delivering to
     * onPaintSeqNumberCheckReceived.
     */
    private void sendCheckPaintSeqNumberRequest() {
        if (connectState != RoomConnectState.CONNECTED) {
            reportError("69053", "sendCheckPaintSeqNumberRequest failed, because room is not connected");
            return;
        }
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);
        JSONObject response = sendSignalRequest("checkPaintSeqNumber", request);
        if (response == null) {
            reportError("69053", "response is null");
            return;
        }

        if (handleErrorResponse(response)) {
            return;
        }
        callbackExecutor.runInOperationThread(() -> notifyPaintSeqNumberCheck(response));
    }

    public void sendCheckPaintSeqNumberAsync() {
        signalingExecutor.runInOperationThread(() -> this.sendCheckPaintSeqNumberRequest());
    }

    /**
     * Reports the resume through onPeerKicked with the consumer id.
     */
    private void notifyConsumerResumed(ConsumerInfo consumerInfo) {
        RoomListener listener = listenerRef.get();
        if (null == listener) {
            Logging.e(TAG, "handleConsumerResumed abort, because signalingEvents is null");
            return;
        }
        listener.onPeerKicked(consumerInfo.id);
    }

    private void notifyPaintCheck(JSONObject data) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onPaintCheckReceived(data);
        }
    }

    /**
     * Sends the new display name with modifyTo as toPeer; TRUE on any response, errCode not
     * inspected.
     */
    private Boolean changeName(String name, String modifyTo) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.e(TAG, "changeName failed, because room is not connected");
            return Boolean.FALSE;
        }
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "displayName", name);
        JsonUtils.jsonPut(request, "toPeer", modifyTo);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("changeName", request);
        return response != null;
    }

    public boolean changeNameSync(String name, String modifyTo) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.changeName(name, modifyTo))
            .orElse(Boolean.FALSE);
    }

    private void notifyPaintSeqNumberCheck(JSONObject data) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onPaintSeqNumberCheckReceived(data);
        }
    }

    /**
     * Fire-and-forget through sendRequest, so TRUE means the message was handed to the channel,
     * not that the server received it.
     */
    private Boolean sendStatReport(final String method, final JSONObject data) throws Exception {
        if (!this.isConnected()) {
            Logging.e(TAG, "sendStatReport failed, because room is not connected");
            return Boolean.FALSE;
        }
        return sendRequest(method, data);
    }

    /**
     * MessageHandler entry point: runs the stat report on signalingExecutor for at most 1500 ms
     * and turns a missing result into FALSE.
     */
    @Override
    public boolean handle(final String method, final JSONObject data) {
        return OperationExecutor.getBooleanResult(
            signalingExecutor.runInOperationThreadWithResult(() -> this.sendStatReport(method, data), 1500L)
                .orElse(Boolean.FALSE),
            "sendStatReport in SignalingConnect timeout"
        );
    }

    /**
     * Checks state and transport, then delegates to fetchDataProduceId, which returns an empty
     * string or null on failure.
     */
    private String requestDataProduceId(SendTransport sendTransport, String sctpStreamParameters,
                                        String label, String protocol, String appData) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "requestDataProduceId abort, Room is not in CONNECTED state, but in:" + connectState);
            return null;
        }
        if (sendTransport == null) {
            Logging.w(TAG, "requestDataProduceId failed, because transport is null");
            return null;
        }

        return fetchDataProduceId(sendTransport, sctpStreamParameters, label, protocol, appData);
    }

    public String requestDataProduceIdSync(SendTransport sendTransport, String sctpStreamParameters,
                                           String label, String protocol, String appData) {
        return signalingExecutor.runInOperationThreadWithResult(() ->
            this.requestDataProduceId(sendTransport, sctpStreamParameters, label, protocol, appData)
        ).orElse(null);
    }

    /**
     * Fire-and-forget: no response is awaited. oToken is put on the outer built message rather
     * than into data, and failures report 69051 with the data text.
     */
    private void sendPaintRequest(JSONObject data) {
        if (!this.isConnected()) {
            Logging.e(TAG, "sendPaintRequest failed, because room is not connected");
            reportError("69051", data.toString());
            return;
        }
        if (signalClient == null) {
            Logging.e(TAG, "sendPaintRequest failed, mSignalClient is null");
            reportError("69051", data.toString());
            return;
        }

        JSONObject internalMessage = SocketIoUtils.buildRequest("paint", data, generateMetaData());
        JsonUtils.jsonPut(internalMessage, "oToken", params.getSelfUserInfo().oToken);
        signalClient.sendMethodAsync(internalMessage, "paint");
    }

    public void sendPaintRequestAsync(JSONObject data) {
        signalingExecutor.runInOperationThread(() -> this.sendPaintRequest(data));
    }

    /**
     * Checks state and transport, then delegates to fetchProduceId, which reports its own error
     * codes.
     */
    private String requestProduceId(Transport transport, String mediaKind, String rtpParameters,
                                    String appData) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "requestProduceId abort, Room is not in CONNECTED state, but in:" + connectState);
            return null;
        }
        if (transport == null) {
            Logging.w(TAG, "requestProduceId failed, because transport is null");
            return null;
        }

        return fetchProduceId(transport, mediaKind, rtpParameters, appData);
    }

    public String requestProduceIdSync(Transport transport, String mediaKind, String rtpParameters, String appData) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.requestProduceId(transport, mediaKind, rtpParameters, appData))
            .orElse(null);
    }

    /**
     * Waits at most 1000 ms for closeProducer; FALSE when no result comes back.
     */
    public boolean closeProducerSync(final String producerId) {
        return signalingExecutor.runInOperationThreadWithResult(() -> this.closeProducer(producerId), 1000L)
            .orElse(Boolean.FALSE);
    }

    /**
     * Returns false when already CLOSED, so repeat calls do nothing. CLOSED is set first, so
     * queued workers that check for CONNECTED bail out. The maps are cleared and the channel
     * released, waiting up to 1500 ms. The executors are shut down last so that the release task
     * posted to signalingExecutor can still run.
     */
    public boolean destroy() {
        if (RoomConnectState.CLOSED == connectState) {
            Logging.w(TAG, "destroy aborted, because mRoomConnectState is CLOSED");
            return false;
        }

        Logging.i(TAG, "destroy()");

        setRoomState(RoomConnectState.CLOSED);
        peers.clear();
        rtpCapabilities.clear();
        consumers.clear();
        resumeRetryQueue.clear();

        syncReleaseSignalClient();
        signalingExecutor.shutDown();
        callbackExecutor.shutDown();
        return true;
    }

    private void notifyErrorAsync(final ErrorInfo errorInfo) {
        callbackExecutor.runInOperationThread(() -> this.notifyErrorOnCallback(errorInfo));
    }

    /**
     * Fire-and-forget resume, used by the idle retry and by data consumers created without a
     * socket ack.
     */
    public void resumeConsumerAsyncSend(@NotNull ConsumerInfo consumerInfo) {
        signalingExecutor.runInOperationThread(() -> resumeConsumer(consumerInfo));
    }

    /**
     * Returns the resumeSingleConsumer result, which is also true when the request failed but was
     * queued for retry.
     */
    public boolean resumeConsumerSync(@NotNull final ConsumerInfo consumerInfo) {
        return signalingExecutor.runInOperationThreadWithResult(() ->
            this.resumeConsumerWithResult(consumerInfo)
        ).orElse(Boolean.FALSE);
    }

    /**
     * Retries one queued resume each time signalingExecutor goes idle: the first entry's
     * retryCount is raised and a resume is posted. The entry stays queued; resumeSingleConsumer
     * removes it on success or once retryCount reaches 3, so a consumer gets one first attempt
     * plus at most three retries.
     */
    @Override
    public void onOpExecutorIdle() {
        if (resumeRetryQueue.size() <= 0) {
            return;
        }
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "do not retry when OpExecutorIdle, because not connected, size: " + resumeRetryQueue.size());
            return;
        }
        PeerEntry retryItem = resumeRetryQueue.getFirst();
        if (null == retryItem) {
            return;
        }

        // Entries hold the ConsumerInfo passed to the PeerEntry constructor in
        // resumeSingleConsumer.
        ConsumerInfo consumerInfo = (ConsumerInfo)retryItem.consumer;
        Logging.i(TAG, "retry resumeConsumer " + consumerInfo.id + ", size: " + resumeRetryQueue.size());
        retryItem.retryCount += 1;
        resumeConsumerAsyncSend(consumerInfo);
    }

    /**
     * A CONNECTED report from the channel starts join instead of setting the room state; the room
     * only becomes CONNECTED once join succeeds. Any other state is applied directly through
     * updateRoomState.
     */
    private void onConnectChanged(RoomConnectState newState, RoomStateChangeReason reason) {
        Logging.i(TAG, "onConnectChanged, " + connectState + " -> " + newState);
        switch (newState) {
            case CONNECTED:
                onRoomConnected();
                break;
            default:
                updateRoomState(newState, reason);
                break;
        }
    }

    /**
     * Channel callback; hops onto the signaling thread so state changes are serialized with other
     * signaling work.
     */
    @Override
    public void onConnectStateChanged(RoomConnectState newState, RoomStateChangeReason reason) {
        signalingExecutor.runInOperationThread(() -> onConnectChanged(newState, reason));
    }

    /**
     * Hops to the signaling thread, then on to callbackExecutor, where the listener's onError is
     * called.
     */
    @Override
    public void onError(ErrorInfo errorInfo) {
        signalingExecutor.runInOperationThread(() -> this.notifyErrorAsync(errorInfo));
    }

    /**
     * Stamps outgoing requests with server-adjusted time: with compensation 250 and local time
     * 1,000,000, clientSendTime is 1,000,250.
     */
    public final JSONObject generateMetaData() {
        JSONObject dataObj = new JSONObject();
        long clientSendTimeMs = System.currentTimeMillis() + localTimeCompensation;
        try {
            dataObj.put("clientSendTime", clientSendTimeMs);
        } catch (JSONException je) {
            Logging.e(TAG, "generateMetaData encounter exception:" + je);
        }
        return dataObj;
    }

    private void notifyUserEnter(UserInfo userInfo) {
        RoomListener listener = listenerRef.get();
        if (null == listener) {
            Logging.w(TAG, "sendUserEnterNotification failed, signalingEvents is null");
            return;
        }
        listener.onUserJoined(userInfo);
    }

    public final void notifyUserEnterAsync(UserInfo userInfo) {
        callbackExecutor.runInOperationThread(() -> notifyUserEnter(userInfo));
    }

    /**
     * Returns TRUE once connected with an id, even when no response came back or the response
     * carried an errCode, which is only reported.
     */
    private Boolean closeProducer(String producerId) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "closeProducer abort, Room is not in CONNECTED state, but in:" + connectState);
            return Boolean.FALSE;
        }

        if (producerId == null) {
            Logging.w(TAG, "closeProducer failed, producerId is null");
            return Boolean.FALSE;
        }
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "producerId", producerId);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        Logging.i(TAG, "closeProducer id:" + producerId);
        JSONObject response = sendSignalRequest("closeProducer", request);
        if (null != response) {
            handleErrorResponse(response);
        }
        return Boolean.TRUE;
    }

    /**
     * Fire-and-forget form used by resumeConsumerAsyncSend; the outcome of resumeSingleConsumer is
     * discarded.
     */
    private void resumeConsumer(ConsumerInfo consumerInfo) {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "resumeConsumer abort, Room is not in CONNECTED state, but in:" + connectState);
            return;
        }
        resumeSingleConsumer(consumerInfo);
    }

    /**
     * Same guard as resumeConsumer, but returns the resumeSingleConsumer result to
     * resumeConsumerSync.
     */
    private Boolean resumeConsumerWithResult(ConsumerInfo consumerInfo) throws Exception {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "resumeConsumerWithResult abort, Room is not in CONNECTED state, but in:" + connectState);
            return Boolean.FALSE;
        }
        return resumeSingleConsumer(consumerInfo);
    }

    /**
     * Rejected with 69001 while CONNECTING or CONNECTED; DISCONNECTED and other states may start a
     * new channel. releaseSignalClient is called in place with a fresh latch because this already
     * runs on signalingExecutor.
     */
    private void joinRoom(String roomId, int roomType) {
        if (connectState == RoomConnectState.CONNECTING || RoomConnectState.CONNECTED == connectState) {
            reportError("69001", "joinRoom failed, because Room is connecting or connected");
            return;
        }
        // Only the socket channel is created here. Its CONNECTED callback triggers join() through
        // onRoomConnected. Any earlier channel is released first.
        releaseSignalClient(new CountDownLatch(1));
        signalClient = new SocketIoChannel(roomId, roomType, params, this);
        setRoomState(RoomConnectState.CONNECTING);
    }

    /**
     * The consumer is removed and the ack sent before any check, so the server is acknowledged
     * even for unknown consumers; -1 skips the ack. On success the listener gets onPeerJoined with
     * the consumer id and its transport id.
     */
    private void closeConsumer(String consumerId, final long seqNumber) {
        ConsumerInfo consumerInfo = consumers.remove(consumerId);
        sendAckMessage(seqNumber);

        if (null == consumerInfo) {
            Logging.w(TAG, "closeConsumer failed, consumerInfo is null, consumerId:" + consumerId);
            return;
        }

        if (consumerInfo.transportInfo == null) {
            Logging.w(TAG, "closeConsumer failed, transportInfo is null, consumerId:" + consumerId);
            return;
        }

        RoomListener listener = listenerRef.get();
        if (null == listener) {
            Logging.e(TAG, "just closeConsumer, not give callback, because listener is null");
            return;
        }

        Logging.i(TAG, "closeConsumer " + consumerInfo.describe());
        listener.onPeerJoined(consumerId, consumerInfo.transportInfo.transportId);
    }

    /**
     * Removing the local user's own entry puts the room into FAILED. For another peer, each of its
     * consumers is closed with sequence -1, so no ack is sent, and onUserLeft is posted to
     * callbackExecutor.
     */
    private void closePeer(String peerId) {
        Logging.i(TAG, "closePeer:" + peerId);
        UserInfo userInfo = peers.remove(peerId);
        if (null == userInfo) {
            Logging.w(TAG, "cannot get userInfo for " + peerId + " when closePeer");
            return;
        }

        if (userInfo.mIsMySelf) {
            setRoomState(RoomConnectState.FAILED);
        } else {
            for (ConsumerInfo consumerInfo : consumers.values()) {
                if (peerId.equals(consumerInfo.peer.mUserId)) {
                    Logging.i(TAG, "closeConsumer because user exits");
                    closeConsumerAsync(consumerInfo.id, -1L);
                }
            }
            callbackExecutor.runInOperationThread(() -> notifyUserExit(userInfo));
        }
    }

    private void notifyActiveSpeaker(String peerId) {
        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onActiveSpeakerChanged(peerId);
        }
    }

    /**
     * Handles server requests that expect a Socket.IO ack; the ack is passed on so it can be sent
     * once the consumer is set up. A JSON field missing from a request is logged and the request
     * dropped.
     */
    private void handleRequest(JSONObject requestObj, Ack ack) {
        if (requestObj == null) {
            Logging.w(TAG, "onRequest abort, NullPointerCheck failed");
            return;
        }

        try {
            String requestMethod = requestObj.getString("method");
            Logging.v(TAG, "requestMethod: " + requestMethod);

            switch (requestMethod) {
                case "newDataConsumer":
                    JSONObject data = requestObj.getJSONObject("data");
                    Logging.v(TAG, "newDataConsumer " + data.toString());
                    handleNewDataConsumer(data, ack);
                    break;
                case "newConsumer":
                    JSONObject dataObj = requestObj.getJSONObject("data");
                    String consumerId = dataObj.getString("id");
                    if (TextUtils.isEmpty(consumerId)) {
                        Logging.e(TAG, "handleNewConsumerRequest failed, consumer id is empty");
                        return;
                    }
                    // Redelivery filter: if consumer c1 already has maxSeqNum 7, a newConsumer
                    // with seqNumber 7 or lower is skipped without acking.
                    long seqNumber = requestObj.getLong("seqNumber");
                    if (consumers.containsKey(consumerId)
                        && consumers.get(consumerId).maxSeqNum >= seqNumber) {
                        Logging.w(TAG, "handleNewConsumerRequest skip, this request has been handled before");
                        return;
                    }
                    createNewConsumer(dataObj, seqNumber, ack);
                    break;
                default:
                    Logging.w(TAG, "unknown request method:" + requestMethod);
                    break;
            }

        } catch (JSONException e) {
            Logging.e(TAG, "onRequest encounter exception", e);
        }
    }

    private void notifyCustomBroadcast(String data) {
        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRoomCustomBroadcastReceived(data);
        }
    }

    private void notifyPaintNotification(String data) {
        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPaintNotificationReceived(data);
        }
    }

    /**
     * Updates the stored display name of a known peer and reports it as changed; unknown peers are
     * logged and ignored.
     */
    public final void handleUserChangeName(JSONObject data) {
        if (data == null || params.getSelfUserInfo() == null || params.getSelfUserInfo().mUserId == null) {
            Logging.e(TAG, "handleUserChangeName failed, NullPointerCheck failed");
            return;
        }

        String peerId = data.optString("peerId");
        String displayName = data.optString("displayName");

        UserInfo userInfo = peers.get(peerId);
        if (userInfo == null) {
            Logging.e(TAG, "handleUserChangeName failed, cannot get userInfo, peerId:" + peerId);
            return;
        }
        userInfo.mUserName = displayName;
        notifyUserInfoChangedAsync(userInfo);
    }

    /**
     * Assigns and notifies only when the state changes; the new value is captured so the
     * notification reports it even if the state changes again before delivery.
     */
    public void setRoomState(RoomConnectState connectState) {
        if (this.connectState != connectState) {
            this.connectState = connectState;
            callbackExecutor.runInOperationThread(() -> notifyConnectState(connectState));
        }
    }

    /**
     * Refuses when not CONNECTED, when the producer is flagged paused, or when the transport id is
     * empty. A missing response does not fail the call: it queues or updates a retry entry and
     * returns true. Only when retries are used up does it remove the entry, report 69003 and
     * return false.
     */
    public final boolean resumeSingleConsumer(@NotNull ConsumerInfo consumerInfo) {
        if (connectState != RoomConnectState.CONNECTED) {
            Logging.w(TAG, "resumeSingleConsumer failed, because is not connected, but " + connectState);
            return false;
        }
        if (consumerInfo.producerPaused) {
            Logging.w(TAG, "resumeSingleConsumer failed, because the producer is paused for consumer:" + consumerInfo.id);
            return false;
        }
        String transportId = consumerInfo.transportInfo.transportId;
        if (TextUtils.isEmpty(transportId)) {
            Logging.w(TAG, "resumeSingleConsumer abort, because transportId is empty for consumer:" + consumerInfo.id);
            return false;
        }

        Logging.i(TAG, "resumeSingleConsumer: " + consumerInfo.describe());
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "consumerId", consumerInfo.id);
        JsonUtils.jsonPut(request, "transportId", transportId);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        JSONObject response = sendSignalRequest("resumeConsumer", request);
        String resumeRetryKey = "resumeConsumer" + consumerInfo.id;
        // Retry trace: first failure adds an entry with retryCount 0. Each idle retry raises the
        // count (1, 2, 3), and a failure with count below 3 keeps the entry. A failure at count 3
        // drops the entry and reports an error.
        if (null == response) {
            PeerEntry retryItem = resumeRetryQueue.get(resumeRetryKey);
            if (retryItem == null) {
                retryItem = new PeerEntry(consumerInfo, SystemClock.uptimeMillis());
                Logging.w(TAG, "addRetryItem " + consumerInfo.id + " first " + ", size: " + resumeRetryQueue.size());
                resumeRetryQueue.put(resumeRetryKey, retryItem);
            } else if (retryItem.retryCount < 3) {
                Logging.w(TAG, "addRetryItem " + consumerInfo.id + " again, times:" + retryItem.retryCount + ", size: " + resumeRetryQueue.size());
                resumeRetryQueue.replace(resumeRetryKey, retryItem);
            } else {
                long cost = SystemClock.uptimeMillis() - retryItem.startMillis;
                Logging.e(TAG, "RemoveRetryItem, retry " + consumerInfo.id + " failed, times:" + retryItem.retryCount + ", size: " + resumeRetryQueue.size() + ", cost " + cost + "ms");
                resumeRetryQueue.remove(resumeRetryKey);
                reportError("69003", "resumeSingleConsumer failed, response is null");
                return false;
            }
            return true;
        }
        // A response with errCode is reported but still counts as sent. Any pending retry is
        // removed, logging how long the retries took in ms since the first failure.
        handleErrorResponse(response);
        if (resumeRetryQueue.contains(resumeRetryKey)) {
            PeerEntry retryItem = resumeRetryQueue.get(resumeRetryKey);
            long cost = SystemClock.uptimeMillis() - retryItem.startMillis;
            Logging.i(TAG, "RemoveRetryItem, retry " + consumerInfo.id + " success, times:" + retryItem.retryCount + ", size: " + resumeRetryQueue.size() + ", cost " + cost + "ms");
            resumeRetryQueue.remove(resumeRetryKey);
        }
        return true;
    }

    /**
     * Same rule as setRoomState: assigns and notifies only on a change.
     */
    public void updateRoomState(RoomConnectState newState, RoomStateChangeReason reason) {
        if (connectState != newState) {
            connectState = newState;
            callbackExecutor.runInOperationThread(() -> notifyConnectStateChanged(newState));
        }
    }

    /**
     * Returns the data producer id, an empty string when no response came back or it has no id, or
     * null when appData or sctpStreamParameters is not valid JSON.
     */
    public final String fetchDataProduceId(SendTransport sendTransport, String sctpStreamParameters,
                                           String label, String protocol, String appData) {
        Logging.i(TAG, "fetchDataProduceId: transportId:" + sendTransport.getId());

        try {
            JSONObject request = new JSONObject();
            JSONObject jsonObjectAppData = new JSONObject(appData);
            JsonUtils.jsonPut(request, "transportId", sendTransport.getId());
            JsonUtils.jsonPut(request, "label", label);
            JsonUtils.jsonPut(request, "sctpStreamParameters", new JSONObject(sctpStreamParameters));
            JsonUtils.jsonPut(request, "appData", jsonObjectAppData);
            Logging.v(TAG, "objData :" + request.toString());
            JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

            JSONObject response = sendSignalRequest("produceData", request);
            if (null == response) {
                Logging.e(TAG, "fetchDataProduceId failed, response is null");
                return "";
            }
            Logging.v(TAG, "response :" + response.toString());

            String producerId = "";
            if (response.has("id")) {
                producerId = response.getString("id");
            } else {
                Logging.w(TAG, "empty data producer id");
            }
            return producerId;
        } catch (JSONException e) {
            Logging.e(TAG, "fetchProduceId encounter exception:", e);
            return null;
        }
    }

    /**
     * Asks the server to create a producer for the given kind and RTP parameters on the transport.
     * Error codes are reported on failure and null is returned; an empty id is reported as 69016
     * but still returned.
     */
    public final String fetchProduceId(Transport transport, String mediaKind, String rtpParameters, String appData) {
        Logging.i(TAG, "fetchProduceId: transportId:" + transport.getId() + ", kind:" + mediaKind);

        try {
            JSONObject request = new JSONObject();
            JSONObject jsonObjectAppData = new JSONObject(appData);
            JsonUtils.jsonPut(request, "transportId", transport.getId());
            JsonUtils.jsonPut(request, "kind", mediaKind);
            JsonUtils.jsonPut(request, "rtpParameters", new JSONObject(rtpParameters));
            JsonUtils.jsonPut(request, "appData", jsonObjectAppData);
            JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

            JSONObject response = sendSignalRequest("produce", request);
            if (null == response) {
                String mediaSource = MediaSource.getMediaSourceFromAppData(appData);
                if (mediaSource == null) {
                    Logging.e(TAG, "fetchProduceId(), mediaSource is null");
                    reportError("69015", "the response of produce is null, may timeout");
                    return null;
                }
                // The error code depends on the media source in appData and the kind: screen with
                // audio gives 69013, screen video 69014, camera audio 69011, camera video 69012,
                // anything else 69015.
                switch (mediaSource) {
                    case "screen": {
                        String errorCode;
                        String errorMessage;
                        if (mediaKind.equals("audio")) {
                            errorCode = "69013";
                            errorMessage = "the response of system audio produce is null, may timeout";
                        } else {
                            errorCode = "69014";
                            errorMessage = "the response of screen produce is null, may timeout";
                        }
                        reportError(errorCode, errorMessage);
                        break;
                    }
                    case "camera": {
                        String errorCode;
                        String errorMessage;
                        if (mediaKind.equals("audio")) {
                            errorCode = "69011";
                            errorMessage = "the response of microphone produce is null, may timeout";
                        } else {
                            errorCode = "69012";
                            errorMessage = "the response of camera produce is null, may timeout";
                        }
                        reportError(errorCode, errorMessage);
                        break;
                    }
                    default: {
                        reportError("69015", "the response of produce is null, may timeout");
                        break;
                    }
                }
                return null;
            }

            if (handleErrorResponse(response)) {
                return null;
            }

            // getString throws when id is missing, which lands in the catch below as 69016 with
            // null.
            String produceId = response.getString("id");
            if (TextUtils.isEmpty(produceId)) {
                Logging.e(TAG, "produceId is empty, kind:" + mediaKind + ", transportId:" + transport.getId() + ", response:" + response);
                reportError("69016", "produceId is empty");
            }
            return produceId;
        } catch (JSONException e) {
            reportError("69016", "get produceId encounter exception:" + e);
            return null;
        }
    }

    /**
     * Stores roler as the peer's role and reports the peer as changed; unknown peers are ignored.
     */
    public final void handleUserChangeRole(JSONObject data) {
        if (data == null || params.getSelfUserInfo() == null || params.getSelfUserInfo().mUserId == null) {
            Logging.w(TAG, "handleUserChangeRole failed, NullPointerCheck failed");
            return;
        }
        String peerId = data.optString("peerId");
        int roler = data.optInt("roler");

        UserInfo userInfo = peers.get(peerId);
        if (userInfo == null) {
            Logging.w(TAG, "handleUserChangeRole failed, cannot get userInfo, peerId:" + peerId);
            return;
        }
        userInfo.mRole = roler;
        notifyUserInfoChangedAsync(userInfo);
    }

    /**
     * Linear search of a server array by its id field; also used for peers through containsPeer.
     * Null entries are skipped with a warning, and null is returned when no entry matches.
     */
    public final JSONObject findConsumerInResponse(final String consumerId, final JSONArray consumers) throws JSONException {
        if (null == consumers) {
            return null;
        }

        for (int i = 0; i < consumers.length(); i++) {
            JSONObject consumerJson = consumers.getJSONObject(i);
            if (null == consumerJson) {
                Logging.w(TAG, "hasConsumerInResponse encounter an null consumerJson at " + i);
                continue;
            }
            if (consumerId.equals(consumerJson.optString("id"))) {
                return consumerJson;
            }
        }
        return null;
    }

    /**
     * Adjusts a peer's producing counts for audio, camera or screen and notifies a change. A
     * negative delta on a count already at 0 is refused so per-peer counts do not go below zero;
     * unknown kinds do nothing.
     */
    public void updateUserProducingInfo(int paramDelta, String peerId, String kind) {
        if (TextUtils.isEmpty(peerId) || TextUtils.isEmpty(kind)) {
            Logging.w(TAG, "updateUserProducingInfo abort, peerId or kind is empty");
            return;
        }
        UserInfo userInfo = peers.get(peerId);
        if (null == userInfo) {
            Logging.w(TAG, "updateUserProducingInfo abort, cannot get userInfo for peerId:" + peerId);
            return;
        }

        switch (kind) {
            case "audio":
                if (paramDelta < 0 && userInfo.mProducingAudioCount == 0) {
                    Logging.w(TAG, "updateUserProducingInfo abort, ProducingAudioCount may out of bound");
                    totalAudioProducingCount += paramDelta;
                    return;
                }
                userInfo.mProducingAudioCount += paramDelta;
                // Example: audio count 1 with the peer flagged as speaker and delta -1 gives count
                // 0, clearing the flag and activeSpeakerId, so a later activeSpeaker for this peer
                // passes the equality check in handleActiveSpeaker.
                if (userInfo.mProducingAudioCount == 0 && userInfo.mIsActiveSpeaker) {
                    userInfo.mIsActiveSpeaker = false;
                    activeSpeakerId = null;
                }
                totalAudioProducingCount += paramDelta;
                break;
            case "camera":
                if (paramDelta < 0 && userInfo.mProducingVideoCount == 0) {
                    Logging.w(TAG, "updateUserProducingInfo abort, ProducingVideoCount may out of bound");
                    totalVideoProducingCount += paramDelta;
                    return;
                }
                userInfo.mProducingVideoCount += paramDelta;
                totalVideoProducingCount += paramDelta;
                break;
            case "screen":
                if (paramDelta < 0 && userInfo.mProducingScreenCount == 0) {
                    Logging.w(TAG, "updateUserProducingInfo abort, ProducingScreenCount may out of bound");
                    return;
                }
                userInfo.mProducingScreenCount += paramDelta;
                break;
            default:
                Logging.w(TAG, "updateUserProducingInfo do nothing, because unknown kind:" + kind);
                return;
        }
        Logging.d(TAG, "updateUserProducingInfo peerId:" + peerId + ", a:" + userInfo.mProducingAudioCount
            + ", v:" + userInfo.mProducingVideoCount + ", s:" + userInfo.mProducingScreenCount);
        notifyUserInfoChangedAsync(userInfo);
    }

    /**
     * Ignores the local user's own echoes. Other data goes straight to whiteBoardListener on this
     * thread, and onWhiteBoardOpen(true) is posted to callbackExecutor.
     */
    public final void handleWhiteBoardData(JSONObject data) {
        if (data == null || params.getSelfUserInfo() == null || whiteBoardListener == null) {
            Logging.w(TAG, "handleWhiteBoardData failed, NullPointerCheck failed");
            return;
        }
        String peerId = data.optString("peerId");
        if (params.getSelfUserInfo().mUserId.equals(peerId)) {
            Logging.v(TAG, "handleWhiteBoardData receive the message sent by me, ignore it");
            return;
        }
        whiteBoardListener.onWhiteBoardDataReceived(data);
        callbackExecutor.runInOperationThread(() -> notifyWhiteBoardOpen());
    }

    /**
     * Sequence numbers of 0 or less are not acknowledged; locally triggered closes and
     * reconcile-created consumers pass -1 for exactly that reason.
     */
    public final void sendAckMessage(final long seqNumber) {
        if (seqNumber <= 0) {
            Logging.w(TAG, "sendAckMessage failed, because seqNumber <= 0");
            return;
        }
        final String method = "ackMessage";
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "seqNumber", seqNumber);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);

        sendRequest(method, request);
    }

    /**
     * Builds a DataConsumerInfo and its transport info from the request, attaching a bare
     * placeholder peer when the peer id is unknown; that placeholder, unlike the one in
     * getConsumerInfoFromJson, is not added to peers. The consumer is stored and announced through
     * onPeerUpdate.
     */
    public final void handleNewDataConsumer(final JSONObject dataObj, final Ack ack) {
        Logging.i(TAG, "onNewDataConsumer");

        if (null == dataObj) {
            Logging.w(TAG, "onNewDataConsumer failed, NullPointerCheck failed");
            return;
        }

        DataConsumerInfo dataConsumerInfo = new DataConsumerInfo();
        dataConsumerInfo.appData = dataObj.optString("appData");
        dataConsumerInfo.id = dataObj.optString("id");
        dataConsumerInfo.dataProducerId = dataObj.optString("dataProducerId");
        dataConsumerInfo.label = dataObj.optString("label");
        dataObj.optString("sctpStreamParameters");

        SendTransportInfo transportInfo = new SendTransportInfo();
        transportInfo.transportId = dataObj.optString("transportId");
        transportInfo.iceParameters = dataObj.optString("iceParameters");
        transportInfo.iceCandidates = dataObj.optString("iceCandidates");
        transportInfo.dtlsParameters = dataObj.optString("dtlsParameters");
        transportInfo.sctpParameters = dataObj.optString("sctpParameters");
        dataConsumerInfo.transportInfo = transportInfo;

        String peerId = dataObj.optString("peerId");
        dataConsumerInfo.peer = peers.get(peerId);
        if (null == dataConsumerInfo.peer) {
            dataConsumerInfo.peer = new UserInfo();
            dataConsumerInfo.peer.mUserId = peerId;
        }

        consumers.put(dataConsumerInfo.id, dataConsumerInfo);
        callbackExecutor.runInOperationThread(() -> notifyDataConsumer(dataConsumerInfo));

        // With a Socket.IO ack the server is acked directly. Without one, a video data consumer is
        // resumed on the server instead.
        if (null != ack) {
            ack.call();
        } else {
            final String mediaKind = dataObj.optString("kind");
            if ("video".equals(mediaKind)) {
                resumeConsumerAsyncSend(dataConsumerInfo);
            }
        }
    }

    // No need to block
    public final boolean sendRequest(final String method, final JSONObject data) {
        // Reads the field once so a release on another thread between the check and the send
        // cannot cause a null dereference.
        final SocketIoChannel client = signalClient;
        if (null == client) {
            Logging.w(TAG, "sendRequest failed, mSignalClient is null");
            return false;
        }

        final JSONObject requestData = SocketIoUtils.buildRequest(method, data, generateMetaData());
        client.sendMethodAsync(requestData, method);
        return true;
    }

    /**
     * Maps a server consumer entry to ConsumerInfo. rtpParameters, appData and the transport
     * fields keep their JSON text.
     */
    public final ConsumerInfo getConsumerInfoFromJson(JSONObject consumerJson) {
        if (null == consumerJson) {
            Logging.e(TAG, "getConsumerInfoFromJson failed, consumerJson is null");
            return null;
        }

        ConsumerInfo consumerInfo = new ConsumerInfo();
        String peerId = consumerJson.optString("peerId");
        consumerInfo.producerId = consumerJson.optString("producerId");
        consumerInfo.producerPaused = consumerJson.optBoolean("producerPaused");
        consumerInfo.id = consumerJson.optString("id");
        consumerInfo.kind = consumerJson.optString("kind");
        consumerInfo.rtpParameters = consumerJson.optString("rtpParameters");
        consumerInfo.appData = consumerJson.optString("appData");

        consumerInfo.peer = peers.get(peerId);
        // An unknown peer gets a placeholder flagged isCreatedLocally and put into peers.
        // handleNewPeer or updateUsers later fill it and announce the join when the server's peer
        // data arrives.
        if (consumerInfo.peer == null) {
            Logging.i(TAG, "getConsumerInfoFromJson(), no this user in the userList, create new one for consumerInfo, peerId: " + peerId);
            consumerInfo.peer = new UserInfo();
            consumerInfo.peer.mUserId = peerId;
            consumerInfo.peer.isCreatedLocally = true;
            peers.put(peerId, consumerInfo.peer);
        }

        SendTransportInfo transportInfo = new SendTransportInfo();
        transportInfo.transportId = consumerJson.optString("transportId");
        transportInfo.dtlsParameters = consumerJson.optString("dtlsParameters");
        transportInfo.iceCandidates = consumerJson.optString("iceCandidates");
        transportInfo.iceParameters = consumerJson.optString("iceParameters");
        transportInfo.sctpParameters = consumerJson.optString("sctpParameters");

        consumerInfo.transportInfo = transportInfo;
        Logging.i(TAG, "getConsumerInfoFromJson(): " + consumerInfo.describe());

        return consumerInfo;
    }

    /**
     * Returns the new ICE parameters as JSON text, an empty string when the response lacks them,
     * or null when no response comes back; an errCode is reported but its response is still read.
     */
    public String restartIce(String transportId) {
        Logging.i(TAG, "restartIce, transportId:" + transportId);
        String iceParameterSet = "";
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "transportId", transportId);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);
        JSONObject response = sendSignalRequest("restartIce", request);
        if (null == response) {
            Logging.w(TAG, "restartIce failed, because send signaling request failed");
            return null;
        }
        handleErrorResponse(response);
        iceParameterSet = response.optString("iceParameters");

        return iceParameterSet;
    }

    /**
     * Blocking request: builds the message with metadata and waits in requestSync for the server's
     * reply; null when there is no channel.
     */
    public final JSONObject sendSignalRequest(final String method, final JSONObject requestData) {
        if (null == signalClient) {
            Logging.w(TAG, "sendRequest failed, mSignalClient is null");
            return null;
        }

        JSONObject internalMessage = SocketIoUtils.buildRequest(method, requestData, generateMetaData());
        return signalClient.requestSync(internalMessage);
    }

    /**
     * Compares the entry's id field with the local user id; false when either side is missing or
     * empty.
     */
    public final boolean isMySelf(final JSONObject userData) {
        if (null == userData || null == params.getSelfUserInfo()) {
            Logging.w(TAG, "get isMySelf info failed, NullPointCheck failed");
            return false;
        }

        String mySelfId = params.getSelfUserInfo().mUserId;
        if (TextUtils.isEmpty(mySelfId)) {
            Logging.w(TAG, "get isMySelf info failed, cannot get mySelfId");
            return false;
        }

        return mySelfId.equals(userData.optString("id"));
    }

    /**
     * Applies a server-side pause missed during a disconnect: local not paused but server paused.
     * A peer whose mAudioPlayMuted is set takes the full pause path with listener notification;
     * otherwise only the flag and the producing count change.
     */
    public final void pauseAudioConsumerIfNeeded(final ConsumerInfo consumerInfo, final JSONObject produceInfo) {
        Logging.i(TAG, "pauseAudioConsumerIfNeeded muted:" + consumerInfo.peer.mAudioPlayMuted +
            ", localPaused:" + consumerInfo.producerPaused
            + ", remotePaused:" + produceInfo.optBoolean("producerPaused") + ", consumerId:" + consumerInfo.id);
        if (!consumerInfo.producerPaused && produceInfo.optBoolean("producerPaused")) {
            if (consumerInfo.peer.mAudioPlayMuted) {
                Logging.i(TAG, "pauseAudioConsumerIfNeeded, need pause");
                onConsumerPausedAsync(consumerInfo);
            } else {
                consumerInfo.producerPaused = true;
                updateProducingInfo(-1, consumerInfo);
            }
        }
    }

    /**
     * The payload arrives as a string, not an object, and is passed to the listener unchanged on
     * callbackExecutor.
     */
    public final void handleCustomBroadcast(String data) {
        if (null == data) {
            Logging.w(TAG, "handleCustomBroadcast failed, NullPointerCheck failed");
            return;
        }
        callbackExecutor.runInOperationThread(() -> notifyCustomBroadcast(data));
    }

    /**
     * Up to four blocking attempts (retry 0 to 3), stopping at the first non-null response.
     * signalClient is used without a null check, so callers check it first, as
     * getRouterRtpCapabilities and sendJoinRoomRequest do.
     */
    public final JSONObject sendRequestWithRetry(JSONObject requestMessage) {
        int retry = 0;
        JSONObject response = null;
        for (; retry <= 3; retry++) {
            response = signalClient.requestSync(requestMessage);
            if (response != null) {
                break;
            }
        }
        String method = requestMessage.optString("method");
        if (response != null) {
            Logging.i(TAG, method + " get response with try times: " + (retry + 1));
        } else {
            Logging.e(TAG, method + " get response failed with try times: " + (retry + 1));
        }
        return response;
    }

    /**
     * Records seqNumber as the consumer's maxSeqNum so later paused, resumed or duplicate events
     * can be compared; creation and acking continue on callbackExecutor.
     */
    public final void createNewConsumer(final JSONObject consumerJson, final long seqNumber, final Ack ack) {
        ConsumerInfo consumerInfo = getConsumerInfoFromJson(consumerJson);
        if (consumerInfo == null) {
            Logging.e(TAG, "createNewConsumer failed, cannot get consumerInfo");
            return;
        }

        consumerInfo.maxSeqNum = seqNumber;
        if ("video".equals(consumerInfo.kind)) {
            performanceTracker.onConsumerEvent(RoomBenchmark.BenchmarkEvent.NEW_VIDEO_CONSUMER_REQUEST, consumerInfo.id);
        }
        callbackExecutor.runInOperationThread(() -> onNewConsumer(consumerInfo, ack));
    }

    /**
     * Chooses the count to adjust from kind and appData: audio adjusts audio; video whose appData
     * text contains "screen" adjusts screen, other video adjusts camera. Returns false for a
     * missing peer or another kind.
     */
    public boolean updateProducingInfo(final int paramDelta, final ConsumerInfo consumerInfo) {
        if (consumerInfo == null || consumerInfo.peer == null) {
            Logging.w(TAG, "updateUserProducingInfo failed because consumerInfo param error");
            return false;
        }

        String peerId = consumerInfo.peer.mUserId;
        if ("audio".equals(consumerInfo.kind)) {
            updateUserProducingInfo(paramDelta, peerId, "audio");
        } else if ("video".equals(consumerInfo.kind)) {
            if (consumerInfo.appData.indexOf("screen") != -1) {
                updateUserProducingInfo(paramDelta, peerId, "screen");
            } else {
                updateUserProducingInfo(paramDelta, peerId, "camera");
            }
        } else {
            Logging.w(TAG, "updateUserProducingInfo failed because of unknown mKind:" + consumerInfo.kind);
            return false;
        }

        return true;
    }

    /**
     * The consumer is stored even when it was produced by the local user, but then false is
     * returned, so onNewConsumer neither acks nor notifies. Other consumers go to onPeerEvent.
     */
    public final boolean createConsumerIfNeeded(final ConsumerInfo consumerInfo) {
        if (TextUtils.isEmpty(consumerInfo.id)) {
            Logging.e(TAG, "createConsumerIfNeeded failed, consumerId is empty");
            return false;
        }
        Logging.i(TAG, "createConsumerIfNeeded " + consumerInfo.describe());
        consumers.put(consumerInfo.id, consumerInfo);

        if (params.getSelfUserInfo().mUserId.equals(consumerInfo.peer.mUserId)) {
            Logging.w(TAG, "Produced by myself, no need to consume");
            return false;
        }

        RoomListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPeerEvent(consumerInfo);
        }
        return true;
    }

    /**
     * Logs and posts an ErrorInfo to the listener's onError on callbackExecutor; safe to call from
     * either thread since it only posts.
     */
    public final void reportError(final String errorCode, final String errorMessage) {
        Logging.w(TAG, "errCode: " + errorCode + ", reportError: " + errorMessage);
        final ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage);

        callbackExecutor.runInOperationThread(() -> {
            notifyError(errorInfo);
        });
    }

    /**
     * Asks the server for transport stats and decides whether the transport can be ICE-restarted.
     * A missing closed field counts as closed.
     */
    public boolean checkTransportOnServerSide(String transportId, boolean isRecvTransport) {
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "transportId", transportId);
        JsonUtils.jsonPut(request, "oToken", params.getSelfUserInfo().oToken);
        Logging.i(TAG, "checkTransportOnServerSide " + transportId + ", isRecv:" + isRecvTransport);
        JSONObject response = sendSignalRequest("getTransportStats", request);
        if (null == response) {
            reportError("69021", "cannot get transport stat from server");
            return false;
        }

        boolean closeFlag = response.optBoolean("closed", true);
        // A receive transport that is closed or errored but has no local consumer is accepted, so
        // restartIces still restarts it instead of failing the reconnect.
        if (isRecvTransport && (closeFlag || hasErrCode(response))
            && !hasConsumerOnTransport(transportId)) {
            Logging.w(TAG, "ignore abnormal stat for recvTransport, because no consumer on it");
            return true;
        }

        if (handleErrorResponse(response)) {
            Logging.e(TAG, "checkTransportOnServerSide have err, please check err notify");
            return false;
        }

        if (closeFlag) {
            reportError("69022", "transport have closed");
            return false;
        }

        return true;
    }

    /**
     * Posts to /hello, then sets localTimeCompensation to the server timestamp minus the local
     * time taken before the post; for local 10,000 and server 10,300 it becomes 300, which is also
     * passed to the channel via setSeq. Failures are only logged, leaving the old value.
     */
    public final void checkTimeWithServer() {
        final long localSystemTime = System.currentTimeMillis();
        HttpUtils.postJson(HttpUtils.buildUrl(params.getServerHostName(), "/hello"), "", new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logging.e(TAG, "Post Hello onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                try {
                    String result = Objects.requireNonNull(response.body()).string();
                    long serverTime = new JSONObject(result).getJSONObject("data")
                        .getLong("timestamp");
                    localTimeCompensation = serverTime - localSystemTime;
                    SocketIoChannel client = signalClient;
                    if (client != null) {
                        client.setSeq(localTimeCompensation);
                    }
                    Logging.i(TAG, "mLocalTimeCompensation:" + localTimeCompensation + ", serverTime:" + serverTime + ", localSystemTime:" + localSystemTime);
                } catch (JSONException e) {
                    Logging.e(TAG, "checkTimeWithServer encounter exception:" + e);
                }
            }
        });
    }

    /**
     * Filters active speaker notifications before telling the listener. Empty ids, the current
     * speaker and volumes at or below the threshold are dropped, and a new candidate must stay the
     * candidate for the disturb interval. Notifications closer together than the minimum interval
     * are also dropped.
     */
    public final void handleActiveSpeaker(JSONObject data) {
        if (data == null) {
            Logging.w(TAG, "handleActiveSpeaker failed, NullPointerCheck failed");
            return;
        }

        String activePeerId = data.optString("peerId");
        if (TextUtils.isEmpty(activePeerId) || activePeerId.equals(activeSpeakerId)) {
            return;
        }

        int volume = data.optInt("volume");
        if (volume <= params.getActiveSpeakerVolumeThreshold()) {
            return;
        }

        // this is only for filter out the disturbed speaker
        if (!activePeerId.equals(lastActiveSpeakerId)) {
            activeSpeakerSwitchTime = System.currentTimeMillis();
            lastActiveSpeakerId = activePeerId;
        }
        // Example with a 300 ms disturb threshold: peer B first seen at t=0 is ignored because 0 <
        // 300; a later notify for B at t=400 passes this check.
        if (System.currentTimeMillis() - activeSpeakerSwitchTime < params.getDisturbSpeakerThresholdInMs()) {
            Logging.d(TAG, "ignore this active speaker notify, too often to think it as a disturb");
            return;
        }

        // Rate limit: with a 1000 ms minimum, a switch 600 ms after the last delivered
        // notification is dropped.
        if (System.currentTimeMillis() - lastActiveSpeakerNotifyTime < params.getMinSpeakerNotifyIntervalInMs()) {
            Logging.d(TAG, "handleActiveSpeaker abort, interval time is smaller than minInterval");
            return;
        }

        if (activeSpeakerId != null) {
            UserInfo lastSpeaker = getPeer(activeSpeakerId);
            if (lastSpeaker != null) {
                lastSpeaker.mIsActiveSpeaker = false;
            }
        }

        UserInfo currentSpeaker = getPeer(activePeerId);
        if (currentSpeaker == null) {
            Logging.e(TAG, "handleActiveSpeaker failed, because cannot find this user in userList");
            return;
        }
        currentSpeaker.mIsActiveSpeaker = true;
        lastActiveSpeakerNotifyTime = System.currentTimeMillis();
        activeSpeakerId = activePeerId;

        callbackExecutor.runInOperationThread(() -> notifyActiveSpeaker(activePeerId));
    }

    /**
     * True when any stored consumer uses the given transport id.
     */
    public final boolean hasConsumerOnTransport(String recvTransportId) {
        for (ConsumerInfo consumerInfo : consumers.values()) {
            if (recvTransportId.equals(consumerInfo.transportInfo.transportId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches router capabilities, hands rtpCapabilities to the listener's onIncomingMessage, then
     * requires that local RTP capabilities are present afterwards. Each failure reports 69001 and
     * returns false.
     */
    public final boolean prepareForMedia() {
        if (!getRouterRtpCapabilities()) {
            return false;
        }
        RoomListener listener = listenerRef.get();
        if (listener == null) {
            reportError("69001", "prepareForMedia failed, signalingEventListener disposed");
            return false;
        }
        if (!listener.onIncomingMessage(rtpCapabilities)) {
            reportError("69001", "prepareForMedia failed, init PeerConnectClient failed");
            return false;
        }
        if (TextUtils.isEmpty(rtpCapabilities.getRtpCapabilities())) {
            reportError("69001", "prepareForMedia failed, getLocalRtpCapabilities failed");
            return false;
        }
        return true;
    }

    // Reports the error carried by a server response, if any
    public final boolean handleErrorResponse(@NotNull JSONObject response) {
        // The presence of errCode alone decides; errMsg is reported as an empty string when
        // absent.
        if (!response.has("errCode")) {
            return false;
        }
        reportError(response.optString("errCode"), response.optString("errMsg"));
        return true;
    }

    /**
     * Ignores the local user's own echoes. isToMe is true when "to" equals the local user id, and
     * the sender is looked up in peers, so it is null for an unknown peer.
     */
    public final void handleChatMessage(JSONObject data) {
        if (data == null) {
            Logging.w(TAG, "handleChatMessage failed, data is null");
            return;
        }
        String peerId = data.optString("peerId");
        if (params.getSelfUserInfo().mUserId.equals(peerId)) {
            Logging.v(TAG, "receive the message sent by me, ignore it");
            return;
        }
        boolean isToMe = params.getSelfUserInfo().mUserId.equals(data.optString("to"));
        ChatMessage message = new ChatMessage(peers.get(peerId), data.optString("chatMessage"), isToMe);
        callbackExecutor.runInOperationThread(() -> notifyChatMessage(message));
    }

    /**
     * Passes the whole data object to onRoomInfoReceived on callbackExecutor.
     */
    public final void handleRoomStorageData(JSONObject data) {
        if (data == null) {
            Logging.w(TAG, "handleRoomStorageData failed, NullPointerCheck failed");
            return;
        }
        Logging.i(TAG, "handleRoomStorageData, data:" + data.toString());
        callbackExecutor.runInOperationThread(() -> notifyRoomStorageData(data));
    }

    /**
     * Queues join on signalingExecutor; called from onConnectChanged when the channel reports
     * CONNECTED.
     */
    public final void onRoomConnected() {
        signalingExecutor.runInOperationThread(() -> join());
    }

    /**
     * Queues the local resume handling on signalingExecutor.
     */
    public final void handleConsumerResumedLocalAsync(ConsumerInfo consumerInfo) {
        signalingExecutor.runInOperationThread(() -> handleConsumerResumedLocal(consumerInfo));
    }

    /**
     * The pause flag must be cleared before resumeSingleConsumer, which refuses paused consumers.
     * The count goes up by one, the server is asked to resume, and the listener is told.
     */
    private void handleConsumerResumedLocal(ConsumerInfo consumerInfo) {
        Logging.i(TAG, "handleConsumerResumed: " + consumerInfo.id);
        consumerInfo.producerPaused = false;
        updateProducingInfo(1, consumerInfo);
        resumeSingleConsumer(consumerInfo);
        callbackExecutor.runInOperationThread(() -> notifyConsumerResumed(consumerInfo));
    }

    /**
     * Same listener call as notifyConnectState; used by updateRoomState.
     */
    private void notifyConnectStateChanged(final RoomConnectState connectState) {
        RoomListener listener = listenerRef.get();
        if (null != listener) {
            listener.onRoomConnectStateChanged(connectState, RoomStateChangeReason.NO_REASON);
        }
    }

    /**
     * Queues handleNewPeer on signalingExecutor, where the peers map is updated.
     */
    public final void handleNewPeerAsync(JSONObject data) {
        signalingExecutor.runInOperationThread(() -> this.handleNewPeer(data));
    }

    /**
     * Mirror of pauseAudioConsumerIfNeeded for a server-side resume; the two act on opposite
     * server producerPaused values, so at most one of them changes a given consumer.
     */
    public final void resumeAudioConsumerIfNeeded(final ConsumerInfo consumerInfo, final JSONObject produceInfo) {
        Logging.i(TAG, "resumeAudioConsumerIfNeeded muted:" + consumerInfo.peer.mAudioPlayMuted +
            ", localPaused:" + consumerInfo.producerPaused
            + ", remotePaused:" + produceInfo.optBoolean("producerPaused") + ", consumerId:" + consumerInfo.id);
        if (consumerInfo.producerPaused && !produceInfo.optBoolean("producerPaused")) {
            if (consumerInfo.peer.mAudioPlayMuted) {
                Logging.i(TAG, "resumeAudioConsumerIfNeeded, need resume");
                handleConsumerResumedLocalAsync(consumerInfo);
            } else {
                consumerInfo.producerPaused = false;
                updateProducingInfo(1, consumerInfo);
            }
        }
    }

    /**
     * Empty ids are refused before queuing closePeer.
     */
    public final void closePeerAsync(String peerId) {
        if (TextUtils.isEmpty(peerId)) {
            Logging.e(TAG, "closePeer failed, peerId is empty");
            return;
        }
        signalingExecutor.runInOperationThread(() -> closePeer(peerId));
    }

    /**
     * Closes the channel with a metadata stamp and clears the field. The latch is counted down
     * even without a channel so a waiter never waits for the full timeout.
     */
    public final void releaseSignalClient(CountDownLatch latch) {
        SocketIoChannel client = signalClient;
        if (client != null) {
            client.closePeer(generateMetaData());
            signalClient = null;
        }
        latch.countDown();
    }

    /**
     * Channel callback for server requests carrying an ack; handled on signalingExecutor.
     */
    @Override
    public void onRequest(JSONObject requestMessage, Ack ack) {
        signalingExecutor.runInOperationThread(() -> this.handleRequest(requestMessage, ack));
    }

    /**
     * Channel callback for messages routed to onResponseTimeout on signalingExecutor.
     */
    @Override
    public void onMessage(JSONObject messageJson) {
        signalingExecutor.runInOperationThread(() -> this.onResponseTimeout(messageJson));
    }

    /**
     * Channel callback for server notifications; dispatched by handleNotification on
     * signalingExecutor.
     */
    @Override
    public void onNotification(JSONObject notificationObj) {
        signalingExecutor.runInOperationThread(() -> this.handleNotification(notificationObj));
    }

    /**
     * Only a leave for the local user has an effect: the listener's onPeerNeedLeave is called.
     * Leaves for other peers are ignored here.
     */
    public final void handlePeerLeave(JSONObject data) {
        if (null == data) {
            Logging.e(TAG, "handlePeerLeave failed, data is null");
            return;
        }
        String peerId = data.optString("peerId");
        if (TextUtils.isEmpty(peerId)) {
            Logging.e(TAG, "handlePeerLeave failed, peerId is empty");
            return;
        }

        UserInfo userInfo = peers.get(peerId);
        if (null == userInfo) {
            Logging.e(TAG, "handlePeerLeave failed, cannot get userInfo, peerId:" + peerId);
            return;
        }

        if (userInfo.mIsMySelf) {
            Logging.i(TAG, "handlePeerLeave done, start notifying app");
            callbackExecutor.runInOperationThread(() -> notifyPeerNeedLeave());
        }
    }

    /**
     * Reconciles consumers after a reconnect. Local consumers missing from the server list are
     * closed with -1 (no ack). Audio consumers have their paused state synced, and server
     * consumers not held locally are created with -1 and no Socket.IO ack.
     */
    public final void updateConsumers(final JSONObject joinResponse) {
        try {
            JSONArray newConsumers = joinResponse.optJSONArray("consumers");
            if (null == newConsumers) {
                Logging.w(TAG, "updateConsumers abort, can not get consumers from response");
                return;
            }

            for (String consumerId : consumers.keySet()) {
                JSONObject newConsumerInfo = findConsumerInResponse(consumerId, newConsumers);
                if (null == newConsumerInfo) {
                    Logging.i(TAG, "closeConsumer after reconnect: " + consumerId);
                    closeConsumerAsync(consumerId, -1L);
                    continue;
                }
                ConsumerInfo consumerInfo = consumers.get(consumerId);
                if (!"audio".equals(consumerInfo.kind)) {
                    continue;
                }

                // Both are called on each audio consumer; only the one matching the server's
                // producerPaused value can act.
                pauseAudioConsumerIfNeeded(consumerInfo, newConsumerInfo);
                resumeAudioConsumerIfNeeded(consumerInfo, newConsumerInfo);
            }

            for (int i = 0; i < newConsumers.length(); i++) {
                JSONObject consumerJsonObj = newConsumers.getJSONObject(i);
                if (null == consumerJsonObj) {
                    Logging.w(TAG, "updateConsumers encounter an null consumerJsonObj at " + i);
                    continue;
                }

                String consumerId = consumerJsonObj.optString("id");
                if (TextUtils.isEmpty(consumerId)) {
                    Logging.e(TAG, "updateConsumers encounter an null consumerId, " + consumerJsonObj.toString());
                    continue;
                }

                // Consumers already held are left alone here; the first loop handled them.
                if (!consumers.containsKey(consumerId)) {
                    createNewConsumer(consumerJsonObj, -1L, null);
                }
            }
        } catch (JSONException e) {
            Logging.e(TAG, "updateConsumers encounter exception:" + e);
        }
    }

    /**
     * Fetches router capabilities with up to four attempts and stores them as text in
     * rtpCapabilities; a missing channel or response reports 69001.
     */
    public final boolean getRouterRtpCapabilities() {
        if (null == signalClient) {
            Logging.w(TAG, "getRouterRtpCapabilities failed, mSignalClient is null");
            reportError("69001", "prepareForMedia failed, getRouterRtpCapabilities failed");
            return false;
        }
        final String method = "getRouterRtpCapabilities";
        JSONObject requestData = SocketIoUtils.buildRequest(method, null, generateMetaData());
        JSONObject routerRtpCapabilities = sendRequestWithRetry(requestData);
        if (null == routerRtpCapabilities) {
            Logging.w(TAG, "getRouterRtpCapabilities failed, routerRtpCapabilities is null");
            reportError("69001", "prepareForMedia failed, getRouterRtpCapabilities failed");
            return false;
        }
        if (handleErrorResponse(routerRtpCapabilities)) {
            return false;
        }
        this.rtpCapabilities.setRouterRtpCapabilities(routerRtpCapabilities.toString());
        return true;
    }

    /**
     * Matches on the id field of each peer entry, the same as consumer lookup.
     */
    public final boolean containsPeer(String peerId, final JSONArray peers) throws JSONException {
        return findConsumerInResponse(peerId, peers) != null;
    }

    /**
     * Reconciles peers with a join or getPeers response. Local peers absent from the server list
     * are closed. Unknown peers are added through handleNewPeerAsync, placeholders are filled and
     * announced as joined, and other peers are reported as changed only when their JSON form
     * differs.
     */
    public final void updateUsers(final JSONObject joinResponse) {
        try {
            JSONArray newPeers = joinResponse.optJSONArray("peers");
            if (null == newPeers) {
                Logging.e(TAG, "updateUsers abort, can not get peers from response");
                return;
            }

            // closePeerAsync only queues the removal, so the key set is not changed while this
            // loop iterates.
            final Set<String> oldPeersSet = peers.keySet();
            for (String peerId : oldPeersSet) {
                if (!containsPeer(peerId, newPeers)) {
                    Logging.d(TAG, "removeUser after reconnect : " + peerId);
                    closePeerAsync(peerId);
                }
            }

            for (int i = 0; i < newPeers.length(); i++) {
                JSONObject peerObject = newPeers.getJSONObject(i);
                if (peerObject == null) {
                    Logging.e(TAG, "updateUsers encounter an null peerJsonObj at " + i);
                    continue;
                }

                String peerId = peerObject.optString("id");
                if (TextUtils.isEmpty(peerId)) {
                    Logging.e(TAG, "updateUsers encounter an null peerId, " + peerObject.toString());
                    continue;
                }

                UserInfo userInfo = peers.get(peerId);
                if (null == userInfo) {
                    handleNewPeerAsync(peerObject);
                } else {
                    if (userInfo.isCreatedLocally) {
                        userInfo.updateUserInfo(peerObject);
                        userInfo.isCreatedLocally = false;
                        Logging.i(TAG, "updateUserInfo from server, peerId:" + userInfo.mUserId);
                        notifyUserEnterAsync(userInfo);
                        continue;
                    }
                    // The JSON form before and after the update is compared so the listener only
                    // hears about real changes.
                    String oldInfo = userInfo.toJsonInfo();
                    userInfo.updateUserInfo(peerObject);
                    if (!userInfo.toJsonInfo().equals(oldInfo)) {
                        notifyUserInfoChangedAsync(userInfo);
                    }
                }
            }

            Logging.d(TAG, "updateUsers successful, peers size:" + peers.size());
        } catch (JSONException e) {
            Logging.e(TAG, "updateUsers encounter exception:" + e);
        }
    }

    /**
     * Builds the join payload from self user info and local capabilities, choosing joinNew with
     * encryptType 1 in meet mode, and sends it with up to four attempts. Returns null on no
     * response, errCode or a JSON error.
     */
    public final JSONObject sendJoinRoomRequest() {
        if (null == signalClient) {
            Logging.e(TAG, "sendJoinRoomRequest failed, mSignalClient is null");
            return null;
        }

        try {
            JSONObject dataObj = new JSONObject();
            JSONObject rtpCapabilitiesJson = new JSONObject(rtpCapabilities.getRtpCapabilities());
            JSONObject sctpCapabilitiesJson = new JSONObject(rtpCapabilities.getSctpCapabilities());

            dataObj.put("roler", this.params.getSelfUserInfo().mRole);
            dataObj.put("displayName", this.params.getSelfUserInfo().mUserName);
            dataObj.put("picture", "");
            dataObj.put("platform", this.params.getSelfUserInfo().mPlatform);
            dataObj.put("rtpCapabilities", rtpCapabilitiesJson);
            dataObj.put("sctpCapabilities", sctpCapabilitiesJson);
            dataObj.put("uid", this.params.getSelfUserInfo().mAppUserId);
            dataObj.put("metadata", this.params.getSelfUserInfo().getMetaData());

            String requestMethod = "join";
            if (Global.isMeet()) {
                dataObj.put("encryptType", 1);
                requestMethod = "joinNew";
            }
            JSONObject requestData = SocketIoUtils.buildRequest(requestMethod, dataObj, generateMetaData());
            JSONObject response = sendRequestWithRetry(requestData);
            if (null == response) {
                Logging.w(TAG, "sendJoinRoomRequest failed, because send signal request failed");
                return null;
            }
            if (handleErrorResponse(response)) {
                return null;
            }
            // getBoolean throws when joined is missing, which returns null through the catch;
            // joined true is only logged and the response is still returned.
            if (response.getBoolean("joined")) {
                Logging.w(TAG, "sendJoinRoomRequest failed, because has already joined");
            }
            return response;
        } catch (JSONException e) {
            Logging.w(TAG, "sendJoinRoomRequest encounter exception:" + e);
            return null;
        }
    }

    /**
     * Stores isPause on the consumer's peer as mSipIsPause and reports that peer as changed.
     */
    public final void handleSipConsumerStatus(JSONObject data) {
        if (null == data) {
            Logging.e(TAG, "handleSipConsumerStatus failed, data is null");
            return;
        }

        Logging.i(TAG, "handleSipConsumerStatus data:" + data);
        String consumerId = data.optString("consumerId");
        ConsumerInfo consumer = consumers.get(consumerId);
        if (null == consumer) {
            Logging.w(TAG, "handleSipConsumerStatus failed, cannot find consumerInfo");
            return;
        }
        consumer.peer.mSipIsPause = data.optBoolean("isPause");
        notifyUserInfoChangedAsync(consumer.peer);
    }

    /**
     * Posts the release to signalingExecutor and waits up to 1500 ms for it; on timeout or
     * interrupt it returns anyway.
     */
    public final void syncReleaseSignalClient() {
        CountDownLatch latch = new CountDownLatch(1);
        signalingExecutor.runInOperationThread(() -> releaseSignalClient(latch));
        try {
            latch.await(1500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logging.e(TAG, "syncReleaseSignalClient encounter exception:" + e);
        }
    }

    /**
     * Restarts ICE on every known send transport, then every receive transport. Each is checked on
     * the server first, and its stored ICE parameters are replaced with the new ones. The first
     * failed check returns false and leaves later transports untouched.
     */
    public final boolean restartIces() {
        // send transport ice: restart
        Iterator<Map.Entry<String, String>> sendTransportIterator = rtpCapabilities.getSendIceParameters().entrySet().iterator();
        while (sendTransportIterator.hasNext()) {
            final Map.Entry<String, String> sendTransportEntry = sendTransportIterator.next();
            final String transportId = sendTransportEntry.getKey();
            if (!checkTransportOnServerSide(transportId, false)) {
                return false;
            }
            String newIceSet = restartIce(transportId);
            rtpCapabilities.putSendIceParameters(transportId, newIceSet);
        }

        // recv transport ice: restart
        Iterator<Map.Entry<String, String>> recvTransportIterator = rtpCapabilities.getRecvIceParameters().entrySet().iterator();
        while (recvTransportIterator.hasNext()) {
            final Map.Entry<String, String> recvTransportEntry = recvTransportIterator.next();
            final String recvTransportId = recvTransportEntry.getKey();
            if (!checkTransportOnServerSide(recvTransportId, true)) {
                return false;
            }
            String newIceSet = restartIce(recvTransportId);
            rtpCapabilities.putRecvIceParameters(recvTransportId, newIceSet);
        }
        return true;
    }

    /**
     * Stores and announces the consumer, then sends the Socket.IO ack when present and an
     * ackMessage for its maxSeqNum; nothing is acked when creation was refused.
     */
    public final void onNewConsumer(final ConsumerInfo consumerInfo, final Ack ack) {
        if (!createConsumerIfNeeded(consumerInfo)) {
            Logging.w(TAG, "onNewConsumer abort, create consumer failed");
            return;
        }
        if (ack != null) {
            ack.call();
        }
        sendAckMessage(consumerInfo.maxSeqNum);
    }

    /**
     * Always reports 70002 whatever the data; the data is only logged.
     */
    public final void handleMediaOffline(JSONObject data) {
        if (data == null) {
            Logging.e(TAG, "handleMediaOffLine, data is null");
        } else {
            Logging.e(TAG, "handleMediaOffLine, data: " + data.toString());
        }
        reportError("70002", "MediaNode offline");
    }

    /**
     * Routes server notifications by method. customBroadcast and paint carry a string in data, so
     * only the other methods parse data as an object. A missing data object throws and is logged,
     * and unknown methods are ignored.
     */
    private void handleNotification(JSONObject notificationObj) {
        try {
            String notificationMethod = notificationObj.getString("method");
            JSONObject data = (notificationMethod.equals("customBroadcast") || notificationMethod.equals("paint"))
                    ? null : notificationObj.getJSONObject("data");
            String consumerId;
            long seqNumber;
            switch (notificationMethod) {
                case "newPeer":
                    handleNewPeerAsync(data);
                    break;

                case "peerClosed":
                    String peerId = data.optString("peerId");
                    closePeerAsync(peerId);
                    break;

                case "consumerPaused":
                    seqNumber = notificationObj.optLong("seqNumber");
                    handleConsumerPausedAsync(data, seqNumber);
                    break;

                case "consumerResumed":
                    seqNumber = notificationObj.optLong("seqNumber");
                    handleConsumerResumedRemote(data, seqNumber);
                    break;

                case "consumerClosed":
                    consumerId = data.optString("consumerId");
                    seqNumber = notificationObj.optLong("seqNumber");
                    Logging.i(TAG, "onNotification consumerClosed, id: " + consumerId + ", seqNumber: " + seqNumber);
                    closeConsumerAsync(consumerId, seqNumber);
                    break;

                case "chatMessage":
                    handleChatMessage(data);
                    break;

                case "syncDocInfo":
                    handleWhiteBoardData(data);
                    break;

                case "roomStorage":
                    handleRoomStorageData(data);
                    break;

                case "customBroadcast":
                    handleCustomBroadcast(notificationObj.getString("data"));
                    break;

                case "changeRoler":
                    handleUserChangeRole(data);
                    break;

                case "changeName":
                    handleUserChangeName(data);
                    break;

                case "activeSpeaker":
                    handleActiveSpeaker(data);
                    break;

                case "mediaOffline":
                    handleMediaOffline(data);
                    break;

                case "peerLeave":
                    handlePeerLeave(data);
                    break;

                case "sipConsumerStatus":
                    handleSipConsumerStatus(data);
                    break;

                case "paint":
                    handlePaintNotification(notificationObj.getString("data"));
                    break;

                default:
                    break;

            }
        } catch (JSONException e) {
            Logging.e(TAG, "onNotification encounter exception:", e);
        }
    }

    /**
     * True only in CONNECTED.
     */
    public boolean isConnected() {
        return RoomConnectState.CONNECTED == connectState;
    }

    /**
     * True when the response carries errCode, without reporting it, unlike handleErrorResponse.
     */
    public final boolean hasErrCode(@NotNull JSONObject response) {
        return response.has("errCode");
    }

    /**
     * Replacing or clearing the listener takes effect on the next syncDocInfo notification.
     */
    public void setWhiteBoardListener(MessageHandler.WhiteBoardListener whiteBoardListener) {
        this.whiteBoardListener = whiteBoardListener;
    }

    /**
     * Passes the raw string payload to onPaintNotificationReceived on callbackExecutor.
     */
    public final void handlePaintNotification(String data) {
        callbackExecutor.runInOperationThread(() -> notifyPaintNotification(data));
    }

    /**
     * Queues the stale check and resume for a server consumerResumed notification.
     */
    public final void handleConsumerResumedRemote(JSONObject data, final long seqNumber) {
        signalingExecutor.runInOperationThread(() -> this.handleConsumerResumed(data, seqNumber));
    }

    /**
     * Queues the stale check and pause for a server consumerPaused notification.
     */
    public final void handleConsumerPausedAsync(JSONObject data, final long seqNumber) {
        signalingExecutor.runInOperationThread(() -> this.handleConsumerPaused(data, seqNumber));
    }

    /**
     * Posts onUserInfoChanged to callbackExecutor with the same UserInfo object, so the listener
     * sees its state at delivery time.
     */
    public final void notifyUserInfoChangedAsync(UserInfo userInfo) {
        callbackExecutor.runInOperationThread(() -> notifyUserInfoChanged(userInfo));
    }

    /**
     * Queues handleConsumerClosed; pass -1 for closes that must not be acknowledged to the server.
     */
    public final void closeConsumerAsync(final String consumerId, final long seqNumber) {
        signalingExecutor.runInOperationThread(() -> this.handleConsumerClosed(consumerId, seqNumber));
    }
}
