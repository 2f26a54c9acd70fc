/*
 * Builds and holds one client connection for a connection pool, carrying HTTP/1.1, HTTP/2 or QUIC
 * to a single route. connect() checks the cleartext and TLS rules, then takes one of four paths: a
 * proxy tunnel (establishTunnel and createTunnel), a QUIC-against-TCP race (connectRace), QUIC
 * alone (connectQuic), or a plain socket (connectSocket). The TCP paths finish in connectSecure,
 * which runs TLS through connectTlsSocket and starts an Http2Connection when HTTP/2 is chosen.
 * Once connected, newCodec picks a QUIC, HTTP/2 or HTTP/1 codec from whichever transport field is
 * set, and the pool uses isEligible and isHealthy to decide reuse. The socket, stream, handshake
 * and protocol fields are shared by all these steps and cleared together after each failed
 * attempt; allocationLimit is written under the pool's lock.
 */
package app.connection;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.common.bean.ConnectMode;
import com.heytap.common.bean.NetworkType;
import com.heytap.httpdns.ConnectResult;
import com.heytap.okhttp.extension.DnsStub;
import com.heytap.okhttp.extension.EventListenerStub;
import com.heytap.okhttp.extension.dual.DualNetworkManager;
import com.heytap.okhttp.extension.util.CallExtFunc;
import com.heytap.okhttp.extension.util.ExceptionExtFunc;
import com.heytap.okhttp.extension.util.RequestExtFunc;

import okhttp3.CertificatePinner;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.Handshake;
import okhttp3.Route;

import okhttp3.internal.Internal;
import okhttp3.internal.Util;
import okhttp3.internal.Version;

import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.HttpHeaders;

import okhttp3.internal.http1.Http1ExchangeCodec;

import okhttp3.internal.http2.Http2ExchangeCodec;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

import okhttp3.internal.platform.Platform;

import okhttp3.internal.tls.OkHostnameVerifier;

import quic.bridge.QuicCodec;
import quic.bridge.QuicConnection;

import okhttp3.internal.ws.RealWebSocket;

import java.io.IOException;
import java.lang.ref.Reference;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http2.ErrorCode;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;

import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_PROXY_AUTH;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * Extends the HTTP/2 listener so that an Http2Connection started here reports peer settings and
 * inbound streams back to this object. It implements Connection so that calls can read route,
 * protocol and handshake. An instance connects only once: connect() throws when protocol is
 * already set.
 */
public class HybridConnection extends Http2Connection.Listener implements Connection {
    /**
     * Pool that owns this connection. Its monitor guards writes to allocationLimit and the
     * insertion of race losers into the pool.
     */
    public final ConnectionPool pool;
    public final Route route;

    /**
     * The TCP socket, or the proxy socket. It stays the underlying socket after TLS wraps it, and
     * it is what closeQuietly and the tunnel retry loop close.
     */
    public Socket rawSocket;

    /**
     * Socket that requests run over: the SSLSocket after TLS, or rawSocket itself when the route
     * stays plaintext.
     */
    public Socket socket;
    public Handshake handshake;
    public Protocol protocol;
    public Http2Connection http2Connection;
    public BufferedSource source;
    public BufferedSink sink;
    /**
     * Number of allocations isEligible allows at once. It stays 1 for HTTP/1.1 and is replaced by
     * the transport's stream limit for HTTP/2 and QUIC. Example: a peer advertising 100 streams
     * lets 100 allocations share this connection.
     */
    public int allocationLimit = 1;

    /**
     * Once true, isEligible turns away every new address, whatever the host.
     */
    public boolean noNewExchanges;

    public int streamCount;

    /**
     * Each entry points at one StreamAllocation using this connection. The list's size is checked
     * against allocationLimit in isEligible.
     */
    public final List<Reference<StreamAllocation>> allocations = new ArrayList<>();
    /**
     * Stays at MAX_VALUE until something sets it; race losers set it when they are put into the
     * pool.
     */
    public long idleStartNanos = Long.MAX_VALUE;
    /**
     * A negative value means the connection was never established; connectedMillis depends on
     * this.
     */
    public long idleStartMillis = -1;

    public QuicConnection quicConnection;

    public EventListenerStub eventListener;
    /**
     * Reset at the start of each TCP attempt and marked as the socket and TLS steps succeed. It is
     * handed to a DnsStub after every attempt in connect().
     */
    @Deprecated
    public ConnectResult connectResult = new ConnectResult();


    /**
     * Only stores the pool and route; no socket is opened until connect() runs.
     */
    public HybridConnection(ConnectionPool pool, Route route) {
        this.pool = pool;
        this.route = route;
    }

