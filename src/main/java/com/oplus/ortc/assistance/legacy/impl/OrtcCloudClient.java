/*
 * Signaling client that joins a room over a WebSocket and relays WebRTC offers, answers and ICE
 * candidates between the local peer and a room server, plus two blocking HTTP calls for a version
 * check and billing. Most public methods post their work to a private HandlerThread, and the
 * OkHttp listener callbacks post back to that same thread, so most state changes and socket sends
 * happen there; only the close flag is shared across threads, under its own lock. The state moves
 * from NEW to CONNECTED when the socket opens, which sends the join command, and then to REGISTED
 * when the join ack succeeds; peer messages passed to send() before that are queued and flushed at
 * registration. Inbound frames go through onWebSocketMessage, which dispatches server acks by
 * their type field and relayed peer messages by their cmd field to the SignalingEvents callbacks.
 * Calls that write to the socket need connectToRoom first, and disconnectFromRoom ends the handler
 * thread for good.
 */
package com.oplus.ortc.assistance.legacy.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import com.heytap.httpdns.env.ApiEnv;
import com.heytap.okhttp.extension.HeyCenterHelper;
import com.heytap.okhttp.extension.HeyConfig;
import com.oplus.ortc.IceCandidate;
import com.oplus.ortc.Logging;
import com.oplus.ortc.PeerConnection;
import com.oplus.ortc.SessionDescription;
import com.oplus.ortc.assistance.legacy.AssistanceLegacy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RtcClient for one room session; because disconnectFromRoom quits the looper that
 * every posted call runs on, an instance is not reusable after disconnecting.
 */
public class OrtcCloudClient implements RtcClient
{
    private static final String TAG = "OrtcCloudClient";
    /**
     * Upper bound in milliseconds for each timed wait on mCloseEventLock while disconnecting.
     */
    private static final int CLOSE_TIMEOUT = 1000;
    /**
     * Outbound frames are objects whose cmd field names the action and whose msg field carries a
     * nested JSON document encoded as a string; inbound frames use the same cmd field for relayed
     * peer traffic, ping, kick and bye.
     */
    private static final String CMD = "cmd";
    private static final String CMD_JOIN = "join";
    private static final String CMD_BYE = "bye";
    private static final String CMD_SEND = "send";
    private static final String CMD_PING = "ping";
    private static final String CMD_PONG = "pong";
    private static final String CMD_ICESERVERS = "iceservers";
    private static final String CMD_KICK = "kick";
    /**
     * Server acknowledgements are told apart by their type field rather than cmd, and for join and
     * iceservers acks the result field must equal SUCCESS to be accepted.
     */
    private static final String ACK_TYPE = "type";
    private static final String ACK_TYPE_JOIN = "join";
    private static final String ACK_TYPE_ICES = "iceservers";
    private static final String ACK_RESULT = "result";
    private static final String ACK_RESULT_SUCCESS = "SUCCESS";
    private static final String ACK_RESULT_FAIL = "FAILED";
    /**
     * Seconds the server says a kicked client stays out; read from the join ack into mKickOutTime.
     */
    private static final String ACK_KICKOUT_TIME = "kickouttime";
    private static final String ACK_MAX_BITRATE_KBPS = "maxBitrateKbps";
    private static final String ACK_MIN_BITRATE_KBPS = "minBitrateKbps";
    /**
     * The value under this key is a JSON string, not an object, so it is parsed a second time
     * before the bitrate limits are read.
     */
    private static final String ACK_JSON_CLOUD_CONFIG = "oplus_cloud_config";
    private static final String ACK_ICES = "iceServers";
    /**
     * The join ack's params value is also string-encoded JSON, holding is_initiator, room_id,
     * client_id and, for a non-initiator, a messages array of string-encoded peer messages.
     */
    private static final String ACK_PARAMS = "params";
    private static final String ACK_PARAMS_INITIATOR = "is_initiator";
    private static final String ACK_PARAMS_MSGS = "messages";
    private static final String ACK_PARAMS_ROOMID = "room_id";
    private static final String ACK_PARAMS_CLIENTID = "client_id";
    private static final String SERVER_NOTIFY_TYPE = "servernotify";
    private static final String NOTIFY_CONTENT_TAG = "notify";
    private static final String NOTIFY_REMOTE_LOST = "remotelost";
    private static final String MSG = "msg";
    /**
     * Type values of peer messages carried inside msg; the receiving side matches the same strings
     * in parseOtherCandidatesMsg and in the join ack's stored messages.
     */
    private static final String MSG_TYPE = "type";
    private static final String MSG_OFFER = "offer";
    private static final String MSG_ANSWER = "answer";
    private static final String MSG_SDP = "sdp";
    private static final String MSG_ERR = "error";
    private static final String CANDIDATES = "candidates";
    private static final String MSG_CANDIDATE = "candidate";
    private static final String MSG_REMOVE_CANDIDATE = "remove-candidate";
    private static final String MSG_MEDIA_CHANGED = "media-changed";
    private static final String MSG_NOTIFY_PEER_READY = "notify-peer-ready";
    private static final String MSG_REQUEST_CHANGE_ROLE = "request-change-role";
    private static final String MSG_RESPONSE_CHANGE_ROLE = "response-change-role";
    private static final String MSG_REQUESTED_ROLE = "requested-role";
    private static final String MSG_DATA_TRANSFER_TYPE = "data-transfer-type";
    private static final String MSG_DATA = "data";
    private static final String MSG_ORTC_SDK_VERSION = "ortc_sdk_version";
    private static final String MSG_BYE = "bye";
    private static final String MSG_ALLOW_CHANGE_ROLE = "allow-change-role";
    /**
     * Paths appended to apiUrl() for the two plain HTTP requests.
     */
    private static final String CHECK_VERSION_POST_BASE_URL = "/check_version";
    private static final String BILL_POST_BASE_URL = "/bill";
    private static final int HTTP_RESPONSE_CODE_OK = 200;
    private static final int HTTP_RESPONSE_CODE_ERR = 403;
    private static final int CLOSE_CODE_NORMAL = 1000;
    private static final int MILLISECONDS = 1000;
    /**
     * Fallback kick-out time in seconds, used by getReconnectDelayMs until a join ack supplies
     * one.
     */
    private static final int DEFAULT_KICKOUT_TIME_SECOND = 4;
    /**
     * Added to the kick-out seconds before the product with MILLISECONDS, so it contributes 500 to
     * the reconnect delay.
     */
    private static final float KICKOUT_EXTRA_TIME_MS = 0.5f;
    /**
     * errcode in a failed join ack that means the remote peer has already hung up; any other code
     * is reported as a generic join error.
     */
    private static final int JOIN_ERR_REMOTE_HANG_UP = 1;
    /**
     * Timeouts for the shared OkHttpClient, which also serves the WebSocket.
     */
    private static final int HTTP_READ_TIMEOUT_SECOND = 5;
    private static final int HTTP_WRITE_TIMEOUT_SECOND = 5;
    private static final int HTTP_CONNECT_TIMEOUT_SECOND = 10;
    /**
     * Keys of the device description that gatherDeviceInfo builds and joinRoom nests inside the
     * join message.
     */
    private static final String MSG_JOIN_DEVICE_INFO = "device_info";
    private static final String MSG_SDK_VERSION = "sdk_version";
    private static final String MSG_ANDROID_SDK_VERSION = "android_sdk_version";
    private static final String MSG_ANDROID_OS_VERSION = "android_os_version";
    private static final String MSG_MODEL = "model";

