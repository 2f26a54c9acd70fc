/*
 * Manages one Socket.IO signaling connection for a room. The constructor builds a signed query,
 * creates a websocket-only socket, registers listeners and connects. Every socket event is passed
 * from the library's thread to an OperationExecutor, which updates connectState and forwards the
 * event to the SignalingListener. Requests go out as "ortc" events only while the state is
 * CONNECTED. requestSync runs the send-and-wait on the executor and blocks the caller for up to
 * 3000 ms. Disconnects, errors and a 180-second timer rebuild the signed query in the socket
 * options; closePeer sends a final request, stops the timer and closes the socket.
 */
package room;

import android.text.TextUtils;

import com.oplus.ortc.Global;
import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.concurrent.OperationExecutor;
import com.oplus.ortc.engine.def.AuthInfo;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStateChangeReason;
import com.oplus.ortc.engine.signaling.util.JsonUtils;

import io.socket.emitter.Emitter;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.HttpUtils;
import net.SocketIoUtils;
import net.SocketIoUtils.SyncAck;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.socket.parser.Packet;

public class SocketIoChannel {
    private static final String NAME = "SocketIo";

    /**
     * Operation thread on which every socket callback, requestSync and sendMethodAsync run.
     * closeSocket shuts it down.
     */
    public final OperationExecutor operationExecutor;

    public SignalingListener listener;

    /**
     * Kept after the socket is created so that updateQuery can replace its query string later.
     */
    public IO.Options socketOptions3;

    // socket 对象
    public Socket mSocket = null;

    /**
     * Set to NEW by createSocket and CONNECTING by initSocket, then to CONNECTED, DISCONNECTED,
     * FAILED or CLOSED as events arrive. sendRequest and syncRequest send nothing unless it is
     * CONNECTED.
     */
    public RoomConnectState connectState;
    public String roomId;
    public int meetType;
    public String mServerUrl;
    public OrtcParams params;
    /**
     * Runs the periodic query refresh on its own thread; closePeer cancels it and sets it to null.
     */
    public Timer timer;
    /**
     * Guards onConnect so that reconnects do not schedule a second refresh task on the same timer.
     */
    public boolean isTimerSchedule;
    /**
     * Handed to each SyncAck when it is created.
     */
    public long seq = 0L;

    /**
     * Order matters here: roomId, meetType and params must be set before createSocket, because
     * buildQuery reads them. initSocket runs only if the socket was created; otherwise mSocket
     * stays null and sends log a warning and return.
     */
    public SocketIoChannel(String roomId, int meetType, OrtcParams params, @NotNull SignalingListener listener) {
        this.connectState = RoomConnectState.NEW;
        this.operationExecutor = new OperationExecutor("SocketIoOperation");
        this.mSocket = null;
        this.isTimerSchedule = false;

        this.roomId = roomId;
        this.meetType = meetType;
        this.params = params;
        this.listener = listener;

        mServerUrl = SocketIoUtils.buildHttpsUrl(params.getServerHostName());

        timer = new Timer();

        if (createSocket()) {
            initSocket();
        }
    }

    /**
     * Refreshes the query, then reports DISCONNECTED with HEARTBEAT_TIMEOUT as the reason,
     * whatever cause the library passed in args.
     */
    private void onDisconnect(Object[] args) {
        Logging.e(NAME, "onDisconnect, error: " + Arrays.toString(args));
        updateQuery();
        connectState = RoomConnectState.DISCONNECTED;
        listener.onConnectStateChanged(connectState, RoomStateChangeReason.HEARTBEAT_TIMEOUT);
    }

    /**
     * Runs on the operation thread. Returns null when the state is not CONNECTED or when no ack
     * arrives within 1500 ms. Otherwise it returns the "response" object read from retObj. This
     * 1500 ms wait fits inside the 3000 ms limit that requestSync sets on the whole operation.
     */
    private JSONObject syncRequest(JSONObject jsonObject) throws Exception {
        if (RoomConnectState.CONNECTED != connectState) {
            Logging.w(NAME, "syncRequest failed, SocketIO is not in CONNECTED state, but in:" + connectState
                    + ", method:" + jsonObject.optString("method"));
            return null;
        }

        JSONObject retObj = new JSONObject();

        // retObj is shared with the ack so that the result can be read here once the wait ends.
        SyncAck syncAck = new SocketIoUtils.SyncAck(retObj, jsonObject.optString("method"), roomId, params, seq, listener);
        sendRequest(jsonObject, syncAck);

        boolean ret = syncAck.waitResponse(1500);
        if (ret) {
            return retObj.optJSONObject("response");
        } else {
            Logging.w(NAME, "syncRequest timeout, Method:" + jsonObject.optString("method"));
        }

        return null;
    }