    /**
     * Sends CONNECT over the rawSocket streams that are already open. It loops while the proxy
     * answers 407 and keeps the connection alive. It returns null when the tunnel is up, or
     * returns the authenticated request when the proxy asked to close, so the caller can retry on
     * a fresh socket. Any other status throws.
     */
    public final Request createTunnel(int connectTimeout, int readTimeout, Request tunnelRequest,
                                 HttpUrl url) throws IOException {
        String requestLine = "CONNECT " + Util.hostHeader(url, true) + " HTTP/1.1";
        while (true) {
            // A bare HTTP/1 codec over the raw streams. No client or allocation is attached
            // because this exchange only talks to the proxy.
            Http1ExchangeCodec tunnelConnection = new Http1ExchangeCodec(null, null, source, sink);
            source.timeout().timeout(connectTimeout, MILLISECONDS);
            sink.timeout().timeout(readTimeout, MILLISECONDS);
            tunnelConnection.writeRequest(tunnelRequest.i(), requestLine);
            tunnelConnection.finishRequest();

            Response response = tunnelConnection.readResponseHeaders(false)
                    .request(tunnelRequest)
                    .s(route.socketAddress())
                    .c();
            // A CONNECT response with no known length is treated as having an empty body, so
            // skipAll below does not wait for the stream to end.
            long contentLength = HttpHeaders.contentLength(response);
            if (contentLength == -1L) {
                contentLength = 0L;
            }
            Source body = tunnelConnection.newFixedLengthSource(contentLength);
            // The response body has to be consumed so that the next CONNECT, or the TLS handshake,
            // starts at a clean stream position.
            Util.skipAll(body, Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
            body.close();

            switch (response.g()) {
                case HTTP_OK:
                    // Bytes already buffered from the proxy here would be lost to the TLS handshake.
                    if (!source.a().v() || !sink.a().v()) {
                        throw new IOException("TLS tunnel buffered too many bytes!");
                    }
                    return null;

                case HTTP_PROXY_AUTH:
                    // Asks the route's authenticator for a new request built from the 407
                    // response; a null result means it gave up.
                    tunnelRequest = route.address().i().a(route, response);
                    if (tunnelRequest == null) throw new IOException("Failed to authenticate with proxy");

                    // If the proxy closes after the challenge, the retry must go on a new socket,
                    // so the request goes back to establishTunnel; otherwise the loop resends on
                    // this same socket.
                    if ("close".equalsIgnoreCase(response.l("Connection"))) {
                        return tunnelRequest;
                    }
                    break;

                default:
                    throw new IOException(
                            "Unexpected response code for CONNECT: " + response.g());
            }
        }
    }

    /**
     * Builds the first CONNECT request. It shows the authenticator a made-up 407 so that
     * credentials can be added before any round trip. When the authenticator returns null, the
     * bare CONNECT request is used.
     */
    public final Request preemptiveProxyRequest() throws IOException {
        Request request = new Request.Builder()
                .url(route.address().n())
                .method("CONNECT", null)
                .f("Host", Util.hostHeader(route.address().n(), true))
                .f("Proxy-Connection", "Keep-Alive")
                .f("User-Agent", Version.userAgent()).b();

        Response response = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(407)
                .k("Preemptive Authenticate")
                .body(Util.EMPTY_RESPONSE)
                .r(-1L)
                .o(-1L)
                .i("Proxy-Authenticate", "OkHttp-Preemptive")
                .c();
        Request authenticatedRequest = route.address().i().a(route, response);
        return authenticatedRequest != null ? authenticatedRequest : request;
    }

    @Override
    public Route route() {
        return route;
    }

    /**
     * Only a QUIC connection is cancelled here; TCP sockets are left untouched.
     */
    public void cancel() {
        if (quicConnection != null) {
            quicConnection.cancel();
        }
    }

    /**
     * Finishes the transport once the TCP socket exists. When route.address().l() is null, the raw
     * socket is used as is: as HTTP/2 with prior knowledge if that protocol is listed, otherwise
     * as HTTP/1.1. In every other case TLS runs, and HTTP/2 starts only if the handshake selected
     * it.
     */
    public final void connectSecure(ConnectionSpecSelector sel, int pingInterval,
                               Call call,
                               EventListener eventListener) throws IOException {
        if (route.address().l() == null) {
            if (route.address().g().contains(Protocol.H2_PRIOR_KNOWLEDGE)) {
                socket = rawSocket;
                protocol = Protocol.H2_PRIOR_KNOWLEDGE;
                startHttp2(pingInterval);
                return;
            }

            socket = rawSocket;
            protocol = Protocol.HTTP_1_1;
            return;
        }

        eventListener.secureConnectStart(call);
        // Stays -1 if the handshake throws, so the end event still receives a defined value.
        int resumeCode = -1;
        try {
            resumeCode = connectTlsSocket(sel);
        } catch (IOException e) {
            // The failure is recorded on the call and secureConnectEnd is still sent before
            // rethrowing, so listeners always see start and end as a pair.
            CallExtFunc.addCallException(call, "SECURE_CONNECT_END", e);
            notifySecureConnectEnd(call, eventListener, resumeCode);
            throw e;
        }
        notifySecureConnectEnd(call, eventListener, resumeCode);
        connectResult.setTlsSucc(true);

        if (protocol == Protocol.HTTP_2) {
            startHttp2(pingInterval);
        }
    }

    public boolean isQuicClosed() {
        if (quicConnection != null) {
            return quicConnection.isClosed();
        }
        return false;
    }

    /**
     * Returns 0 when there is no QUIC connection, and an empty string from quicInfo in the same
     * case.
     */
    public Long quicRtt() {
        if (quicConnection != null) {
            return quicConnection.getRtt();
        }
        return 0L;
    }

    public String quicInfo() {
        if (quicConnection != null) {
            return quicConnection.getInfo();
        }
        return "";
    }

    /**
     * Decides whether a new call to address may reuse this connection. For the same host, it only
     * needs spare capacity and matching non-host address fields. For a different host
     * (coalescing), the connection must also be multiplexed, both routes must be direct and share
     * a socket address, the verifier check must pass, the certificate must cover the host, and the
     * pins must pass. Example: with a limit of 1 and one allocation, the first check returns
     * false.
     */
    public boolean isEligible(Address address, @Nullable Route route) {
        if (allocations.size() >= allocationLimit || noNewExchanges) return false;

        if (!Internal.instance.equalsNonHost(this.route.address(), address)) return false;

        // Same host as this connection's route. The non-host fields already matched, so reuse
        // needs nothing more.
        if (address.n().n().equals(route().address().n().n())) {
            return true;
        }

        // Only HTTP/2 or QUIC connections may carry a second host.
        if (http2Connection == null && quicConnection == null) {
            return false;
        }

        // Without the caller's route, the proxy and IP checks below cannot run.
        if (route == null) return false;


        // To coalesce requests to a different host, both routes must be direct.
        if (route.proxy().type() != Proxy.Type.DIRECT) {
            return false;
        }
        if (this.route.proxy().type() != Proxy.Type.DIRECT) {
            return false;
        }

        // The routes must share an IP address.
        if (!this.route.socketAddress().equals(route.socketAddress())) return false;

        // This connection's server certificate must cover the new host.
        if (route.address().f() != OkHostnameVerifier.INSTANCE) return false;
        // Coalescing is allowed only when the route's address uses OkHostnameVerifier.INSTANCE, the
        // same one certificateMatches verifies with.
        if (!certificateMatches(address.n())) return false;

        // Certificate pinning must match the host.
        try {
            // With no handshake, as on plaintext or QUIC, the pin check is skipped.
            if (handshake() != null) {
                address.a().a(address.n().n(), handshake().peerCertificates());
            }
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }

        return true; // The caller's address can be carried by this connection.
    }


    /**
     * QUIC health is decided entirely by the QUIC connection. For TCP, a closed or half-shut
     * socket fails; HTTP/2 asks its own connection; HTTP/1 probes the stream only when
     * doExtensiveChecks is set.
     */
    public boolean isHealthy(boolean doExtensiveChecks) {
        if (quicConnection != null) {
            return quicConnection.isHealthy();
        }
        if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        }

        if (http2Connection != null) {
            return http2Connection.isHealthy(System.nanoTime());
        }

        if (doExtensiveChecks) {
            try {
                int readTimeout = socket.getSoTimeout();
                try {
                    // A 1 ms timeout makes the probe read return almost at once. Data or end of
                    // stream answers inside the try, while no data throws SocketTimeoutException,
                    // which counts as alive.
                    socket.setSoTimeout(1);
                    if (source.v()) {
                        return false; // Stream is exhausted; socket is closed.
                    }
                    return true;
                } finally {
                    // The caller's timeout is restored whichever way the probe ends, because later
                    // exchanges read with it.
                    socket.setSoTimeout(readTimeout);
                }
            } catch (SocketTimeoutException ignored) {
                // Read timed out; socket is good.
            } catch (IOException e) {
                return false; // Couldn't read; socket is closed.
            }
        }

        return true;
    }

