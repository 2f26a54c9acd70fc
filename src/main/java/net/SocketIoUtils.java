/*
 * Builds signaling request envelopes and a blocking acknowledgement for socket.io emits.
 * waitResponse blocks a caller until call, invoked with the reply, has acted. call writes the
 * reply or error into the shared payload under response and checks clock skew when timing data is
 * present. It hands replies arriving more than 1500 ms into a wait to the listener, then sets
 * responded and wakes the waiter. Because the responded flag is checked first, a reply that lands
 * before the wait begins is not missed.
 */
package net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.report.data.AbnormalReport;
import com.oplus.ortc.engine.signaling.util.JsonUtils;

import io.socket.client.Ack;

import room.SocketIoChannel;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIoUtils {
    /**
     * Combines the method name, its parameters under data, and metadata into one request object.
     */
    public static JSONObject buildRequest(String method, JSONObject params, JSONObject metadata) {
        JSONObject request = new JSONObject();
        JsonUtils.jsonPut(request, "method", method);
        JsonUtils.jsonPut(request, "data", params);
        JsonUtils.jsonPut(request, "metadata", metadata);
        return request;
    }

    public static String buildHttpsUrl(String serverHostName) {
        // Reads the same ortc.scheme property as HttpUtils.buildUrl, defaulting to https;
        // Locale.US keeps the output independent of the device locale.
        return String.format(Locale.US, "%s://%s", System.getProperty("ortc.scheme", "https"), serverHostName);
    }


    public static class SyncAck implements Ack {

        /**
         * payload is a template of the message, used to build response and then carry data.
         */
        public final JSONObject payload;
        /**
         * Held weakly so a pending ack does not keep the listener alive; once it is collected,
         * late replies are only logged.
         */
        public final WeakReference<SocketIoChannel.SignalingListener> listenerRef;
        public final OrtcParams params;
        public final String sessionId;
        public final String method;
        /**
         * Milliseconds added to the local clock before it is compared with the server-supplied
         * clientSendTime.
         */
        public final long timeCompensation;
        /**
         * Zero means nobody has waited yet, and call skips its lateness check until waitResponse
         * sets this. It is volatile because the waiting thread writes it and call reads it.
         */
        public volatile long waitStartMillis = 0;
        /**
         * Read and written only under this object's monitor, which is how waitResponse sees the
         * value set in call.
         */
        public boolean responded = false;

        public SyncAck(JSONObject payload, String method, String sessionId, OrtcParams params, long timeCompensation, SocketIoChannel.SignalingListener listener) {
            this.payload = payload;
            this.method = method;
            this.sessionId = sessionId;
            this.params = params;
            this.timeCompensation = timeCompensation;
            this.listenerRef = new WeakReference<>(listener);
        }

        /**
         * Posts an alarm report when the adjusted local time is more than 2000 ms past
         * clientSendTime; a missing timeCalc or clientSendTime only logs.
         */
        public final void checkClientSendTime(JSONObject allArgs) {
            JSONObject timeCalc = new JSONObject(), abnormalReport = null;
            long localTime, clientSendTime;
            try {
                timeCalc = allArgs.getJSONObject("timeCalc");
                clientSendTime = timeCalc.getLong("clientSendTime");
            } catch (JSONException e) {
                Logging.e("SocketIoUtils", "checkClientSendTime encounter exception:" + e);
                return;
            }
            localTime = System.currentTimeMillis() + timeCompensation;
            // Example: clientSendTime 1000, current time 2500 and compensation 600 give 3100, a
            // gap of 2100 ms, so a report is sent.
            if (localTime - clientSendTime > 2000) {
                abnormalReport = new JSONObject();
                JsonUtils.jsonPut(abnormalReport, "method", method);
                JsonUtils.jsonPut(abnormalReport, "description", "clientSendTime timeout");
                JsonUtils.jsonPut(abnormalReport, "localTime", HttpUtils.formatTimestamp(localTime));
                JsonUtils.jsonPut(abnormalReport, "clientSendTime", HttpUtils.formatTimestamp(clientSendTime));
                JsonUtils.jsonPut(abnormalReport, "localTimeCompensation", timeCompensation);
                JsonUtils.jsonPut(abnormalReport, "timeCalc", timeCalc);
                Logging.e("SocketIoUtils", abnormalReport.toString());
                // params must supply self user info, server host and auth info; the report text is
                // the JSON just logged.
                AbnormalReport data = new AbnormalReport(sessionId, params.getSelfUserInfo().mUserId, "alarm", abnormalReport.toString(), null);
                HttpUtils.postAbnormalReport(params.getServerHostName(), params.getAuthInfo(), data);
            }
        }

        /**
         * Returns true at once if the reply already arrived. Otherwise it waits up to timeout ms
         * (0 waits until notified) and returns whether the reply came. An interrupt returns false.
         */
        public synchronized boolean waitResponse(long timeout) {
            if (responded) {
                return true;
            }

            // Recording the start time marks that a caller is waiting, which turns on the lateness
            // check in call.
            this.waitStartMillis = SystemClock.uptimeMillis();
            try {
                // wait releases the monitor, letting call enter its synchronized block and notify.
                wait(timeout);
            } catch (InterruptedException e) {
                Logging.w("SocketIoUtils", "waitResponse in SyncAck encounter exception:" + e);
                return false;
            }
            return responded;
        }

        @Override
        public void call(Object... args) {

            // args [error, data, { timeCalc }]

            JSONObject responseObject = null;
            // Success has a null args[0] and data in args[1]. An object is used as is, while an
            // array is wrapped under the method name: method m with [a, b] becomes {m: [a, b]}.
            // Any other type passes a null responseObject to jsonPut.
            if (2 <= args.length && args[0] == null && args[1] != null) {
                if (args[1] instanceof JSONObject) {
                    responseObject = (JSONObject) args[1];
                } else if (args[1] instanceof JSONArray) {
                    JSONArray data = (JSONArray) args[1];
                    responseObject = new JSONObject();
                    JsonUtils.jsonPut(responseObject, this.method, data);
                }
                JsonUtils.jsonPut(payload, "response", responseObject);
            } else if (2 <= args.length && args[0] != null) {
                // Error
                responseObject = new JSONObject();
                // Error: args[0] becomes errCode and args[1] becomes errMsg, as received.
                try {
                    responseObject.put("errCode", args[0]);
                    responseObject.put("errMsg", args[1]);
                } catch (JSONException e) {
                    Logging.e("SocketIoUtils", "construct error JSONObject encounter exception", e);
                }
                JsonUtils.jsonPut(payload, "response", responseObject);
            } else {
                // Fewer than two arguments, or null for both error and data, stores an empty
                // response object.
                JsonUtils.jsonPut(payload, "response", new JSONObject());
            }

            // An optional third argument carries timeCalc for the clock-skew check.
            if (2 < args.length && args[2] != null && (args[2] instanceof JSONObject)) {
                // check client timeout issue
                checkClientSendTime((JSONObject) args[2]);
            }

            // Example: start 10000 and now 11800 give 1800 ms, above 1500, so the payload is
            // tagged with the method and delivered through onMessage as well.
            if (waitStartMillis != 0 && !TextUtils.isEmpty(this.method)) {
                long costs = SystemClock.uptimeMillis() - waitStartMillis;
                Logging.i("SocketIoUtils", "Method:" + this.method + ", receive response from waiting costs:" + costs + "ms.");
                if (costs > 1500) {
                    // The response came later than the threshold; hand it to the listener as a late message.
                    Logging.w("SocketIoUtils", "method " + this.method + " waits response timeout");
                    SocketIoChannel.SignalingListener l = listenerRef.get();
                    if (null != l) {
                        JsonUtils.jsonPut(payload, "method", this.method);
                        l.onMessage(payload);
                    } else {
                        Logging.w("SocketIoUtils", "socketIoListener is null, no handle for timeout response");
                    }
                }
            }

            // Set last so the waiter sees the finished payload; notify wakes a single waiting
            // thread.
            synchronized (this) {
                this.responded = true;
                this.notify();
            }
        }
    }
}
