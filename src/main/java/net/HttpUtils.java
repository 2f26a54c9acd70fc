/*
 * Signs and posts JSON requests over OkHttp. buildSignedUrl takes a millisecond timestamp and a
 * four-digit random value and passes them, with the token, to sign. sign hashes secret, path,
 * sorted query pairs, body and the secret again with SHA-256, and the URL carries all of these as
 * query parameters. postAbnormalReport wraps one report in a JSON array and signs that exact text.
 * It then sends the same text through postJson, which enqueues the call on the shared client and
 * hands the outcome to the caller's callback.
 */
package net;

import android.text.TextUtils;

import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.def.AuthInfo;
import com.oplus.ortc.engine.report.data.AbnormalReport;
import com.oplus.ortc.engine.signaling.util.JsonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * One shared client for every request, so OkHttp can reuse its connection pool and dispatcher.
     */
    public static final OkHttpClient httpClient = new OkHttpClient();
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static String buildUrl(String serverHostName, String path) {
        // The scheme comes from the system property ortc.scheme and defaults to https. path is
        // appended directly after the host, so it must start with a slash.
        return System.getProperty("ortc.scheme", "https") + "://" + serverHostName + path;
    }

    /**
     * The signed string is the secret, the pathname, each query key followed at once by its value
     * in ascending key order, the body if non-empty, then the secret again. For example, query
     * {token=t, once=12} contributes once12tokent.
     */
    public static String sign(String secret, String pathname, Map<String, String> query, String body) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(secret).append(pathname);
        if (query != null && !query.isEmpty()) {
            List<Map.Entry<String, String>> queryToSort = new ArrayList<>(query.entrySet());
            // Sorting makes the signature independent of HashMap iteration order; String.compareTo
            // orders case-sensitively by UTF-16 code unit.
            Collections.sort(queryToSort, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            for (Map.Entry<String, String> entry : queryToSort) {
                String key = entry.getKey();
                String value = entry.getValue();
                stringBuilder.append(key).append(value);
            }
        }
        // A null or empty body adds nothing, so both sign identically.
        if (!TextUtils.isEmpty(body)) {
            stringBuilder.append(body);
        }
        stringBuilder.append(secret);
        return digestHex(stringBuilder.toString(), "SHA-256");
    }

    /**
     * Each position independently draws one of ten digits, so leading zeros are kept and the
     * length is exactly digits; zero gives an empty string.
     */
    public static String randomDigits(int digits) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(digits);
        String CHARS = "0123456789";
        for (int i = 0; i < digits; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static String formatTimestamp(long timestamp) {
        // Uses the default time zone and locale with a 24-hour clock; a new formatter per call
        // means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(Long.parseLong(String.valueOf(timestamp)));
        return outputFormat.format(date);
    }

    /**
     * Returns the lowercase hex digest of the UTF-8 bytes, or null when the algorithm name is not
     * supported.
     */
    public static String digestHex(String plain, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] bytes = messageDigest.digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte item : bytes) {
                // Masking maps the signed byte to 0..255: -1 becomes 255 and prints ff, while 10
                // prints a and is padded to 0a, keeping two characters per byte.
                int value = item & 0xFF;
                String hex = Integer.toHexString(value);
                if (hex.length() == 1) { // 添加前置0
                    hex = "0" + hex;
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildSignedUrl(String serverHostName, String path, AuthInfo authInfo, String body) {
        // Read once and used in both the signature and the URL, so the two always match.
        String timestamp = Long.toString(new Date().getTime());
        String once = randomDigits(4);
        Map<String, String> query = new HashMap<String, String>();
        query.put("token", authInfo.getToken());
        query.put("once", once);
        query.put("timestamp", timestamp);
        String signs = sign(authInfo.getSecret(), path, query, body);
        // Unlike buildUrl, the scheme here is fixed to https. The signature is appended after
        // signing, so it is not one of the signed pairs.
        String url = "https://" + serverHostName + path +
                "?&token=" + authInfo.getToken() +
                "&once=" + once +
                "&timestamp=" + timestamp +
                "&signs=" + signs;
        return url;
    }


    public static void postAbnormalReport(String serverHostName, AuthInfo authInfo, AbnormalReport abnormalReport) {
        // A null report, or one that cannot be converted, logs a warning and returns without any
        // network call.
        if (null == abnormalReport) {
            Logging.w("HttpUtils", "postAbnormalReport failed, abnormalReport is null");
            return;
        }
        JSONArray abnormalReportJsonArray = new JSONArray();
        JSONObject abnormalReportJson = JsonUtils.fromDataToJsonObject(abnormalReport);
        if (null == abnormalReportJson) {
            Logging.w("HttpUtils", "postAbnormalReport failed, can not get abnormalReportJson");
            return;
        }
        abnormalReportJsonArray.put(abnormalReportJson);
        // The signed body and the posted body are the same array text, so the signature covers
        // exactly what is sent.
        String url = buildSignedUrl(serverHostName, "/console-api/abnormalReport", authInfo, abnormalReportJsonArray.toString());
        postJson(url, abnormalReportJsonArray.toString(), new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logging.e("HttpUtils", "Post AbnormalReport onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // string() reads and closes the body; a missing body makes requireNonNull throw on
                // the callback thread.
                ResponseBody responseBody = response.body();
                Objects.requireNonNull(responseBody);
                Logging.d("HttpUtils", "Post AbnormalReport onResponse:" + responseBody.string());
            }
        });
    }

    public static void postJson(String url, String content, Callback callback) {
        // The content type carries utf-8, so the string is encoded as UTF-8.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, content);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once; both callbacks run later on OkHttp's dispatcher threads, not on
        // the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Logging.e("HttpUtils", "postJson onFailure, e:" + e.getMessage());
                if (null != callback) {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                Logging.d("HttpUtils", "postJson onResponse, code:" + response.code() + ", message:" + response.message());
                // A supplied callback takes over the response and its closing; without one, the
                // response is closed here to release the connection.
                if (null != callback) {
                    callback.onResponse(call, response);
                } else {
                    response.close();
                }
            }
        });

    }
}