    /**
     * Logs the timeouts and retry count for the route, then picks the codec by transport: QUIC
     * first, then HTTP/2, then HTTP/1.1. Only the HTTP/1.1 path sets socket and stream timeouts
     * here; the multiplexed paths leave the socket alone, and startHttp2 cleared its timeout.
     */
    public ExchangeCodec newCodec(OkHttpClient client, Interceptor.Chain chain, StreamAllocation streamAllocation) throws SocketException {
        String protocol = quicConnection != null ? "quic" : "tcp";
        EventListenerStub finalEventListener = streamAllocation.eventListener;
        int maxRetryTimes = finalEventListener.retryCount(route);
        int connectTimeout = chain.b();
        int readTimeout = chain.c();
        finalEventListener.log(protocol, connectTimeout, readTimeout, maxRetryTimes, route);

        if (quicConnection != null) {
            return new QuicCodec(chain, streamAllocation, quicConnection, maxRetryTimes);
        } else if (http2Connection != null) {
            return new Http2ExchangeCodec(client, chain, streamAllocation, http2Connection);
        } else {
            socket.setSoTimeout(connectTimeout);
            source.timeout().timeout(connectTimeout, MILLISECONDS);
            sink.timeout().timeout(readTimeout, MILLISECONDS);
            return new Http1ExchangeCodec(client, streamAllocation, source, sink);
        }
    }

    /**
     * Opens QUIC using chain.h() as the connect timeout and marks the protocol as QUIC.
     * allocationLimit is filled in later by connect().
     */
    public final void connectQuic(Interceptor.Chain chain, int maxRetryTimes, int idleTimeoutMillis) throws IOException {
        int connectTimeout = chain.h();
        eventListener.log("quic", connectTimeout, maxRetryTimes, route);
        quicConnection = QuicConnection.connect(
                chain, route, connectTimeout, idleTimeoutMillis);
        protocol = Protocol.QUIC;
    }


    /**
     * The extended listener also receives the TLS session resume code; a plain EventListener gets
     * the standard two-argument callback.
     */
    public final void notifySecureConnectEnd(Call call, EventListener eventListener, int resumeCode) {
        if (eventListener instanceof EventListenerStub) {
            ((EventListenerStub) eventListener).secureConnectEnd(call, handshake, Integer.valueOf(resumeCode));
        } else {
            eventListener.secureConnectEnd(call, handshake);
        }
    }

