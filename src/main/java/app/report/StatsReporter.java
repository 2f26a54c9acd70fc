package app.report;

import android.content.Context;

import app.stats.MediaStatCollector;
import app.stats.NetWorkStatCollector;

import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.report.data.AbnormalReport;
import com.oplus.ortc.engine.report.data.MediaStatusReport;
import com.oplus.ortc.engine.report.data.PlayerInfo;
import com.oplus.ortc.engine.report.data.PusherInfo;
import com.oplus.ortc.engine.report.data.UserOperationReport;
import com.oplus.ortc.engine.signaling.util.JsonUtils;

import http2Connection.MediaStatsSnapshot;

import net.HttpUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import room.MessageHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Lifecycle: init moves NEW to INITIALED, reset returns to NEW, and destroy sets DESTROYED.
 * Reporting, start and stop all need INITIALED and a non-null signalClient. init sets INITIALED
 * unconditionally, even after destroy.
 */
public class StatsReporter {
    private static final String TAG = "StatsReporter";
    public NetWorkStatCollector uploader;
    public MediaStatCollector collector;
    public final WeakNetworkReporter weakNetworkReporter;
    public State state = State.NEW;
    public Context context;
    public MessageHandler signalClient;
    public OrtcParams params;
    public String roomId;
    public UserInfo userInfo;
    public String serverHost;
    /**
     * Held weakly so the reporter does not keep the observer alive. Once it is collected,
     * reportMediaStats returns null before the poor-network and upload steps.
     */
    public final WeakReference<Observer> observer;

    public StatsReporter(Context ctx, MessageHandler client, NetWorkStatCollector.NetworkTypeListener networkTypeListener, @NotNull Observer observer) {
        context = ctx;
        signalClient = client;
        uploader = new NetWorkStatCollector(this, networkTypeListener);
        collector = new MediaStatCollector();
        weakNetworkReporter = new WeakNetworkReporter(new WeakNetworkReporter.WeakNetworkConfig());
        this.observer = new WeakReference<>(observer);
    }

    /**
     * Bandwidth is the minimum over pushers that have video, with 0 treated as unset. For example,
     * 1200 then 900 gives 900, and a pusher reporting 0 lets the next pusher's value replace it.
     * rtt is the maximum over all pushers.
     */
    public final WeakNetworkReporter.NetworkStats collectNetworkStats(@NotNull MediaStatusReport report) {
        WeakNetworkReporter.NetworkStats stats = new WeakNetworkReporter.NetworkStats();

        //最小带宽
        long bandWidthKbps = 0;
        int audioPacketLostRate = 0;
        int videoPacketLostRate = 0;
        //最大rtt
        int rtt = 0;

        for (PusherInfo pusherInfo : report.pusherInfo) {
            if (pusherInfo.videoSsrc > 0) {
                long remoteReceiveLimitation = pusherInfo.bandWidthKbps;
                if (bandWidthKbps > remoteReceiveLimitation) {
                    bandWidthKbps = remoteReceiveLimitation;
                }
                if (0 == bandWidthKbps)
                    bandWidthKbps = remoteReceiveLimitation;
            }
            if (rtt < pusherInfo.rtt) {
                rtt = pusherInfo.rtt;
            }
        }


        // A player with any video dimension counts toward the video loss maximum, otherwise toward
        // the audio loss maximum.
        for (PlayerInfo playerInfo : report.playersInfo) {
            if (playerInfo.videoH > 0 || playerInfo.videoW > 0) {
                if (videoPacketLostRate < playerInfo.videoFractionLose)
                    videoPacketLostRate = playerInfo.videoFractionLose;
            } else {
                if (audioPacketLostRate < playerInfo.audioFractionLose)
                    audioPacketLostRate = playerInfo.audioFractionLose;
            }
        }

        stats.audioPacketLostRate = audioPacketLostRate;
        stats.videoPacketLostRate = videoPacketLostRate;
        stats.bandWidthKbps = bandWidthKbps;
        stats.rtt = rtt;

        return stats;
    }