    /**
     * socket连接错误回调
     *
     * @param args arg/anonymous
     */
    private void handleConnectError(final Object[] args) {
        // Socket.IO calls listeners on its own thread; each handle method like this one only
        // queues the matching on method onto the operation thread.
        operationExecutor
                .runInOperationThread(() -> onConnectError(args));
    }

    /**
     * Marks DISCONNECTED with CONNECT_ERROR after refreshing the query, so any later handshake
     * built from socketOptions3 carries a new timestamp.
     */
    private void onConnectError(final Object[] args) {
        Logging.e(NAME, "onConnectError, error: " + Arrays.toString(args));
        updateQuery();
        connectState = RoomConnectState.DISCONNECTED;
        listener.onConnectStateChanged(connectState, RoomStateChangeReason.CONNECT_ERROR);
    }

    /**
     * 链接超时回调
     *
     * @param args arg/anonymous
     */
    private void handleConnectTimeout(final Object[] args) {
        operationExecutor.runInOperationThread(this::onConnectTimeout);
    }

    private void onConnectTimeout() {
        Logging.e(NAME, "onConnectTimeOut");
        // A FAILED state, set once reconnection gives up, is kept rather than lowered to
        // DISCONNECTED by a late timeout.
        if (RoomConnectState.FAILED == connectState) {
            Logging.e(NAME, "ConnectState FAILED, no need set to DISCONNECTED");
            return;
        }
        updateQuery();
        connectState = RoomConnectState.DISCONNECTED;
        listener.onConnectStateChanged(connectState, RoomStateChangeReason.CONNECT_TIMEOUT);
    }

    /**
     * 重连中回调
     *
     * @param args arg/anonymous
     */
    private void handleReconnecting(final Object[] args) {
        // Only logs; connectState is not changed while reconnecting.
        operationExecutor.runInOperationThread(() -> Logging.i(NAME, "EVENT_RECONNECTING"));
    }

    /**
     * 重连失败回调
     *
     * @param args arg/anonymous
     */
    private void handleReconnectFailed(final Object[] args) {
        operationExecutor.runInOperationThread(this::onReconnectFailed);
    }

    /**
     * onConnectTimeout leaves FAILED in place, while onConnect, onDisconnect and onConnectError
     * still overwrite it.
     */
    private void onReconnectFailed() {
        Logging.e(NAME, "EVENT_RECONNECT_FAILED");
        connectState = RoomConnectState.FAILED;
        listener.onConnectStateChanged(connectState, RoomStateChangeReason.NO_REASON);
    }