    /**
     * Must run after socket, source and sink are set. It clears the socket read timeout so that
     * quiet periods between HTTP/2 frames do not fail the shared socket. It registers this object
     * as listener so that onSettings can update allocationLimit.
     */
    public final void startHttp2(int pingInterval) throws IOException {
        socket.setSoTimeout(0);
        http2Connection = new Http2Connection.Builder(true)
                .socket(socket, route.address().n().n(), source, sink)
                .listener(this)
                .pingIntervalMillis(pingInterval)
                .build();
        http2Connection.start();
    }


    /**
     * The ports must match. An exact host match passes at once. Otherwise a handshake is needed,
     * and the first peer certificate must verify for the new host.
     */
    public boolean certificateMatches(HttpUrl url) {
        if (url.B() != route.address().n().B()) return false;
        // Check the host.
        if (url.n().equals(route.address().n().n())) {
            return true;
        }

        return handshake != null && OkHostnameVerifier.INSTANCE.verify(url.n(), (X509Certificate) handshake.peerCertificates().get(0));
    }

    /**
     * The peer's settings can change the stream limit at any time. The new limit is written under
     * the pool lock, like every other write to allocationLimit.
     */
    @Override public void onSettings(Http2Connection connection) {
        synchronized (pool) {
            allocationLimit = connection.maxConcurrentStreams();
        }
    }

    /**
     * Streams the server opens on its own are refused at once.
     */
    @Override
    public void onStream(Http2Stream stream) throws IOException {
        stream.close(ErrorCode.REFUSED_STREAM);
    }

    /**
     * Closes the raw TCP socket, suppressing errors through Util.closeQuietly, and then any QUIC
     * connection.
     */
    public void closeQuietly() {
        Util.closeQuietly(rawSocket);
        if (quicConnection != null) {
            quicConnection.close();
        }
    }

    public boolean isMultiplexed() {
        return http2Connection != null || quicConnection != null;
    }

    public boolean isQuicReady() {
        if (quicConnection != null) {
            return quicConnection.isReady();
        }
        return false;
    }

    /**
     * Reuses this connection's buffered streams for a web socket. Closing them tells the
     * allocation the stream finished, with an unknown length of -1.
     */
    public RealWebSocket.Streams newWebSocketStreams(final StreamAllocation streamAllocation) {
        return new RealWebSocket.Streams(true, source, sink) {
            @Override public void close() throws IOException {
                streamAllocation.streamFinished(true, streamAllocation.codec(), -1L, null);
            }
        };
    }

    public Socket getSocket() {
        return socket;
    }

    @Override
    public Protocol protocol() {
        return protocol;
    }

    @Override
    public Handshake handshake() {
        return handshake;
    }

    /** Milliseconds since the connection was established, or -1 if it never was. */
    public long connectedMillis() {
        // Example: if idleStartMillis was set 2000 ms ago, this returns 2000.
        return idleStartMillis < 0L ? -1L : System.currentTimeMillis() - idleStartMillis;
    }

    @Override
    public String toString() {
        return "Connection{"
                + route.address().n().n() + ":" + route.address().n().B()
                + ", proxy="
                + route.proxy()
                + " hostAddress="
                + route.socketAddress()
                + " cipherSuite="
                + (handshake != null ? handshake.cipherSuite() : "none")
                + " protocol="
                + protocol
                + '}';
    }