    /**
     * Returns null on every early exit. The HTTP upload is asynchronous, so the returned report
     * does not mean it was delivered.
     */
    public MediaStatusReport reportMediaStats(MediaStatsSnapshot statsSnapshot) {
        if (State.INITIALED != state) {
            Logging.w(TAG, "reportMediaStatData failed, because not initialed, but:" + state);
            return null;
        }

        if (null == signalClient) {
            Logging.w(TAG, "reportMediaStatData abort, because mSignalClient is null");
            return null;
        }

        MediaStatusReport report = collector.buildReport(statsSnapshot);
        if (null == report) {
            Logging.w(TAG, "reportMediaStats failed, can not get mediaStatusReport");
            return null;
        }
        Logging.i(TAG, "mediaStatusReport:" + report.toString());
        final Observer observer = this.observer.get();
        if (null == observer) {
            Logging.w(TAG, "reportMediaStats failed, no observer");
            return null;
        }
        observer.onMediaStatus(report);

        WeakNetworkReporter.NetworkStats networkStats = collectNetworkStats(report);
        // check is true at most once per interval. isNetworkHealthy returns the poor-network flag,
        // so this branch runs when the latest evaluation found the network poor.
        if (weakNetworkReporter.check(networkStats)){
            if (weakNetworkReporter.isNetworkHealthy()) {
                JSONObject jsonData = new JSONObject();
                JsonUtils.jsonPut(jsonData, "description", "PoorNetwork");
                JsonUtils.jsonPut(jsonData, "networkInfo", networkStats.toString());
                JsonUtils.jsonPut(jsonData, "weakNetworkThreshold", weakNetworkReporter.thresholdDescription());
                // userInfo and params are set by init. The INITIALED check above guarantees init
                // ran, and reset clears userInfo only together with returning to NEW.
                AbnormalReport abnormalReport = new AbnormalReport(roomId, userInfo.mUserId,
                        "warning", jsonData.toString(), null);
                HttpUtils.postAbnormalReport(serverHost, params.getAuthInfo(), abnormalReport);
                observer.onPoorNetwork();
            }
        }


        JSONObject mediaStatusJson = JsonUtils.fromDataToJsonObject(report);
        if (null == mediaStatusJson) {
            Logging.w(TAG, "reportMediaStats failed, can not get mediaStatusJson");
            return null;
        }
        String url = HttpUtils.buildSignedUrl(serverHost, "/sdk/mediaReport", params.getAuthInfo(), mediaStatusJson.toString());
        // The callback runs after this method has returned. A null body makes requireNonNull throw
        // inside the callback.
        HttpUtils.postJson(url, mediaStatusJson.toString(), new Callback() {
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                ResponseBody responseBody = Objects.requireNonNull(body);
                Logging.d(TAG, "Post MediaStatus onResponse:" + responseBody.string());
            }

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logging.e(TAG, "Post MediaStatus onFailure:" + e.getMessage());
            }
        });

        return report;
    }


    public enum State {
        NEW,
        INITIALED,
        DESTROYED,
    }

    public interface Observer {
        void onMediaStatus(@NotNull MediaStatusReport report);
        void onPoorNetwork();
    }

    /**
     * Stops the network observer without the state checks that stop performs.
     */
    public void destroy() {
        state = State.DESTROYED;
        uploader.stopObserver();
    }

    /**
     * Sent over the signaling channel, not over HTTP.
     */
    public void reportOperationStats(int type, boolean status) {
        if (State.INITIALED != state) {
            Logging.w(TAG, "reportOperationStats failed, because not initialed, but:" + state);
            return;
        }

        if (null == signalClient) {
            Logging.w(TAG, "reportOperationStats abort, because mSignalClient is null");
            return;
        }
        UserOperationReport report = new UserOperationReport(roomId, userInfo, type, status);
        JSONObject userOperationJson = JsonUtils.fromDataToJsonObject(report);
        Logging.i(TAG, "reportOperationStats type:" + type + ", status:" + status);
        signalClient.handle("userOperation", userOperationJson);

    }

    /**
     * params must be non-null because its user info and host are read at once. The collector gets
     * the session before the state allows reporting.
     */
    public void init (String roomId, OrtcParams params) {
        this.roomId = roomId;
        this.params = params;

        userInfo = params.getSelfUserInfo();
        serverHost = params.getServerHostName();
        Logging.i(TAG, "init, currentHost:" + serverHost);
        collector.setSessionInfo(this.roomId, userInfo);
        this.state = State.INITIALED;
    }

    public void start() {
        if (State.INITIALED != state) {
            Logging.w(TAG, "start failed, because not initialed, but:" + state);
            return;
        }

        if (null == signalClient) {
            Logging.w(TAG, "start abort, because mSignalClient is null");
            return;
        }

        // The current network type is read first so the observer starts with a baseline.
        String initialNetworkType = uploader.getNetworkState(context);
        uploader.startObserver(initialNetworkType);
    }

    /**
     * State stays INITIALED, so start can be called again.
     */
    public void stop() {
        if (State.INITIALED != state) {
            Logging.w(TAG, "start failed, because not initialed, but:" + state);
            return;
        }

        if (null == signalClient) {
            Logging.w(TAG, "stop abort, because mSignalClient is null");
            return;
        }

        uploader.stopObserver();
    }

    /**
     * params and signalClient are kept, and the uploader is not stopped here.
     */
    public void reset() {
        roomId = null;
        userInfo = null;
        serverHost = null;
        collector.reset();
        state = State.NEW;
    }

}
