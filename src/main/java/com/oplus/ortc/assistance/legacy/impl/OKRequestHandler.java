/*
 * Serves network requests by mapping each request's URL, query parameters and header map onto an
 * OkHttp call. It executes the call and wraps the result into an IResponse. Header maps are
 * converted in both directions by two private helpers. Every request goes through one shared
 * client field. The response body is read fully into memory before the IResponse is built, so the
 * suppliers handed to it just return captured values.
 */
package com.oplus.ortc.assistance.legacy.impl;

import com.heytap.common.iinterface.IRequestHandler;
import com.heytap.common.net.UrlBuilder;
import com.heytap.nearx.net.IRequest;
import com.heytap.nearx.net.IResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adapts IRequestHandler to OkHttp. It builds a request, runs it synchronously on the calling thread,
 * and copies the status, headers and body into an IResponse.
 */
public class OKRequestHandler implements IRequestHandler {

    /**
     * Public and shared by every doRequest call on this handler; only the connect timeout is set,
     * at 3 seconds, and read and write timeouts keep OkHttp's defaults.
     */
    public OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * A null map gives empty headers. The "" + val concatenation turns a null value into the text
     * "null" instead of failing.
     */
    private Headers toHeaders(Map<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                String val = headers.get(key);
                builder.add(key, "" + val);
            }
        }
        return builder.build();
    }

    /**
     * Headers.get returns the last value for a name, so repeated headers such as two Set-Cookie
     * lines collapse into one map entry.
     */
    private Map<String, String> toMap(Headers headers) {
        HashMap<String, String> map = new HashMap<>();
        Set<String> keys = headers.names();
        for (String key : keys) {
            map.put(key, headers.get(key));
        }
        return map;
    }

    @Override
    public IResponse doRequest(IRequest request) throws IOException {
        Request proto = new Request.Builder()
                .url(new UrlBuilder(request.getUrl())
                        .addParam(request.getParams())
                        .build())
                .headers(toHeaders(request.getHeader()))
                .build();

        Response protoRep = null;
        try {
            // Blocks the calling thread until the response arrives; a failure is logged and
            // rethrown unchanged to the caller.
            protoRep = mOkHttpClient.newCall(proto).execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        Map<String, String> responseHeaders = toMap(protoRep.headers());
        ResponseBody body = protoRep.body();
        if (body != null) {
            final byte[] bytes;
            try {
                // Reads the whole body into memory; this consumes the stream, so it can only be
                // done once, which is why the bytes are captured before the suppliers are built.
                bytes = body.bytes();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            // Taken from the body's declared length, not bytes.length, so a chunked response can
            // report -1 while the array holds data.
            final long contentLength = body.contentLength();
            // The message field is always the empty string; the suppliers return the already-read
            // values on every call.
            return new IResponse(
                    protoRep.code(),
                    "",
                    responseHeaders,
                    new Function0<byte[]>() {
                        @Override
                        public byte[] invoke() {
                            return bytes;
                        }
                    },
                    new Function0<Long>() {
                        @Override
                        public Long invoke() {
                            return contentLength;
                        }
                    },
                    request.getConfigs());
        } else {
            // With no body, the response still carries the status and headers, with an empty array
            // and a length of 0.
            return new IResponse(
                    protoRep.code(),
                    "",
                    responseHeaders,
                    new Function0<byte[]>() {
                        @Override
                        public byte[] invoke() {
                            return new byte[0];
                        }
                    },
                    new Function0<Long>() {
                        @Override
                        public Long invoke() {
                            return 0L;
                        }
                    },
                    request.getConfigs());
        }

    }
}