    /**
     * Runs connection attempts in a loop until one succeeds or a retry is refused. Before the loop
     * it checks that the connection is not already connected, that plaintext routes have CLEARTEXT
     * in their specs and platform permission, and that HTTPS routes do not ask for
     * H2_PRIOR_KNOWLEDGE. Each attempt takes the tunnel, race, QUIC or plain path depending on the
     * route and the call's connect mode. On failure, every transport field is cleared and the
     * exception is chained before retry is considered.
     */
    public void connect(
            Interceptor.Chain chain,
            int pingInterval,
            boolean connectionRetryEnabled,
            Call call,
            EventListener cListener,
            int idleTimeoutMillis) {
        if (protocol != null) {
            throw new IllegalStateException("already connected");
        }
        List<ConnectionSpec> connectionSpecs = route.address().b();
        ConnectionSpecSelector connectionSpecSelector = new ConnectionSpecSelector(connectionSpecs);
        if (route.address().l() == null) {
            if (!connectionSpecs.contains(ConnectionSpec.CLEARTEXT)) {
                throw new RouteException(new UnknownServiceException(
                        "CLEARTEXT communication not enabled for client"));
            }
            String host = route.address().n().n();
            if (!Platform.get().isCleartextTrafficPermitted(host)) {
                RouteException e = new RouteException(new UnknownServiceException(
                        "CLEARTEXT communication to " + host + " not permitted by network security policy"));
                throw e;
            }
        } else if (route.address().g().contains(Protocol.H2_PRIOR_KNOWLEDGE)) {
            throw new RouteException(new UnknownServiceException(
                    "H2_PRIOR_KNOWLEDGE cannot be used with HTTPS"));
        }

        // The cast throws ClassCastException for any listener that is not an EventListenerStub;
        // the log and race calls below rely on it.
        eventListener = (EventListenerStub) cListener;
        int maxRetryTimes = eventListener.retryCount(route);
        RouteException routerException = null;
        while (true) {
            try {
                if (route.requiresTunnel()) {
                    //隧道链接
                    connectResult.reset();
                    int connectTimeout = chain.request().f();
                    // The request's own timeout is used only when it lies strictly between 5000
                    // and 30000 ms; otherwise chain.h() is used. Example: 8000 is kept, while 5000
                    // or 30000 fall back to chain.h().
                    if (connectTimeout <= 5000 || connectTimeout >= 30000) {
                        connectTimeout = chain.h(); //取默认
                    }
                    int readTimeout = chain.b();
                    int writeTimeout = chain.c();
                    eventListener.log("tcp_tunnel", connectTimeout, maxRetryTimes, route);
                    establishTunnel(connectTimeout, readTimeout, writeTimeout, call, cListener);
                    // establishTunnel leaves rawSocket null only after 21 rounds that all ended
                    // with the proxy closing. Breaking out here lets the check after the loop
                    // raise the tunnel error.
                    if (rawSocket == null) {
                        break;
                    }
                    connectSecure(connectionSpecSelector, pingInterval, call, cListener);
                } else if (RequestExtFunc.INSTANCE.connectMode(call.request()) == ConnectMode.MUTI_RACE) {
                    //竞速connect
                    eventListener.raceStart(call);
                    cListener.connectStart(call, route.socketAddress(), route.proxy());
                    connectRace(chain, pingInterval, call, connectionSpecSelector, maxRetryTimes, idleTimeoutMillis);
                } else if (RequestExtFunc.INSTANCE.connectMode(call.request()) == ConnectMode.QUIC) {
                    cListener.connectStart(call, route.socketAddress(), route.proxy());
                    connectQuic(chain, maxRetryTimes, idleTimeoutMillis);
                } else {
                    //普通的connect
                    connectResult.reset();
                    int connectTimeout = chain.request().f();
                    if (connectTimeout <= 5000 || connectTimeout >= 30000) {
                        connectTimeout = chain.h(); //取默认
                    }
                    int readTimeout = chain.b();
                    eventListener.log("tcp_tcp", connectTimeout, maxRetryTimes, route);
                    connectSocket(connectTimeout, readTimeout, call, cListener);
                    connectSecure(connectionSpecSelector, pingInterval, call, cListener);
                }
                // Reached only when the chosen path returned normally. The time recorded here is
                // what connectedMillis measures from.
                cListener.connectEnd(call, route.socketAddress(), route.proxy(), protocol);
                this.idleStartMillis = System.currentTimeMillis();
                break;
            } catch (IOException e) {
                // Both sockets are closed and every transport field is reset, so the next attempt
                // starts like a fresh connection.
                Util.closeQuietly(socket);
                Util.closeQuietly(rawSocket);

                socket = null;
                rawSocket = null;
                source = null;
                sink = null;
                handshake = null;
                protocol = null;
                http2Connection = null;
                quicConnection = null;
                //透传对应的IP
                InetAddress address = route.socketAddress().getAddress();
                // The target IP is recorded on the call, or an empty string when the address has
                // no host address text.
                if (address != null) {
                    String targetIp = address.getHostAddress();
                    if (targetIp == null) {
                        targetIp = "";
                    }
                    CallExtFunc.setTargetIp(call, targetIp);
                }
                cListener.connectFailed(
                        call,
                        route.socketAddress(),
                        route.proxy(),
                        null /* closedProtocol */,
                        e);
                // Joins the message with its cause's message, so message A with cause message B
                // becomes "A cause by B". The result is stored for the DNS report.
                Throwable cause = e.getCause();
                String msg = e.getMessage();
                if (cause != null) {
                    msg += " cause by " + cause.getMessage();
                }
                connectResult.setMsg(msg);

                // The first failure becomes the RouteException that is finally thrown; later
                // failures are attached to it, so the caller sees every attempt.
                if (routerException == null) {
                    routerException = new RouteException(e);
                } else {
                    routerException.addConnectException(ExceptionExtFunc.INSTANCE.createExIOException(e, route, call));
                }

                // A retry happens only if retries are enabled and the spec selector accepts this
                // failure; otherwise the gathered exception ends the loop.
                if (!connectionRetryEnabled || !connectionSpecSelector.connectionFailed(e)) {
                    throw routerException;
                }
            } finally {
                // Runs after every attempt, whether it succeeded or failed, so a DnsStub gets one
                // report per attempt.
                Dns dns = route.address().c();
                if (dns instanceof DnsStub) {
                    ((DnsStub) dns).reportConnectResult(route, connectResult);
                }
            }
        }
        // A tunnel route with a null rawSocket means establishTunnel used up its 21 attempts.
        if (route.requiresTunnel() && rawSocket == null) {
            RouteException exception = new RouteException(new ProtocolException("Too many tunnel connections attempted: "
                    + 21));
            throw exception;
        }

        // Multiplexed transports set the stream limit here; HTTP/1.1 keeps a limit of 1.
        if (http2Connection != null) {
            synchronized (pool) {
                allocationLimit = http2Connection.maxConcurrentStreams();
            }
        } else if (quicConnection != null) {
            synchronized (pool) {
                allocationLimit = quicConnection.maxConcurrentStreams();
                Log.d("CallTrackHelper", "allocationLimit : " + allocationLimit);
            }
        }
    }

