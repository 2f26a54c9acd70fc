// Stands in for okhttp3.internal.http3.QuicTimeoutRetryException of a vendor fork of OkHttp (plain
// OkHttp has no HTTP/3): a QUIC stream gave up in a way the caller may retry, with the error code.
package okhttp3.internal.http3;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

public final class QuicTimeoutRetryException extends IOException {
    public final ErrorCode errorCode;

    public QuicTimeoutRetryException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