    /**
     * Guards mCloseEvent, which onClosed sets on an OkHttp thread while disconnectFromRoomInternal
     * waits on the handler thread.
     */
    private final Object mCloseEventLock = new Object();
    private final Handler mHandler;
    /**
     * Peer messages passed to send() before registration; drained in order by
     * signalingParametersReady, by the re-enter branch of the join ack and by sendOfferSdp.
     */
    private final List<String> mWsSendQueue = new ArrayList<>();

    /**
     * NEW on construction, on each connect and on recoverable socket failures; CONNECTED once the
     * socket opens; REGISTED after a successful join ack; CLOSED on disconnect or socket close;
     * ERROR on a failed join, a server rejection or reportError. send() queues in NEW and
     * CONNECTED, transmits in REGISTED and drops in CLOSED and ERROR.
     */
    public enum ConnectionState
    {
        NEW, CONNECTED,
        REGISTED, CLOSED, ERROR
    }

    /**
     * Created by connectToRoomInternal and null until then, so the senders that skip the null
     * check need a connect to have run first.
     */
    private WebSocket mWebSocket;
    private Context mContext;
    private RtcClient.SignalingEvents mEvents;
    /**
     * Set by connectToRoom on the caller's thread; read by the join ack handler, by
     * parseIceServer's forceP2P filter and by getBillPostUrl.
     */
    private RtcClient.RoomConnectionParameters mConnectionParameters;
    private ConnectionState mConnectionState;
    /**
     * Maps ICE server host names to IP addresses inside parseIceServer.
     */
    private IcesIpResolver mIpResolver;
    private OkHttpClient mOkHttpClient;

    private boolean mInitiator = false;
    private boolean mCloseEvent = false;
    private String mWsServerUrl = null;
    /**
     * Replaced wholesale by a successful join or iceservers ack; it starts empty, so a join ack
     * without iceServers hands out an empty list.
     */
    private List<PeerConnection.IceServer> mIceServers = new ArrayList<PeerConnection.IceServer>();
    /**
     * Seconds; overwritten from the join ack and turned into milliseconds by getReconnectDelayMs.
     */
    private int mKickOutTime = DEFAULT_KICKOUT_TIME_SECOND;
    @Nullable
    private String mRoomId = null;
    @Nullable
    private String mUserId = null;

    /**
     * Starts the worker HandlerThread at once and builds the single OkHttpClient; the thread lives
     * until disconnectFromRoom quits its looper.
     */
    public OrtcCloudClient(Context context, RtcClient.SignalingEvents events)
    {
        mContext = context;
        mEvents = events;
        mConnectionState = ConnectionState.NEW;
        final HandlerThread handlerThread = new HandlerThread(TAG);
        // The thread is started before the Handler is built because a HandlerThread only has a
        // looper to hand out once it is running.
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());

        HeyConfig.Builder builder = new HeyConfig.Builder();
        // The helper config is built for the DEV environment and applied to the OkHttp builder
        // first; the timeouts below are then set on that same builder.
        builder.setEnv(ApiEnv.DEV);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        HeyCenterHelper.INSTANCE.build(okHttpBuilder, builder.build(mContext));
        // One client serves the WebSocket and both HTTP calls. The HTTP calls block the handler
        // thread, so they can hold up queued socket work for up to these read, write and connect
        // limits.
        mOkHttpClient = okHttpBuilder
                .readTimeout(HTTP_READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                .writeTimeout(HTTP_WRITE_TIMEOUT_SECOND, TimeUnit.SECONDS)
                .connectTimeout(HTTP_CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)
                .build();
        mIpResolver = new IcesIpResolver(mContext);
    }