    /**
     * Races QUIC against TCP plus TLS, using one connect timeout chosen by the same 5000 to 30000
     * ms rule as connect(). Each task offers a ConnectPlan to its sink, and the accepted plan's
     * connect() copies the winner's transport into this connection. A refused loser is not simply
     * dropped: it is put into the pool as a separate connection while the pool holds fewer than
     * the cap for that protocol, and closed otherwise.
     */
    public final void connectRace(Interceptor.Chain chain, int pingInterval, Call call,
                             ConnectionSpecSelector connectionSpecSelector, int maxRetryTimes,
                             int idleTimeoutMillis) throws IOException {
        int requestTimeout = chain.request().f();
        int connectTimeout = (requestTimeout <= 5000 || requestTimeout >= 30000)
                ? chain.h() //取默认
                : requestTimeout;
        int readTimeout = chain.b();
        eventListener.log(connectTimeout, maxRetryTimes, route);
        RaceCoordinator coordinator = new RaceCoordinator();
        coordinator.race(connectTimeout, 0, new RaceTask() {

            @Override public void execute(@NotNull ResultSink sink) throws IOException {
                eventListener.raceQuicStart(call, connectTimeout);
                try {
                    QuicConnection quicConnection = QuicConnection.connect(
                            chain, route, connectTimeout, idleTimeoutMillis);
                    // A refused offer means the other transport won. This finished QUIC connection
                    // is pooled for later calls while the pool holds fewer than 4 QUIC
                    // connections to the address; otherwise it is cancelled.
                    if (!sink.offer(new QuicRaceCallback(quicConnection))) {
                        eventListener.raceQuicResult(call, false, null);
                        synchronized (pool) {
                            if (pool.connectionCount(route.address(), Protocol.QUIC) < 4) {
                                // The loser is built on a new Route made from this one and gets
                                // its own stream limit and idle times, so later calls can take it
                                // from the pool.
                                HybridConnection newConnection = new HybridConnection(pool, new Route(route));
                                newConnection.eventListener = eventListener;
                                newConnection.quicConnection = quicConnection;
                                newConnection.allocationLimit = quicConnection.maxConcurrentStreams();
                                newConnection.protocol = Protocol.QUIC;
                                newConnection.idleStartMillis = System.currentTimeMillis();
                                newConnection.idleStartNanos = System.nanoTime();
                                Internal.instance.put(pool, newConnection);
                            } else {
                                quicConnection.cancel();
                            }
                        }
                    } else { // Cancel tcp, accept quic
                        eventListener.raceQuicResult(call, true, null);
                    }
                } catch (Exception e) {
                    eventListener.raceQuicResult(call, false, e);
                    throw e;
                }
            }
        }, new RaceTask() {
            @Override public void execute(@NotNull ResultSink sink) throws IOException {
                eventListener.raceTcpStart(call);
                // Resets connectResult for this TCP attempt; the socket and TLS success flags are
                // set below as each step completes.
                connectResult.reset();
                TcpConnector tcpConnector = new TcpConnector();
                try {
                    tcpConnector.connectSocket(route, connectTimeout, readTimeout,
                                   call);
                    connectResult.setSocketSucc(true);
                    // Same plaintext rule as connectSecure: with no value from
                    // route.address().l(), the raw socket is used as HTTP/2 with prior knowledge
                    // or as HTTP/1.1.
                    if (route.address().l() == null) {
                        if (route.address().g().contains(Protocol.H2_PRIOR_KNOWLEDGE)) {
                            tcpConnector.setSocket(tcpConnector.getRawSocket());
                            tcpConnector.setProtocol(Protocol.H2_PRIOR_KNOWLEDGE);
                        } else {
                            tcpConnector.setSocket(tcpConnector.getRawSocket());
                            tcpConnector.setProtocol(Protocol.HTTP_1_1);
                        }
                    } else {
                        tcpConnector.connectTls(route, connectionSpecSelector);
                        connectResult.setTlsSucc(true);
                    }
                } catch (Exception e) {
                    eventListener.raceTcpResult(call, false, e, null);
                    // A failed TCP side closes what its connector opened before rethrowing.
                    tcpConnector.close();
                    throw e;
                }
                if (!sink.offer(new TcpRaceCallback(tcpConnector))) {
                    eventListener.raceTcpResult(call, false, null, null);
                    //判断连接池中对应的connection数量，连接池中复用的连接如果超过目标值则释放
                    synchronized (pool) {
                        // TCP losers are capped at 2 pooled connections per address and protocol;
                        // with 2 already pooled, the connector is closed.
                        if (pool.connectionCount(route.address(), tcpConnector.getProtocol()) < 2) {
                            HybridConnection newConnection = new HybridConnection(pool, new Route(route));
                            newConnection.eventListener= eventListener;
                            newConnection.protocol = tcpConnector.getProtocol();
                            newConnection.socket = tcpConnector.getSocket();
                            newConnection.rawSocket = tcpConnector.getRawSocket();
                            newConnection.handshake = tcpConnector.getHandshake();
                            newConnection.source = tcpConnector.getSource();
                            newConnection.sink = tcpConnector.getSink();
                            newConnection.idleStartMillis = System.currentTimeMillis();
                            newConnection.idleStartNanos = System.nanoTime();
                            // Starts at 1 and is raised only if HTTP/2 starts below.
                            newConnection.allocationLimit = 1;

                            // An HTTP/2 loser needs its own Http2Connection before it can be
                            // pooled. If starting it throws, the connector is closed and nothing
                            // is pooled.
                            if (newConnection.protocol == Protocol.HTTP_2 || newConnection.protocol == Protocol.H2_PRIOR_KNOWLEDGE) {
                                try {
                                    newConnection.startHttp2(pingInterval);
                                    newConnection.allocationLimit = newConnection.http2Connection.maxConcurrentStreams();
                                } catch (Exception e) {
                                    tcpConnector.close();
                                    return;
                                }
                            }
                            Internal.instance.put(pool, newConnection);
                        } else {
                            tcpConnector.close();
                        }
                    }
                } else {
                    eventListener.raceTcpResult(call, true, null, tcpConnector.getProtocol());
                }
            }
        }).connect(connectionSpecSelector, pingInterval, call);
    }

