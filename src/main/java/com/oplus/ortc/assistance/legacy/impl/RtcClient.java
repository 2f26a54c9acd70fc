/*
 * Defines the signaling side of a peer connection. A caller passes RoomConnectionParameters to
 * connectToRoom, then exchanges SDP and ICE candidates through the send methods, and receives
 * remote events through a SignalingEvents implementation. The nested classes are plain value
 * holders. SignalingParameters and RoomConnectionParameters are fixed at construction, while
 * CloudConfig stays writable. The String constants are shared text that implementations and
 * listeners can pass or compare, for example in onChannelError.
 */
package com.oplus.ortc.assistance.legacy.impl;

import com.oplus.ortc.IceCandidate;
import com.oplus.ortc.PeerConnection;
import com.oplus.ortc.SessionDescription;
import com.oplus.ortc.assistance.legacy.AssistanceLegacy;

import java.util.List;

public interface RtcClient {
    /**
     *  Struct representing the signaling parameters.
     */
    class SignalingParameters {
        /**
         * Lists are stored by reference, not copied, so later changes by the supplier of the list
         * show through these final fields.
         */
        public final List<PeerConnection.IceServer> mIceServers;
        public final boolean                        mInitiator;
        public final String                         mClientId;
        public final String                         mWssUrl;
        public final String                         mWssPostUrl;
        public final SessionDescription             mOfferSdp;
        public final List<IceCandidate>             mIceCandidates;
        /**
         * Bitrate limits delivered together with the signaling parameters.
         */
        public final CloudConfig                    mCloudConfig;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
                                   String clientId, String wssUrl, String wssPostUrl, SessionDescription offerSdp,
                                   List<IceCandidate> iceCandidates, CloudConfig cloudConfig) {
            this.mIceServers = iceServers;
            this.mInitiator = initiator;
            this.mClientId = clientId;
            this.mWssUrl = wssUrl;
            this.mWssPostUrl = wssPostUrl;
            this.mOfferSdp = offerSdp;
            this.mIceCandidates = iceCandidates;
            this.mCloudConfig = cloudConfig;
        }
    }

    /**
     *Struct representing the cloud configurations.
     */
    class CloudConfig{
        /**
         * Unlike the other structs these fields are mutable; both read 0 until something assigns
         * them.
         */
        public int mMaxBitrateKbps = 0;
        public int mMinBitrateKbps = 0;
    }

    /**
     *  Struct holding the connection parameters of a room.
     */
    class RoomConnectionParameters {
        /**
         * Holds the roomUrl constructor argument.
         */
        public final String  mRoolUrl;
        public final String  mRoomId;
        public final String  mUserId;
        public final String  mAppId;
        public final String  mToken;
        public final boolean mLoopback;
        public final boolean mReEnterRoom;
        public final String  mUrlParameters;
        public final boolean mForceP2P;

        /**
         * Convenience form: no URL parameters, and loopback, re-enter and forced peer-to-peer all
         * off.
         */
        public RoomConnectionParameters(String roomUrl, String roomId, String userId, String AppId, String Token) {
            this(roomUrl, roomId, userId, AppId, Token, null /* urlParameters */, false, false, false);
        }

        /**
         * The three trailing booleans are loopback, ReEnterRoom, forceP2P in that order; swapping
         * two still compiles, so check the order at call sites.
         */
        public RoomConnectionParameters(String roomUrl, String roomId, String userId, String AppId, String Token,
                                        String urlParameters, boolean loopback, boolean ReEnterRoom, boolean forceP2P) {
            this.mRoolUrl = roomUrl;
            this.mRoomId = roomId;
            this.mUserId = userId;
            this.mAppId = AppId;
            this.mToken = Token;
            this.mLoopback = loopback;
            this.mReEnterRoom = ReEnterRoom;
            this.mUrlParameters = urlParameters;
            this.mForceP2P = forceP2P;
        }
    }

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * available to every implementation.
     */
    String AuthRoomFull        = "Room Full";
    String AuthAlreadyInRoom   = "Already In Room";

    String AuthFail            = "Auth Failed";
    String RemoteHangUp        = "RemoteHangUp";
    String WsFailOnBadNet      = "WsFailOnBadNet";
    String WsRemoteLost        = "WsRemoteLost";
    String ParseMsgErr         = "ParseMsgErr";
    String SendMsgErr          = "SendMsgErr";
    String SendSdpErr          = "SendSdpErr";
    String JoinRoomErr         = "JoinRoomErr";
    /**
     *  Template interface for signaling events.
     */
    interface SignalingEvents {
        /**
         * Callback fired once the room's signaling parameters
         * SignalingParameters are extracted.
         */
        void onConnectedToRoom(final SignalingParameters params);

        void onRemoteConnected(double remoteTimeStamp);

        /**
         * Callback fired once remote SDP is received.
         */
        void onRemoteDescription(final SessionDescription remoteDesc);

        /**
         * Callback fired once remote Ice candidate is received.
         */
        void onRemoteIceCandidate(final IceCandidate remoteIceCandidate);

        /**
         * Callback fired once ice candidates removal event is received.
         */
        void onRemoteIceCandidatesRemoved(final IceCandidate[] remoteIceCandidates);

        void onRemoteMediaChanged();

        /**
         * Callback fired once channel is closed.
         */
        void onChannelClose();

        /**
         * Callback fired once channel error happened.
         */
        void onChannelError(final String description);

        /**
         * Carries the same boolean that requestChangeRole sends, and onResponseChangeRole mirrors
         * responseChangeRole in the same way.
         */
        void onRequestChangeRole(final boolean fullDuplex);

        void onResponseChangeRole(final boolean enabled);

        void onServerInfo(final AssistanceLegacy.ServerInfo info);

        void onPeerReady();

        void onReEnterSuccess();

        /**
         * Delivers a fresh ICE server list, the kind requestIceServers asks for.
         */
        void onNewIceServers(final List<PeerConnection.IceServer> iceServers);

        void onDataTransferType(final String serverType);
    }

    /**
     * Delay in milliseconds.
     */
    int getReconnectDelayMs();

    void connectToRoom(final RoomConnectionParameters connectionParameters);

    void notifyRoomConnected(final String roleInRoom);

    void notifyMediaChanged();

    void requestChangeRole(final boolean fullDuplex);

    void responseChangeRole(final boolean enabled);

    /**
     * sendOfferSdp and sendAnswerSdp carry the two halves of the SDP exchange whose remote
     * counterpart arrives via onRemoteDescription.
     */
    void sendOfferSdp(final SessionDescription sdp);

    void sendAnswerSdp(final SessionDescription sdp);

    void sendLocalIceCandidate(final IceCandidate candidate);

    /**
     * Counterpart to onRemoteIceCandidatesRemoved, taking the whole array in one call.
     */
    void sendLocalIceCandidateRemovals(final IceCandidate[] candidates);

    void disconnectFromRoom();

    /**
     * The check URL, app id and stats type are passed as plain strings.
     */
    void checkServerVersion(String CheckVersionUrl, String appId, String clientStatsType);

    void sendBill(String billType);

    void notifyPeerReady();

    void requestIceServers();

    void swapDataTransferType(String serverType);
}