    /**
     * Throws IllegalStateException unless the current thread is the handler's looper thread;
     * joinRoom, leaveRoom and send rely on it because they touch the socket and the send queue.
     */
    private void checkIfCalledOnValidThread()
    {
        if (Thread.currentThread() != mHandler.getLooper().getThread())
        {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    /**
     * Runs on the handler thread. It refuses while CONNECTED or REGISTED and reports JoinRoomErr,
     * which also moves the state to ERROR. From NEW, CLOSED or ERROR it resets to NEW and opens a
     * fresh socket, and onOpen later sends the join.
     */
    private void connectToRoomInternal()
    {
        if (ConnectionState.CONNECTED == mConnectionState ||
                ConnectionState.REGISTED == mConnectionState)
        {
            Logging.e(TAG, "connectToRoomInternal in state:" + stateToString(mConnectionState));
            this.reportError("JoinRoomErr");
            return;
        }

        // Reset before the asynchronous open so that a leftover ERROR or CLOSED does not make
        // send() drop messages meant for this attempt.
        mConnectionState = ConnectionState.NEW;
        // mUserId must be assigned here, before getConnectionUrl, because that builder reads the
        // field and not the parameter.
        mRoomId = mConnectionParameters.mRoomId;
        mUserId = mConnectionParameters.mUserId;
        Logging.d(TAG, "connect to room, roomid: " + mRoomId
                + ", version:" + 20206 + ", versionName:" + "2.2.6");
        mWsServerUrl = getConnectionUrl(mConnectionParameters);
        Logging.v(TAG, "Connecting WebSocket to: " + mWsServerUrl);
        Request request = new Request.Builder()
                .url(mWsServerUrl)
                .build();
        Listener listener = new Listener();
        // newWebSocket returns at once; the Listener callbacks arrive later on OkHttp threads and
        // post their work back to mHandler.
        mWebSocket = mOkHttpClient.newWebSocket(request, listener);
    }

    /**
     * Sends bye only when REGISTED (leaveRoom checks this), marks the state CLOSED, closes the
     * socket with code 1000 and then blocks the handler thread until onClosed signals or the timed
     * wait returns.
     */
    private void disconnectFromRoomInternal()
    {
        Logging.d(TAG, "Disconnect. Room state: " + mConnectionState);
        if (ConnectionState.CONNECTED == mConnectionState ||
                ConnectionState.REGISTED == mConnectionState)
        {
            Logging.d(TAG, "Closing room.");
            leaveRoom();
        }
        // Set before the close so that the runnable posted by onClosed finds CLOSED and skips its
        // own transition.
        mConnectionState = ConnectionState.CLOSED;
        Logging.d(TAG, "disconnectFromRoomInternal changing Connection State -> CLOSED");
        if (mWebSocket != null)
        {
            mWebSocket.close(CLOSE_CODE_NORMAL, "disconnect room");
            // Wait for onClosed() to signal, retrying only when interrupted.
            synchronized (mCloseEventLock)
            {
                while (!mCloseEvent)
                {
                    try
                    {
                        // The break right after wait means a timeout also ends the loop, so the
                        // handler thread is held about CLOSE_TIMEOUT ms at most unless it is
                        // interrupted.
                        mCloseEventLock.wait(CLOSE_TIMEOUT);
                        break;
                    }
                    catch (InterruptedException ex)
                    {
                        Logging.e(TAG, "Wait error: " + ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Returns a JSON string with the SDK version code, Android API level, release string and
     * device model; joinRoom stores it as a string value, so on the wire it is encoded twice.
     */
    private String gatherDeviceInfo()
    {
        JSONObject json = new JSONObject();
        jsonPut(json, MSG_SDK_VERSION, 20206);
        jsonPut(json, MSG_ANDROID_SDK_VERSION, Build.VERSION.SDK_INT);
        jsonPut(json, MSG_ANDROID_OS_VERSION, Build.VERSION.RELEASE);
        jsonPut(json, MSG_MODEL, Build.MODEL);
        return json.toString();
    }

    /**
     * Returns null before connectToRoom has stored parameters, which makes sendBill skip the POST.
     * Otherwise the query carries roomid, sdkid, userid, token and sdk_version in that order, with
     * each value appended as it stands.
     */
    private String getBillPostUrl()
    {
        if (null == mConnectionParameters)
        {
            return null;
        }
        StringBuilder str = new StringBuilder(apiUrl() + BILL_POST_BASE_URL);
        str.append("?roomid=").append(mConnectionParameters.mRoomId).append("&");
        str.append("sdkid=").append(mConnectionParameters.mAppId).append("&");
        str.append("userid=").append(mUserId).append("&");
        str.append("token=").append(mConnectionParameters.mToken).append("&");
        str.append("sdk_version=").append(20206);
        return str.toString();
    }

    /**
     * Sends the join command on the handler thread. It only proceeds in CONNECTED, which onOpen
     * sets just before calling it, and the server's reply is the join ack handled in
     * onWebSocketMessage.
     */
    private void joinRoom()
    {
        checkIfCalledOnValidThread();
        if (mConnectionState != ConnectionState.CONNECTED)
        {
            Logging.w(TAG, "WebSocket register() in state " + stateToString(mConnectionState));
            return;
        }
        Logging.d(TAG, "joinRoom() Registering WebSocket for room");
        JSONObject json = new JSONObject();
        try
        {
            json.put(CMD, CMD_JOIN);
            JSONObject msg = new JSONObject();
            msg.put("version_code", 20206);
            msg.put(MSG_JOIN_DEVICE_INFO, gatherDeviceInfo());
            // The inner object goes in as a string, so the frame holds cmd=join and a msg string
            // of escaped JSON whose device_info is yet another escaped JSON string.
            json.put(MSG, msg.toString());
            String joinMsg = json.toString();
            Logging.v(TAG, "C->WSS: " + joinMsg);
            mWebSocket.send(joinMsg);
        }
        catch (JSONException e)
        {
            Logging.e(TAG, "WebSocket register JSON error: " + e.getMessage());
            reportError("JoinRoomErr");
        }
    }

    /**
     * Wraps JSONObject.put and turns its checked JSONException into an unchecked RuntimeException,
     * so message builders need no try blocks; Android's org.json throws it for a null key or a NaN
     * or infinite number.
     */
    private static void jsonPut(JSONObject json, String key, Object value)
    {
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the bye command, but only in REGISTED; in any other state it logs and sends nothing,
     * and the result of the socket send is not checked.
     */
    private void leaveRoom()
    {
        checkIfCalledOnValidThread();
        if (mConnectionState != ConnectionState.REGISTED)
        {
            Logging.w(TAG, "Cannot say bye to roomServer in state " + stateToString(mConnectionState));
            return;
        }
        Logging.d(TAG, "leaveRoom()");
        JSONObject json = new JSONObject();
        try
        {
            json.put(CMD, CMD_BYE);
            // The bye payload is a fixed string literal that already has the string-in-string
            // layout other frames get from toString().
            json.put(MSG, "{\"type\": \"bye\"}");
            String byeMsg = json.toString();
            Logging.v(TAG, "C->WSS: " + byeMsg);
            mWebSocket.send(byeMsg);
        }
        catch (JSONException ex)
        {
            Logging.e(TAG, "WebSocket bye JSON error: " + ex.getMessage());
        }
    }

    /**
     * Runs on the handler thread for each text frame and ignores frames unless CONNECTED or
     * REGISTED. It first switches on the ack type field, then checks the cmd field on its own, so
     * the join failure, re-enter and failed iceservers branches return early and skip the cmd
     * checks. Any JSONException, including a missing required key, becomes a ParseMsgErr report.
     */
    private void onWebSocketMessage(final String msg)
    {
        // The do-while(false) lets the state check break out to the single exit without nesting
        // the parse block.
        do
        {
            if (mConnectionState != ConnectionState.REGISTED &&
                    mConnectionState != ConnectionState.CONNECTED)
            {
                Logging.e(TAG, "Got WebSocket message in non registered state.");
                break;
            }
            try
            {
                JSONObject json = new JSONObject(msg);
                String type = json.optString(ACK_TYPE);
                String result = json.optString(ACK_RESULT);
                switch (type)
                {
                    case ACK_TYPE_JOIN:
                        if (!result.equals(ACK_RESULT_SUCCESS))
                        {
                            // errcode is read with optInt, so a missing code counts as 0 and leads
                            // to the generic JoinRoomErr branch.
                            if (json.optInt("errcode") == JOIN_ERR_REMOTE_HANG_UP)
                            {
                                Logging.e(TAG, "Encounter error while join room because remote has hung up.");
                                mEvents.onChannelError("RemoteHangUp");
                            }
                            else
                            {
                                Logging.e(TAG, "ack_join get error, goto close ");
                                mEvents.onChannelError("JoinRoomErr");
                            }
                            // The state is set to ERROR directly rather than through reportError,
                            // so the event above fires at once and a later reportError will not
                            // deliver a second channel error.
                            mConnectionState = ConnectionState.ERROR;
                            return;
                        }
                        // Set before the queue flush below so that send() transmits each saved
                        // message instead of adding it back to the list being iterated.
                        mConnectionState = ConnectionState.REGISTED;
                        Logging.d(TAG, "ack_join get success, state -> REGISTED ");
                        // On re-entry the ack's ICE servers, kick-out time and params are not
                        // read: queued messages are flushed, fresh ICE servers are requested
                        // (their ack arrives later as an iceservers frame) and the app is told
                        // that re-entry worked.
                        if (mConnectionParameters.mReEnterRoom)
                        {
                            Logging.d(TAG, "reEnterRoom mWsSendQueue size=" + mWsSendQueue.size());
                            for (String saveMsg : mWsSendQueue)
                            {
                                this.send(saveMsg);
                            }
                            mWsSendQueue.clear();
                            requestIceServersInternal();
                            mEvents.onReEnterSuccess();
                            return;
                        }
                        if (json.has(ACK_ICES))
                        {
                            mIceServers = parseIceServer(json.getJSONObject(ACK_ICES));
                        }
                        if (json.has(ACK_KICKOUT_TIME))
                        {
                            mKickOutTime = json.getInt(ACK_KICKOUT_TIME);
                        }
                        // params is a string holding JSON; is_initiator, room_id and client_id are
                        // all required, and a missing one throws into the ParseMsgErr path.
                        String params = json.getString(ACK_PARAMS);
                        JSONObject jsonParams = new JSONObject(params);
                        boolean initiator = jsonParams.getBoolean(ACK_PARAMS_INITIATOR);
                        String roomId = jsonParams.getString(ACK_PARAMS_ROOMID);
                        String clientId = jsonParams.getString(ACK_PARAMS_CLIENTID);
                        mInitiator = initiator;
                        RtcClient.CloudConfig cloudConfig = new RtcClient.CloudConfig();
                        // Without the config key both limits stay as a fresh CloudConfig leaves
                        // them; with it, a missing limit reads as 0 through optInt.
                        if (json.has(ACK_JSON_CLOUD_CONFIG))
                        {
                            JSONObject jsonConfig = new JSONObject(json.optString(ACK_JSON_CLOUD_CONFIG));
                            cloudConfig.mMaxBitrateKbps = jsonConfig.optInt(ACK_MAX_BITRATE_KBPS);
                            cloudConfig.mMinBitrateKbps = jsonConfig.optInt(ACK_MIN_BITRATE_KBPS);
                        }
                        // The initiator has no offer to answer, so it gets parameters with a null
                        // SDP and makes the offer itself.
                        if (initiator)
                        {
                            this.signalingParametersReady(new RtcClient.SignalingParameters(mIceServers, true, mUserId, null, null, null, null, cloudConfig));
                        }
                        else
                        {
                            SessionDescription sdp = null;
                            // The non-initiator replays messages the server stored for the room,
                            // each entry a JSON string. Candidates are forwarded as they are met,
                            // so any listed before the offer reach onRemoteIceCandidate before
                            // onConnectedToRoom; entries with no type or another type are skipped,
                            // and each offer entry triggers signalingParametersReady.
                            JSONArray messages = jsonParams.getJSONArray(ACK_PARAMS_MSGS);
                            boolean haveSdp = false;
                            for (int i = 0; i < messages.length(); i++)
                            {
                                String message = messages.getString(i);
                                Logging.v(TAG, "joinMsg" + i + ":" + message);
                                JSONObject json2 = new JSONObject(message);
                                String type2 = json2.has("type") ? json2.getString("type") : "";
                                switch (type2)
                                {
                                    case MSG_OFFER:
                                        String sdpTmp = json2.getString(MSG_SDP);
                                        sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(OrtcCloudClient.MSG_OFFER), sdpTmp);
                                        this.signalingParametersReady(new RtcClient.SignalingParameters(
                                                mIceServers, initiator, mUserId, null, null, sdp, null, cloudConfig));
                                        haveSdp = true;
                                        break;
                                    case MSG_CANDIDATE:
                                        mEvents.onRemoteIceCandidate(toJavaCandidate(json2));
                                        break;
                                }
                            }
                            // With no stored offer the peer still gets connected parameters; an
                            // offer can then arrive later as a relayed send frame.
                            if (!haveSdp)
                            {
                                this.signalingParametersReady(
                                        new RtcClient.SignalingParameters(mIceServers, initiator, mUserId, null, null, null, null, cloudConfig));
                            }
                        }
                        break;
                    // A server notify whose notify field is remotelost is surfaced as
                    // WsRemoteLost; any other notify content is ignored.
                    case OrtcCloudClient.SERVER_NOTIFY_TYPE:
                        if (OrtcCloudClient.NOTIFY_REMOTE_LOST.equals(json.optString(OrtcCloudClient.NOTIFY_CONTENT_TAG)))
                        {
                            mEvents.onChannelError("WsRemoteLost");
                        }
                        break;
                    // A failed iceservers ack is dropped without any event, and a successful one
                    // without iceServers changes nothing.
                    case ACK_TYPE_ICES:
                        if (!result.equals(ACK_RESULT_SUCCESS))
                        {
                            return;
                        }
                        if (json.has(ACK_ICES))
                        {
                            mIceServers = parseIceServer(json.getJSONObject(ACK_ICES));
                            mEvents.onNewIceServers(mIceServers);
                            break;
                        }
                }
                // optString yields an empty string when cmd is absent, so plain ack frames pass
                // all four checks below without a match.
                String cmd = json.optString(CMD);
                if (cmd.length() > 0 && cmd.equals(CMD_SEND))
                {
                    String msgStr = json.getString(MSG);
                    // The relayed peer message is itself a JSON string, decoded and dispatched in
                    // parseOtherCandidatesMsg.
                    this.parseOtherCandidatesMsg(msgStr);
                }
                // Each ping is answered with a bare pong command written straight to the socket,
                // outside send()'s state checks.
                if (cmd.equals(CMD_PING))
                {
                    JSONObject json2 = new JSONObject();
                    try
                    {
                        json2.put(CMD, CMD_PONG);
                        String response = json2.toString();
                        Logging.v(TAG, "C->WSS: " + response);
                        mWebSocket.send(response);
                    }
                    catch (JSONException e)
                    {
                        Logging.e(TAG, "WebSocket pong JSON error: " + e.getMessage());
                    }
                }
                // A kick is only logged here; the state is not changed.
                if (cmd.equals(CMD_KICK))
                {
                    Logging.e(TAG, "kick out by server");
                }
                // A bye command from the server closes the channel for the app.
                if (cmd.equals(MSG_BYE))
                {
                    mEvents.onChannelClose();
                }
            }
            catch (JSONException e)
            {
                Logging.e(TAG, "WebSocket message JSON parsing error: " + e.toString());
                this.reportError("ParseMsgErr");
            }
        }
        while (false);
    }

    /**
     * Builds the list from one object with a urls array and an optional shared username and
     * credential, which default to empty strings. Each URL is split on colons into scheme, host
     * and optional port, and with forceP2P set any entry whose scheme is exactly turn is skipped.
     * For example, if the resolver maps relay.host to some IP, turn:relay.host:3478 becomes
     * turn:<that IP>:3478.
     */
    private List<PeerConnection.IceServer> parseIceServer(JSONObject msg)
            throws JSONException
    {
        String username = "";
        String password = "";
        List<PeerConnection.IceServer> ices = new ArrayList<PeerConnection.IceServer>();
        JSONArray url = msg.getJSONArray("urls");
        if (msg.has("username"))
        {
            username = msg.getString("username");
        }
        if (msg.has("credential"))
        {
            password = msg.getString("credential");
        }
        for (int i = 0; i < url.length(); i++)
        {
            String ice = url.getString(i);
            // When the URL is rebuilt, only the scheme, host and third part are kept; an IP host
            // keeps the URL exactly as received.
            String[] turlInfo = ice.split(":");
            String turnProtocol = turlInfo[0];
            String turnUrl = turlInfo[1];
            // Reading mForceP2P here means parseIceServer needs connectToRoom to have stored
            // parameters first.
            if (mConnectionParameters.mForceP2P && "turn".equals(turnProtocol))
            {
                continue;
            }
            // A host name is swapped for the resolver's best IP, keeping the scheme and the port.
            // A host that does not resolve drops the entry. A URL without a port part keeps none.
            boolean isIpDomain = IcesIpResolver.IP_PATTERN.matcher(turnUrl).matches();
            if (!isIpDomain)
            {
                Logging.v(TAG, "use icesIpResolver because turlUrl:[" + turnUrl + "] looks like a domain name");
                String bestIp = mIpResolver.lookupBestIp(turnUrl);
                if (null != bestIp)
                {
                    ice = turnProtocol + ":" + bestIp + (turlInfo.length > 2 ? ":" + turlInfo[2] : "");
                }
                else
                {
                    continue;
                }
            }
            Logging.v(TAG, "goto add ice server:" + ice + ", username:" + username);
            ices.add(PeerConnection.IceServer.builder(ice).setUsername(username).setPassword(password).createIceServer());
        }
        return ices;
    }

    /**
     * Flattens an array of server objects into one IceServer per URL, each with its object's
     * username and credential; unlike parseIceServer it neither resolves host names nor applies
     * the forceP2P filter.
     */
    private List<PeerConnection.IceServer> parseIceServers(JSONArray ice_info)
            throws JSONException
    {
        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        for (int i = 0; i < ice_info.length(); i++)
        {
            JSONObject server = ice_info.getJSONObject(i);
            JSONArray urls = server.getJSONArray("urls");
            String username = server.has("username") ? server.getString("username") : "";
            String credential = server.has("credential") ? server.getString("credential") : "";
            for (int j = 0; j < urls.length(); j++)
            {
                String url = urls.getString(j);
                iceServers.add(PeerConnection.IceServer.builder(url).setUsername(username).setPassword(credential).createIceServer());
            }
        }
        return iceServers;
    }

    /**
     * Dispatches one relayed peer message by its type field to the matching SignalingEvents
     * callback. candidate and remove-candidate use the label, id and candidate keys that
     * sendLocalIceCandidate and toJsonCandidate write; answer and offer both go to
     * onRemoteDescription. A missing required key throws to onWebSocketMessage, which reports
     * ParseMsgErr, and unknown types are only logged.
     */
    private void parseOtherCandidatesMsg(String msgStr)
            throws JSONException
    {
        JSONObject json = new JSONObject(msgStr);
        String type = json.optString("type");
        if (type.equals(MSG_CANDIDATE))
        {
            IceCandidate candidate = toJavaCandidate(json);
            mEvents.onRemoteIceCandidate(candidate);
        }
        else if (type.equals(MSG_REMOVE_CANDIDATE))
        {
            JSONArray candidateArray = json.getJSONArray(CANDIDATES);
            IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
            for (int i = 0; i < candidateArray.length(); ++i)
            {
                candidates[i] = toJavaCandidate(candidateArray.getJSONObject(i));
            }
            mEvents.onRemoteIceCandidatesRemoved(candidates);
        }
        else if (type.equals(MSG_ANSWER))
        {
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm(type), json.getString(MSG_SDP));
            mEvents.onRemoteDescription(sdp);
        }
        else if (type.equals(MSG_OFFER))
        {
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm(type), json.getString(MSG_SDP));
            mEvents.onRemoteDescription(sdp);
        }
        else if (type.equals(MSG_MEDIA_CHANGED))
        {
            mEvents.onRemoteMediaChanged();
        }
        else if (type.equals(MSG_NOTIFY_PEER_READY))
        {
            mEvents.onPeerReady();
        }
        else if (type.equals(MSG_REQUEST_CHANGE_ROLE))
        {
            // optBoolean falls back to false when the key is missing or not a boolean.
            boolean requestedRole = json.optBoolean(MSG_REQUESTED_ROLE, false);
            mEvents.onRequestChangeRole(requestedRole);
        }
        else if (type.equals(MSG_RESPONSE_CHANGE_ROLE))
        {
            boolean allowChangeRole = json.optBoolean(MSG_ALLOW_CHANGE_ROLE, false);
            mEvents.onResponseChangeRole(allowChangeRole);
        }
        else if (type.equals(MSG_DATA_TRANSFER_TYPE))
        {
            String data = json.getString(MSG_DATA);
            mEvents.onDataTransferType(data);
        }
        else if (type.equals(MSG_ORTC_SDK_VERSION))
        {
            // data holds the JSON string sent by the peer's notifyRoomConnected, which must
            // contain an ortc_sdk_version number; for example data "{\"ortc_sdk_version\":1.5}"
            // yields 1.5.
            String data = json.getString(MSG_DATA);
            JSONObject jsonVersion = new JSONObject(data);
            double version = jsonVersion.getDouble(MSG_ORTC_SDK_VERSION);
            mEvents.onRemoteConnected(version);
        }
        else
        {
            Logging.w(TAG, "Unexpected WebSocket message, ignore it: " + msgStr);
        }
    }

    /**
     * Logs at once but posts the state change and callback to the handler, so even on the handler
     * thread the event fires after the current task. The callback fires only when the state is not
     * already ERROR, so repeated errors deliver one event.
     */
    private void reportError(final String errorMessage)
    {
        Logging.e(TAG, errorMessage);
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if (mConnectionState != ConnectionState.ERROR)
                {
                    mConnectionState = ConnectionState.ERROR;
                    Logging.d(TAG, "reportError() run, changing Connection state -> ERROR");
                    mEvents.onChannelError(errorMessage);
                }
            }
        });
    }

    /**
     * Asks the server for fresh ICE servers with an empty msg; the reply is the iceservers ack,
     * which replaces mIceServers and calls onNewIceServers. It writes straight to the socket,
     * bypassing the registration queue.
     */
    private void requestIceServersInternal()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(CMD, CMD_ICESERVERS);
            json.put(MSG, "");
            mWebSocket.send(json.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the handler thread. It queues the message while NEW or CONNECTED, drops it with
     * a log in ERROR or CLOSED, and in REGISTED wraps it as cmd=send with the message as the msg
     * string.
     */
    private void send(final String message)
    {
        checkIfCalledOnValidThread();
        switch (mConnectionState)
        {
            case ERROR:
            case CLOSED:
                Logging.e(TAG, "WebSocket send() in error or closed state : " + message);
                return;
            // Only REGISTED falls through to the actual socket write below.
            case REGISTED:
                break;
            case NEW:
            case CONNECTED:
                Logging.v(TAG, "WS ACC: " + message);
                mWsSendQueue.add(message);
                return;
        }
        JSONObject json = new JSONObject();
        try
        {
            json.put(CMD, CMD_SEND);
            json.put(MSG, message);
            String sendMsg = json.toString();
            Logging.v(TAG, "C->WSS: " + sendMsg);
            mWebSocket.send(sendMsg);
        }
        catch (JSONException e)
        {
            Logging.e(TAG, "WebSocket send JSON error: " + e.getMessage());
            this.reportError("SendMsgErr");
        }
    }

    /**
     * Shared end point of a successful join. It requires CONNECTED or REGISTED, marks REGISTED and
     * hands the parameters to onConnectedToRoom before flushing the queue, so the app has its
     * parameters before the queued messages reach the server.
     */
    private void signalingParametersReady(final RtcClient.SignalingParameters params)
    {
        Logging.d(TAG, "Room connection completed.");
        if (mConnectionState != ConnectionState.REGISTED &&
                mConnectionState != ConnectionState.CONNECTED)
        {
            Logging.e(TAG, "mConnectionState=" + mConnectionState + " invalid state in signalingParametersReady");
            return;
        }
        // Set before the flush so that send() transmits rather than re-queuing into the list being
        // iterated.
        mConnectionState = ConnectionState.REGISTED;
        mEvents.onConnectedToRoom(params);
        for (String msg : mWsSendQueue)
        {
            this.send(msg);
        }
        mWsSendQueue.clear();
    }

    /**
     * Uses the same key names that toJavaCandidate reads: label is sdpMLineIndex, id is sdpMid and
     * candidate is the SDP line.
     */
    private JSONObject toJsonCandidate(IceCandidate candidate)
    {
        JSONObject json = new JSONObject();
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        return json;
    }

    /**
     * Stores the parameters on the caller's thread and opens the socket on the handler thread; the
     * outcome arrives through onOpen and the join ack, or through onFailure.
     */
    @Override
    public void connectToRoom(RtcClient.RoomConnectionParameters connectionParameters)
    {
        this.mConnectionParameters = connectionParameters;
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                connectToRoomInternal();
            }
        });
    }

    /**
     * Closes the session on the handler thread and then quits its looper; runnables posted
     * afterwards by any method of this instance are never run.
     */
    @Override
    public void disconnectFromRoom()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                disconnectFromRoomInternal();
                Logging.d(TAG, "go to quit hadler looper");
                // quit rather than quitSafely, so any messages already queued behind this one are
                // discarded.
                mHandler.getLooper().quit();
            }
        });
    }

    private void onWebSocketClose()
    {
    }

    /**
     * Inverse of toJsonCandidate; throws JSONException when id, label or candidate is missing or
     * label cannot be read as an int.
     */
    public IceCandidate toJavaCandidate(JSONObject json)
            throws JSONException
    {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * Builds the room URL plus /ws with roomid, sdkid, userid, token and sdk_version as query
     * parameters, each appended as it stands; userid comes from the mUserId field set in
     * connectToRoomInternal.
     */
    private String getConnectionUrl(RtcClient.RoomConnectionParameters connectionParameters)
    {
        StringBuilder str = new StringBuilder();
        str.append(connectionParameters.mRoolUrl).append("/ws").append("?roomid=").append(connectionParameters.mRoomId).append("&");
        str.append("sdkid=").append(connectionParameters.mAppId).append("&");
        str.append("userid=").append(mUserId).append("&");
        str.append("token=").append(connectionParameters.mToken).append("&");
        str.append("sdk_version=").append(20206);
        return str.toString();
    }

    /**
     * The API base URL comes from the ortc.legacy.apiUrl system property, falling back to the
     * built-in default.
     */
    private static String apiUrl()
    {
        return System.getProperty("ortc.legacy.apiUrl", "https://rtcapi.example");
    }

    /**
     * The default branch covers ERROR.
     */
    private String stateToString(ConnectionState state)
    {
        switch (state)
        {
            case NEW:
                return "NEW";
            case CONNECTED:
                return "CONNECTED";
            case CLOSED:
                return "CLOSED";
            case REGISTED:
                return "REGISTED";
            default:
                return "ERROR";
        }
    }

    /**
     * Posts a blocking GET to the check_version endpoint on the handler thread. On HTTP 200 the
     * body's server_support_sdk_version range is split on '-', so "100-300" gives min 100 and max
     * 300, and onServerInfo is called. A non-JSON body, a range without a dash or a non-numeric
     * bound is caught and logged with no callback, as are non-200 replies and IOExceptions.
     */
    @Override
    public void checkServerVersion(String appId, String userId, String token)
    {
        mHandler.post(() -> {
            StringBuilder str = new StringBuilder(apiUrl() + CHECK_VERSION_POST_BASE_URL);
            str.append("?sdkid=").append(appId);
            str.append("&userid=").append(userId);
            str.append("&token=").append(token);
            str.append("&sdkversioncode=").append(20206);
            Logging.v(TAG, "checkServerVersion:" + str);
            Request request = new Request.Builder()
                    .url(str.toString())
                    .build();

            try
            {
                Response response = mOkHttpClient.newCall(request).execute();
                if (null != response && HTTP_RESPONSE_CODE_OK == response.code())
                {
                    // string() reads the whole body into memory so that the body can be closed
                    // right after, before the JSON is parsed.
                    String string = response.body().string();
                    response.body().close();
                    Logging.d(TAG, "check version result:" + string + ", code:" + response.code());
                    try
                    {
                        JSONObject json = new JSONObject(string);
                        boolean checkResult = json.optBoolean("check_result");
                        String severVersion = json.optString("cur_server_version");
                        String serverSupportSdk = json.optString("server_support_sdk_version");
                        String[] supportSdkArray = serverSupportSdk.split("-");
                        int minSdkVersion = Integer.parseInt(supportSdkArray[0]);
                        int maxSdkVersion = Integer.parseInt(supportSdkArray[1]);
                        final AssistanceLegacy.ServerInfo info =
                                new AssistanceLegacy.ServerInfo(checkResult, severVersion, minSdkVersion, maxSdkVersion);
                        mEvents.onServerInfo(info);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if (null != response)
                {
                    // Non-200 bodies are closed unread so the connection is released.
                    response.body().close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Kick-out seconds plus half a second, in milliseconds: the default 4 gives (4 + 0.5) * 1000 =
     * 4500, and a join ack kickouttime of 10 gives 10500. The int cast truncates the float
     * product.
     */
    @Override
    public int getReconnectDelayMs()
    {
        return (int) ((mKickOutTime + KICKOUT_EXTRA_TIME_MS) * MILLISECONDS);
    }

    /**
     * Goes through send(), so it is queued before registration and dropped after a close or error.
     */
    @Override
    public void notifyMediaChanged()
    {
        mHandler.post(() -> {
            JSONObject json = new JSONObject();
            try
            {
                json.put(MSG_TYPE, MSG_MEDIA_CHANGED);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            send(json.toString());
        });
    }

    /**
     * Writes straight to the socket as a relayed send frame, bypassing send()'s state checks and
     * queue, so it goes out in any state once a socket exists.
     */
    @Override
    public void notifyPeerReady()
    {
        mHandler.post(() -> {
            JSONObject json = new JSONObject();
            try
            {
                json.put(CMD, CMD_SEND);
                JSONObject msg = new JSONObject();
                msg.put(MSG_TYPE, MSG_NOTIFY_PEER_READY);
                json.put(MSG, msg.toString());
                Logging.d(TAG, "C->WSS: " + json.toString());
                mWebSocket.send(json.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Relays the local SDK version string as data; the peer parses that data as JSON holding an
     * ortc_sdk_version number, so sdkVersion must be such a JSON string. It bypasses the queue and
     * skips the write when no socket exists yet.
     */
    @Override
    public void notifyRoomConnected(final String sdkVersion)
    {
        mHandler.post(() -> {
            JSONObject json = new JSONObject();
            try
            {
                json.put(CMD, CMD_SEND);
                JSONObject msg = new JSONObject();
                msg.put(MSG_TYPE, MSG_ORTC_SDK_VERSION);
                msg.put(MSG_DATA, sdkVersion);
                json.put(MSG, msg.toString());
                Logging.v(TAG, "notifyRoomConnected C->WSS: " + json.toString());
                if (mWebSocket != null)
                {
                    mWebSocket.send(json.toString());
                }
                else
                {
                    Logging.w(TAG, "notifyRoomConnected() mWebSocket is null");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Written directly like notifyPeerReady; the peer receives the flag in onRequestChangeRole.
     */
    @Override
    public void requestChangeRole(final boolean isAddStream)
    {
        mHandler.post(() -> {
            JSONObject json = new JSONObject();
            try
            {
                json.put(CMD, CMD_SEND);
                JSONObject msg = new JSONObject();
                msg.put(MSG_TYPE, MSG_REQUEST_CHANGE_ROLE);
                msg.put(MSG_REQUESTED_ROLE, isAddStream);
                json.put(MSG, msg.toString());
                Logging.v(TAG, "C->WSS: " + json.toString());
                mWebSocket.send(json.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posted so that the socket write happens on the handler thread.
     */
    @Override
    public void requestIceServers()
    {
        mHandler.post(() -> requestIceServersInternal());
    }

    /**
     * Written directly to the socket; the flag reaches the peer's onResponseChangeRole.
     */
    @Override
    public void responseChangeRole(final boolean allowAdd)
    {
        mHandler.post(() -> {
            JSONObject json = new JSONObject();
            try
            {
                json.put(CMD, CMD_SEND);
                JSONObject msg = new JSONObject();
                msg.put(MSG_TYPE, MSG_RESPONSE_CHANGE_ROLE);
                msg.put(MSG_ALLOW_CHANGE_ROLE, allowAdd);
                json.put(MSG, msg.toString());
                Logging.v(TAG, "C->WSS: " + json.toString());
                mWebSocket.send(json.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * POSTs billInfo as an application/json body to the bill URL on the handler thread, and is
     * skipped when no connection parameters exist yet. The response is only logged, and
     * IOExceptions are printed and dropped.
     */
    @Override
    public void sendBill(final String billInfo)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String url = getBillPostUrl();
                if (null == url)
                {
                    Logging.w(TAG, "Bill post url is null.");
                    return;
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), billInfo);
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(url)
                        .build();

                try
                {
                    Response response = mOkHttpClient.newCall(request).execute();
                    Logging.v(TAG, "send bill result:" + response.body().string() + ", code:" + response.code());
                    response.body().close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Written directly to the socket in any state rather than through send(); the peer gets it as
     * an answer in onRemoteDescription.
     */
    @Override
    public void sendAnswerSdp(final SessionDescription sdp)
    {
        Logging.d(TAG, "sendAnswerSdp");
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject json = new JSONObject();
                JSONObject msg = new JSONObject();
                jsonPut(msg, MSG_TYPE, MSG_ANSWER);
                jsonPut(msg, MSG_SDP, sdp.description);
                jsonPut(json, CMD, CMD_SEND);
                jsonPut(json, MSG, msg.toString());
                mWebSocket.send(json.toString());
                Logging.v(TAG, "C->WSS:" + json.toString());
            }
        });
    }

    /**
     * Goes through send(), so candidates gathered before registration are queued and flushed once
     * the join completes or the offer is sent.
     */
    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject json = new JSONObject();
                jsonPut(json, MSG_TYPE, MSG_CANDIDATE);
                jsonPut(json, "label", candidate.sdpMLineIndex);
                jsonPut(json, "id", candidate.sdpMid);
                jsonPut(json, "candidate", candidate.sdp);
                send(json.toString());
            }
        });
    }

    /**
     * The candidates are listed under the candidates key in toJsonCandidate form, and go through
     * send() with the same queuing rules.
     */
    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject json = new JSONObject();
                jsonPut(json, MSG_TYPE, MSG_REMOVE_CANDIDATE);
                JSONArray jsonArray = new JSONArray();
                for (final IceCandidate candidate : candidates)
                {
                    jsonArray.put(toJsonCandidate(candidate));
                }
                jsonPut(json, CANDIDATES, jsonArray);
                send(json.toString());
            }
        });
    }

    /**
     * Unlike the other senders this runs on the caller's thread. The offer is written to the
     * socket directly, then the queue is flushed through send(), which throws
     * IllegalStateException off the handler thread whenever the queue is not empty. Sending the
     * offer first means queued candidates reach the peer after it.
     */
    @Override
    public void sendOfferSdp(final SessionDescription sdp)
    {
        Logging.d(TAG, "sendOfferSdp");
        JSONObject json = new JSONObject();
        JSONObject msg = new JSONObject();
        try
        {
            msg.put(MSG_TYPE, MSG_OFFER);
            msg.put(MSG_SDP, sdp.description);
            json.put(CMD, CMD_SEND);
            json.put(MSG, msg.toString());
            Logging.v(TAG, "C->WSS:" + json.toString());
            mWebSocket.send(json.toString());
            for (String saveMsg : mWsSendQueue)
            {
                this.send(saveMsg);
            }
            mWsSendQueue.clear();
        }
        catch (JSONException e)
        {
            Logging.e(TAG, "WebSocket register JSON error in SendOfferSdp: " + e.getMessage());
            this.reportError("SendSdpErr");
        }
    }

    /**
     * Relays the transfer type and is skipped with a warning when no socket exists; the peer
     * receives the string in onDataTransferType.
     */
    @Override
    public void swapDataTransferType(final String type)
    {
        mHandler.post(() -> {
            JSONObject json = new JSONObject();
            try
            {
                json.put(CMD, CMD_SEND);
                JSONObject msg = new JSONObject();
                msg.put(MSG_TYPE, MSG_DATA_TRANSFER_TYPE);
                msg.put(MSG_DATA, type);
                json.put(MSG, msg.toString());
                Logging.v(TAG, "swapDataTransferType C->WSS: " + json.toString());
                if (mWebSocket != null)
                {
                    mWebSocket.send(json.toString());
                }
                else
                {
                    Logging.w(TAG, "swapDataTransferType() mWebSocket is null");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * OkHttp calls these methods on its own threads; each one that changes state posts to mHandler
     * so that the state is only written on the handler thread. The private constructor leaves this
     * client as the only creator.
     */
    public class Listener extends WebSocketListener
    {
        private Listener()
        {
        }

        /**
         * Sets the given state and reports the error on the handler thread. NEW marks a failure
         * after which sends still queue for the next connect, while ERROR marks a server rejection
         * and makes send() drop messages.
         */
        private void postFailure(final ConnectionState state, final String error)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mConnectionState = state;
                    mEvents.onChannelError(error);
                }
            });
        }

        /**
         * Posts the CLOSED transition, then signals mCloseEventLock directly from this thread,
         * because the handler thread may be blocked waiting in disconnectFromRoomInternal and
         * could not run a posted signal.
         */
        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason)
        {
            super.onClosed(webSocket, code, reason);
            Logging.d(TAG, "WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: "
                    + mConnectionState);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The check skips the transition when disconnectFromRoomInternal has already
                    // set CLOSED.
                    if (mConnectionState != ConnectionState.CLOSED)
                    {
                        mConnectionState = ConnectionState.CLOSED;
                        Logging.d(TAG, "onClosed() run, changing Connection State -> CLOSED");
                        onWebSocketClose();
                    }
                }
            });
            synchronized (mCloseEventLock)
            {
                mCloseEvent = true;
                mCloseEventLock.notify();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason)
        {
            super.onClosing(webSocket, code, reason);
            Logging.d(TAG, "WebSocket onClosing, code" + code + ", reason:" + reason);
        }

        /**
         * Classifies a failed connect. No response means a network failure: NEW with
         * WsFailOnBadNet. A non-200 response whose body is exactly Auth Failed, Room Full or
         * Already In Room is a rejection that moves to ERROR with that text; any other body, a
         * body read error or a 200 response gives NEW with WsFailOnBadNet.
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response)
        {
            super.onFailure(webSocket, t, response);
            Logging.d(TAG, "WebSocket onFailure: " + response);
            if (response == null)
            {
                Logging.d(TAG, "response is null, changing Connection State -> NEW");
                postFailure(ConnectionState.NEW, "WsFailOnBadNet");
            }
            else if (response.code() != HTTP_RESPONSE_CODE_OK)
            {
                try
                {
                    // The body text is compared exactly, so extra whitespace or a different case
                    // falls into the bad-network branch.
                    String res = response.body().string();
                    Logging.d(TAG, "onFailure() body:" + res);
                    if (res.equals("Auth Failed"))
                    {
                        postFailure(ConnectionState.ERROR, "Auth Failed");
                    }
                    else if (res.equals("Room Full"))
                    {
                        postFailure(ConnectionState.ERROR, "Room Full");
                    }
                    else if (res.equals("Already In Room"))
                    {
                        postFailure(ConnectionState.ERROR, "Already In Room");
                    }
                    else
                    {
                        postFailure(ConnectionState.NEW, "WsFailOnBadNet");
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Logging.d(TAG, "changing Connection State -> NEW, and onChannelError");
                    postFailure(ConnectionState.NEW, "WsFailOnBadNet");
                }
            }
            else
            {
                Logging.d(TAG, "changing Connection State -> NEW, and onChannelError");
                postFailure(ConnectionState.NEW, "WsFailOnBadNet");
            }
        }

        /**
         * Text frames are logged here on the OkHttp thread and parsed on the handler thread.
         */
        @Override
        public void onMessage(WebSocket webSocket, final String message)
        {
            super.onMessage(webSocket, message);
            Logging.v(TAG, "WSS->C: " + message);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onWebSocketMessage(message);
                }
            });
        }

        /**
         * Binary frames get only the base listener's handling and no further processing.
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes)
        {
            super.onMessage(webSocket, bytes);
        }

        /**
         * Moves to CONNECTED and sends the join on the handler thread; the join ack then drives
         * registration.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response)
        {
            super.onOpen(webSocket, response);
            Logging.v(TAG, "WebSocket connection opened to: " + mWsServerUrl + ", response:" + response);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mConnectionState = ConnectionState.CONNECTED;
                    Logging.d(TAG, "onOpen() run, connection state -> CONNECTED");
                    joinRoom();
                }
            });
        }
    }
}