    /**
     * Opens rawSocket: from route.address().k() for direct and HTTP proxies, or a Socket bound to
     * the proxy otherwise. It sets the read timeout, connects with connectTimeout, and wraps
     * buffered streams around the socket.
     */
    public final void connectSocket(int connectTimeout, int readTimeout, Call call,
                               EventListener eventListener) throws IOException {
        Proxy proxy = route.proxy();
        Address address = route.address();

        rawSocket = (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.HTTP)
                ? address.k().createSocket()
                : new Socket(proxy);
        eventListener.connectStart(call, route.socketAddress(), proxy);
        NetworkType networkType = address.o;
        // When the address asks for a network other than the default, the socket is bound through
        // DualNetworkManager. address.o is then overwritten with what bindSocket returns, or with
        // DEFAULT when no manager is available.
        if (NetworkType.DEFAULT != networkType) {
            DualNetworkManager instance = DualNetworkManager.tryGetInstance();
            address.o = instance != null ? instance.bindSocket(rawSocket, networkType) : NetworkType.DEFAULT;
        }

        rawSocket.setSoTimeout(readTimeout);
        try {
            Platform.get().connectSocket(rawSocket, route.socketAddress(), connectTimeout);
        } catch (ConnectException e) {
            // Wraps the failure with the target address, keeping the original exception as its
            // cause. The end event still fires before rethrowing.
            ConnectException ce = new ConnectException("Failed to connect to " + route.socketAddress());
            ce.initCause(e);
            CallExtFunc.addCallException(call, "CONNECT_SOCKET_END", ce);
            eventListener.connectSocketEnd(call, route.socketAddress(), proxy);
            throw ce;
        }
        connectResult.setSocketSucc(true);
        try {
            source = Okio.buffer(Okio.source(rawSocket));
            sink = Okio.buffer(Okio.sink(rawSocket));
        } catch (NullPointerException npe) {
            if ("throw with null exception".equals(npe.getMessage())) {
                CallExtFunc.addCallException(call, "CONNECT_SOCKET_END", npe);
                eventListener.connectSocketEnd(call, route.socketAddress(), proxy);
                throw new IOException(npe);
            }
        }
        eventListener.connectSocketEnd(call, route.socketAddress(), proxy);
    }

    /**
     * Wraps rawSocket in TLS and returns the session resume code, or -1 when the session holds no
     * Integer under that key. On success it replaces socket, source, sink, handshake and protocol.
     * On any failure the SSL socket is closed in finally, and those fields keep their earlier
     * values.
     */
    public final int connectTlsSocket(ConnectionSpecSelector connectionSpecSelector) throws IOException {
        int resume_code = -1;
        Address address = route.address();
        SSLSocketFactory sslSocketFactory = address.l();
        boolean success = false;
        SSLSocket sslSocket = null;
        try {
            String hostName = address.n().n();
            // When the URL host is an IP literal and address.d() is not empty, that value becomes
            // the host name for socket creation, TLS extensions and verification.
            if (Util.verifyAsIpAddress(hostName) && !TextUtils.isEmpty(address.d())) {
                hostName = address.d();
            }
            // Create the wrapper over the connected socket.
            sslSocket = (SSLSocket) sslSocketFactory.createSocket(
                    rawSocket, hostName, address.n().B(), true /* autoClose */);

            // The selector applies a connection spec to the socket; TLS extensions are set up only
            // when that spec supports them.
            ConnectionSpec connectionSpec = connectionSpecSelector.configureSecureSocket(sslSocket);
            if (connectionSpec.supportsTlsExtensions()) {
                Platform.get().configureTlsExtensions(sslSocket, hostName, address.g());
            }

            // Force handshake. This can throw!
            sslSocket.startHandshake();
            SSLSession sslSocketSession = sslSocket.getSession();
            Object resumeCode = sslSocketSession.getValue("key_session_resume");
            if (resumeCode instanceof Integer) {
                resume_code = (int) (resumeCode);
            }
            // Verify that the socket's certificates are acceptable for the target host.
            Handshake unverifiedHandshake = Handshake.get(sslSocketSession);
            // Verification uses hostName, which may be the replacement name chosen above, while
            // the error messages show the URL host.
            if (!address.f().verify(hostName, sslSocketSession)) { //自行校验证书
                List<Certificate> peerCertificates = unverifiedHandshake.peerCertificates();
                if (!peerCertificates.isEmpty()) {
                    X509Certificate cert = (X509Certificate) peerCertificates.get(0);
                    throw new SSLPeerUnverifiedException("Hostname " + address.n().n()
                               + " not verified:"
                               + "\n    certificate: " + CertificatePinner.pin(cert)
                               + "\n    DN: " + cert.getSubjectDN().getName()
                               + "\n    subjectAltNames: " + OkHostnameVerifier.allSubjectAltNames(cert));
                } else {
                    throw new SSLPeerUnverifiedException(
                            "Hostname " + address.n().n() + " not verified (no certificates)");
                }
            }

            // Runs after hostname verification and uses the URL host. If it throws, success stays
            // false and finally closes the socket.
            address.a().a(
                    address.n().n(), unverifiedHandshake.peerCertificates());
            String maybeProtocol = connectionSpec.supportsTlsExtensions()
                    ? Platform.get().getSelectedProtocol(sslSocket)
                    : null;
            socket = sslSocket;
            source = Okio.buffer(Okio.source(socket));
            sink = Okio.buffer(Okio.sink(socket));
            handshake = unverifiedHandshake;
            // With no protocol from the handshake, or a spec without TLS extensions, the protocol
            // falls back to HTTP/1.1.
            protocol = maybeProtocol != null
                    ? Protocol.get(maybeProtocol)
                    : Protocol.HTTP_1_1;
            success = true;
        } catch (AssertionError e) {
            // An Android getsockname AssertionError becomes an IOException, so connect() handles
            // it like any other connect failure; other AssertionErrors propagate unchanged.
            if (Util.isAndroidGetsocknameError(e)) {
                throw new IOException(e);
            }
            throw e;
        } finally {
            if (sslSocket != null) {
                // Runs whether or not the handshake succeeded, once an SSL socket was created.
                Platform.get().afterHandshake(sslSocket);
            }
            if (!success) {
                Util.closeQuietly(sslSocket);
            }
        }
        return resume_code;
    }