    private void onConnect() {
        Logging.i(NAME, "onConnect");
        connectState = RoomConnectState.CONNECTED;
        listener.onConnectStateChanged(connectState, RoomStateChangeReason.NO_REASON);

        // schedule the periodic query refresh only once
        if (!isTimerSchedule) {
            isTimerSchedule = true;
            // First run comes 180000 ms (three minutes) after the first connect, then every three
            // minutes, on the Timer thread rather than the operation thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateQuery();
                }
            }, 180 * 1000, 180 * 1000);
        }
    }

    private void handleConnect(final Object[] args) { // socket连接成功回调
        operationExecutor.runInOperationThread(this::onConnect);
    }

    /**
     * 远端socketio发送的请求
     *
     * @param args 收到的json内容
     */
    private void handleRequest(Object[] args) {
        operationExecutor.runInOperationThread(() -> onRequest(args));
    }

    /**
     * With one argument, the request has no ack and null is passed. With more, the first argument
     * is the JSON request and the last is cast to Ack; for example, args [req, x, ack] gives
     * onRequest(req, ack). The first argument must be a JSONObject.
     */
    private void onRequest(Object[] args) {
        if (0 >= args.length) {
            Logging.w(NAME, "onRequest failed, because args is invalid");
            return;
        }

        JSONObject request = (JSONObject) args[0];
        if (1 == args.length) {
            Logging.d(NAME, "onRequest, args length is 1");
            listener.onRequest(request, null);
        } else {
            // the last argument is the ack
            Ack ack = (Ack) args[args.length - 1];
            listener.onRequest(request, ack);
        }

    }

    private void handleNotification(Object[] args) {
        operationExecutor.runInOperationThread(() -> onNotification(args));
    }

    /**
     * 收到远端的通知
     *
     * @param args 收到的json内容
     */
    private void onNotification(Object[] args) {
        // Only the first argument is used, and it must be a JSONObject.
        if (0 >= args.length) {
            Logging.w(NAME, "mOnNotification failed, because args is invalid");
            return;
        }

        listener.onNotification((JSONObject) args[0]);
    }

    private void handlePacket(Object[] objects) {
        operationExecutor.runInOperationThread(() -> onPacket(objects));
    }

    /**
     * 接收到信令中的报错信息
     *
     * @param args req
     */
    private void onPacket(Object[] args) {
        // Sees every raw packet on the Manager. Only packets whose data text contains "nats:
        // timeout" are reported, as error code 69000 carrying that text. Other packets are only
        // logged, and only in debug mode.
        if (0 >= args.length) {
            Logging.w(NAME, "onPacket failed, because args is invalid");
            return;
        }

        Packet packet = (Packet) args[0];
        if (Global.isRunningDebugMode()) {
            Logging.d(NAME, "onPacket, type: " + packet.type + ", data: " + packet.data);
        }
        // Packets with null data skip the check instead of failing on toString.
        if (null != packet.data && null != packet.data.toString() && packet.data.toString().contains("nats: timeout")) {
            ErrorInfo errInfo = new ErrorInfo("69000", packet.data.toString());
            listener.onError(errInfo);
        }
    }

    /**
     * The SyncAck is built but nothing waits on it here, so the result written into retObj is not
     * read.
     */
    private void sendMethodRequest(String method, JSONObject requestObj) {
        JSONObject retObj = new JSONObject();
        sendRequest(requestObj, new SyncAck(retObj, method, roomId, params, seq, listener));
    }

    /**
     * Returns false only when IO.socket rejects the URL. connectState is reset to NEW in both
     * cases.
     */
    public final boolean createSocket() {
        boolean created = true;
        try {
            socketOptions3 = new IO.Options();
            // Up to 15 reconnection attempts, with a 3000 ms connect timeout.
            socketOptions3.reconnection = true;
            socketOptions3.reconnectionAttempts = 15;
            socketOptions3.timeout = 3000;
            // A positive configured delay is used as given; zero or a negative value falls back to
            // 2000 ms.
            if (params.getSignalingReconnectDelayMs() > 0) {
                socketOptions3.reconnectionDelay = params.getSignalingReconnectDelayMs(); // reconnect delay interval
            } else {
                socketOptions3.reconnectionDelay = 2000; // reconnect delay interval
            }
            // Websocket only, matching the transport=websocket entry that buildQuery adds.
            socketOptions3.transports = new String[]{"websocket"};
            // Each channel carries its own peer's query, so it must not share a cached connection.
            socketOptions3.forceNew = true;
            // Built before IO.socket so that the first handshake already carries the signed
            // parameters.
            socketOptions3.query = this.buildQuery();

            mSocket = IO.socket(mServerUrl, socketOptions3);
        } catch (URISyntaxException ex) {
            Logging.w(NAME, "createSocket encounter exception:" + ex);
            created = false;
        }
        connectState = RoomConnectState.NEW;

        return created;
    }

    /**
     * Each call draws a new random 4-digit nonce and a millisecond timestamp. It signs them with
     * peerId, roomId and token using the auth secret over the path "/connect/socket", and the same
     * values also appear in the query. For example, two calls a millisecond apart produce
     * different timestamp and signs values.
     */
    public final String buildQuery() {
        AuthInfo authInfo = params.getAuthInfo();
        String once = HttpUtils.randomDigits(4);
        String timestamp = Long.toString(System.currentTimeMillis());

        // Only these five keys are signed. roler, deviceType, meetType, isResendSupport, EIO,
        // transport and the optional fields are sent but not signed.
        Map<String, String> signsKeys = new HashMap<>();
        signsKeys.put("once", once);
        signsKeys.put("peerId", params.getSelfUserInfo().mUserId);
        signsKeys.put("roomId", roomId);
        signsKeys.put("timestamp", timestamp);
        signsKeys.put("token", authInfo.getToken());

        String signs = HttpUtils.sign(authInfo.getSecret(), "/connect/socket", signsKeys, "");
        StringBuilder queryStr = new StringBuilder();
        queryStr.append("roomId=").append(this.roomId).append("&");
        queryStr.append("peerId=").append(params.getSelfUserInfo().mUserId).append("&");
        queryStr.append("deviceType=android").append("&");
        queryStr.append("roler=").append(params.getSelfUserInfo().mRole).append("&");
        queryStr.append("token=").append(authInfo.getToken()).append("&");
        queryStr.append("once=").append(once).append("&");
        queryStr.append("timestamp=").append(timestamp).append("&");
        queryStr.append("signs=").append(signs).append("&");
        queryStr.append("meetType=").append(this.meetType).append("&");
        // The isResendSupport field represents if the client supports resending seqNumber
        queryStr.append("isResendSupport=").append("1");
        queryStr.append("&");
        queryStr.append("EIO=").append("3");
        queryStr.append("&");
        queryStr.append("transport=").append("websocket");
        // secret is appended only when a room password hash is present.
        if (!TextUtils.isEmpty(authInfo.getRoomPasswordMd())) {
            queryStr.append("&");
            queryStr.append("secret=").append(authInfo.getRoomPasswordMd());
        }
        // developerId and applicationId are appended only as a pair; if either is empty, neither
        // is sent.
        if (!TextUtils.isEmpty(authInfo.getDeveloperId()) && !TextUtils.isEmpty(authInfo.getApplicationId())) {
            queryStr.append("&");
            queryStr.append("developerId=").append(authInfo.getDeveloperId());
            queryStr.append("&");
            queryStr.append("applicationId=").append(authInfo.getApplicationId());
        }
        Logging.d(NAME, "Socket query update:" + timestamp);

        return queryStr.toString();
    }

    /**
     * 同步发送请求并等待响应
     *
     * @param jsonObject 请求内容
     * @return 响应内容,失败或超时时为null
     */
    public JSONObject requestSync(JSONObject jsonObject) {
        // Blocks the caller until the operation thread finishes syncRequest or 3000 ms pass. It
        // returns null whenever the executor yields no value or syncRequest returns null.
        return operationExecutor
                .runInOperationThreadWithResult(() -> syncRequest(jsonObject), 3000L)
                .orElse(null);
    }

    /**
     * All listeners are registered before connect() so that no early event is missed. With a null
     * socket, nothing is registered and the state is left unchanged.
     */
    public final void initSocket() {
        if (null == mSocket) {
            Logging.w(NAME, "initSocket failed, because mSocket is null");
            return;
        }

        connectState = RoomConnectState.CONNECTING;

        // The packet listener goes on the Manager returned by io(), not on mSocket. closeSocket
        // removes it from the same place.
        mSocket.io().on("packet", packetListener);

        mSocket.on("connect", connectListener);

        mSocket.on("disconnect", disconnectListener);

        mSocket.on("connect_error", connectErrorListener);

        mSocket.on("connect_timeout", connectTimeoutListener);

        mSocket.on("notification", notificationListener);
        mSocket.on("request", requestListener);

        mSocket.on("refuse", refuseListener);
        mSocket.on("reconnect_failed", reconnectFailedListener);
        mSocket.on("reconnecting", reconnectingListener);

        mSocket.connect();
    }

    private void handleDisconnect(Object[] args) {
        operationExecutor.runInOperationThread(() -> onDisconnect(args));
    }

    /**
     * Called from the operation thread after a disconnect, a connect error or a timeout, and from
     * the Timer thread. It only replaces the query string held in socketOptions3.
     */
    public final void updateQuery() {
        if (null == this.params) {
            Logging.e(NAME, "updateQuery failed, because params is null");
            return;
        }

        if (this.params.getAuthInfo() == null) {
            Logging.e(NAME, "updateQuery failed, because authInfo is null");
            return;
        }

        socketOptions3.query = this.buildQuery();
    }

    /**
     * Stops the operation executor first, waiting up to 1500 ms, then marks the state CLOSED,
     * closes the socket and removes all ten listeners that initSocket added. The packet listener
     * is removed from the Manager, where it was registered.
     */
    public final void closeSocket() {
        if (null == mSocket) {
            Logging.w(NAME, "closeSocket failed, because mSocket is null");
            // The executor is shut down even when no socket exists.
            operationExecutor.syncShutDown(1500);
            return;
        }

        Logging.i(NAME, "closeSocket");
        operationExecutor.syncShutDown(1500);
        connectState = RoomConnectState.CLOSED;
        mSocket.close();

        mSocket.io().off("packet", packetListener);
        mSocket.off("notification", notificationListener);
        mSocket.off("request", requestListener);
        mSocket.off("reconnect_failed", reconnectFailedListener);
        mSocket.off("reconnecting", reconnectingListener);
        mSocket.off("connect_error", connectErrorListener);
        mSocket.off("connect_timeout", connectTimeoutListener);

        mSocket.off("connect", connectListener);
        mSocket.off("disconnect", disconnectListener);

        mSocket.off("refuse", refuseListener);
        mSocket.disconnect();
    }

    /**
     * Sends closePeer with stopClass false, the local user as operator and that user's oToken, and
     * waits through requestSync. It then cancels the timer and closes the socket whether or not a
     * reply arrived.
     */
    public void closePeer(JSONObject requestObj) {
        JSONObject dataObject = new JSONObject();
        JSONObject stateObj = SocketIoUtils.buildRequest("closePeer", dataObject, requestObj);
        JsonUtils.jsonPut(stateObj, "stopClass", false);
        JsonUtils.jsonPut(stateObj, "operator", params.getSelfUserInfo().mUserId);
        JsonUtils.jsonPut(stateObj, "oToken", params.getSelfUserInfo().oToken);
        requestSync(stateObj);

        timer.cancel();
        timer = null;

        closeSocket();
    }

    /**
     * Drops the request with a warning when there is no socket or the state is not CONNECTED, so
     * the ack is never invoked. Otherwise it emits the "ortc" event with the request and the ack.
     */
    public void sendRequest(JSONObject requestObj, SyncAck syncAck) {
        if (null == mSocket) {
            Logging.w(NAME, "sendRequest failed, mSocket is null");
            return;
        }

        if (RoomConnectState.CONNECTED != connectState) {
            Logging.w(NAME, "sendRequest failed, SocketIO is not in CONNECTED state, but in state:" + connectState
                    + ", method:" + requestObj.optString("method"));
            return;
        }

        mSocket.emit("ortc", requestObj, syncAck);
    }

    /**
     * 服务端拒绝时的回调
     */
    public final Emitter.Listener refuseListener = new Emitter.Listener() {
        // Reports error code 70001 with the first argument as text, or with null data when the
        // server sends no arguments.
        private void handleRefuse(Object[] objects) {
            Logging.e(NAME, "refuse by server, args:" + Arrays.toString(objects));
            String data = objects.length > 0 ? String.valueOf(objects[0]) : null;
            ErrorInfo errorInfo = new ErrorInfo("70001", data);
            listener.onError(errorInfo);
        }

        @Override
        public void call(final Object... objects) {
            operationExecutor.runInOperationThread(() -> handleRefuse(objects));
        }
    };

    /**
     * Each listener is stored in a field so that closeSocket can pass the same instance to off();
     * a new lambda there would not match the registered one.
     */
    public final Emitter.Listener requestListener = (Object... args) -> handleRequest(args);

    public final Emitter.Listener notificationListener = (Object... args) -> handleNotification(args);

    public final Emitter.Listener packetListener = (Object... args) -> handlePacket(args);

    public final Emitter.Listener connectListener = (Object... args) -> handleConnect(args);

    public final Emitter.Listener disconnectListener = (Object... args) -> handleDisconnect(args);

    public final Emitter.Listener connectErrorListener = (Object... args) -> handleConnectError(args);

    public final Emitter.Listener connectTimeoutListener = (Object... args) -> handleConnectTimeout(args);

    public final Emitter.Listener reconnectingListener = (Object... args) -> handleReconnecting(args);

    public final Emitter.Listener reconnectFailedListener = (Object... args) -> handleReconnectFailed(args);

    /**
     * Affects only acks created after the call, since each SyncAck receives the value current at
     * its creation.
     */
    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * Connection, error, notification and request callbacks from this class arrive on the
     * operation thread.
     */
    public interface SignalingListener {
        void onConnectStateChanged(final RoomConnectState connectState, RoomStateChangeReason changeReason);

        void onError(final ErrorInfo errorInfo);

        void onNotification(final JSONObject notification);

        void onMessage(final JSONObject message);

        void onRequest(final JSONObject message, final Ack ack);
    }

    /**
     * Returns at once; the send runs later on the operation thread and is dropped with a warning
     * if the state is not CONNECTED by then.
     */
    public void sendMethodAsync(JSONObject message, String method) {
        operationExecutor.runInOperationThread(() -> this.sendMethodRequest(method, message));
    }
}