    /**
     * Opens a socket and sends CONNECT, up to 21 times. A null result from createTunnel means the
     * tunnel is ready, and the socket fields stay set. A non-null result means the proxy closed
     * after an auth challenge, so the socket and streams are dropped and the loop retries with the
     * new request. After 21 such rounds rawSocket is left null for connect() to report.
     */
    public final void establishTunnel(int connectTimeout, int readTimeout, int writeTimeout,
                                 Call call,
                                 EventListener cListener) throws IOException {
        Request tunnelRequest = preemptiveProxyRequest();
        HttpUrl url = tunnelRequest.t();
        int attemptedConnections = 0;
        while (true) {
            if (attemptedConnections >= 21) break;
            attemptedConnections++;
            //建立tcp连接，1.建立连接 2.建立流
            connectSocket(connectTimeout, readTimeout, call, cListener);
            //连接connect proxy服务
            tunnelRequest = createTunnel(readTimeout, writeTimeout, tunnelRequest, url);

            if (tunnelRequest == null) break; // Tunnel successfully created.

            // The proxy decided to close the connection after an auth challenge. We need to create a new
            // one.
            Util.closeQuietly(rawSocket);
            rawSocket = null;
            sink = null;
            source = null;
            // Each dropped socket still gets a connectEnd event, with whatever protocol is set at
            // that point.
            cListener.connectEnd(call, route.socketAddress(), route.proxy(), protocol);
        }
    }

    /**
     * Holds the QUIC connection that won the race; its connect() installs it on the enclosing
     * HybridConnection.
     */
    public class QuicRaceCallback implements ConnectPlan {
        public QuicConnection quicConnection;

        public QuicRaceCallback(QuicConnection quicConnection) {
            this.quicConnection = quicConnection;
        }

        @Override
        public void connect(@NotNull ConnectionSpecSelector connectionSpecSelector, int pingInterval, @NotNull Call call) throws IOException {
            // Needs the explicit outer reference because this class has its own field with the
            // same name.
            HybridConnection.this.quicConnection = quicConnection;
            // The QUIC winner brings its stream limit and QUIC. connect() sets allocationLimit
            // again from the same value after the race.
            allocationLimit = quicConnection.maxConcurrentStreams();
            protocol = Protocol.QUIC;
            idleStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Holds the TCP connector that won the race; its connect() moves the connector's transport
     * into the enclosing HybridConnection.
     */
    public class TcpRaceCallback implements ConnectPlan {
        public TcpConnector tcpConnector;

        public TcpRaceCallback(TcpConnector tcpConnector) {
            this.tcpConnector = tcpConnector;
        }

        @Override
        public void connect(@NotNull ConnectionSpecSelector connectionSpecSelector, int pingInterval, @NotNull Call call) throws IOException {
            // Copies every transport field from the winning connector. HTTP/2 protocols then get
            // an Http2Connection, which registers the enclosing connection as listener.
            protocol = tcpConnector.getProtocol();
            socket = tcpConnector.getSocket();
            rawSocket = tcpConnector.getRawSocket();
            handshake = tcpConnector.getHandshake();
            source = tcpConnector.getSource();
            sink = tcpConnector.getSink();
            if (protocol == Protocol.HTTP_2 || protocol == Protocol.H2_PRIOR_KNOWLEDGE) {
                startHttp2(pingInterval);
            }
        }
    }
}
