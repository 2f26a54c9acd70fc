/*
 * Collects timing and outcome metrics for one OkHttp call from its event callbacks, then reports
 * them in a single upload through a TrackAdapter. Callers invoke the methods in OkHttp event
 * order: callStart, then for each stream attempt newSteam, DNS, connect, TLS, connectionAcquired
 * and the request and response phases, and finally callEnd or callFailed. Each phase stores a
 * start time from SystemClock.uptimeMillis, and its end method turns that into a duration, kept
 * both as a latest value and in a per-phase list. The shared stage string records the phase in
 * progress, so failures are attributed to it. Upload waits until the callend counter reaches zero,
 * and race branches raise that counter.
 */
package com.heytap.okhttp.extension.track

import android.os.Build
import android.os.SystemClock

import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.util.default
import com.heytap.nearx.net.track.TrackAdapter
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatRateHelper
import com.heytap.okhttp.extension.track.bean.CallStage
import com.heytap.okhttp.extension.track.bean.ConnInfo
import com.heytap.okhttp.extension.track.bean.ConnRetry
import com.heytap.okhttp.extension.track.bean.RaceInfo
import com.heytap.okhttp.extension.track.bean.RaceQuicInfo
import com.heytap.okhttp.extension.track.bean.RaceTcpInfo
import com.heytap.okhttp.extension.track.bean.RetryRquest

import app.connection.HybridConnection

import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Route

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Call
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.connectMode
import okhttp3.isZeroRtt
import okhttp3.reUseMode

/**
 * Every field describes a single call, and nothing resets the lists, counters or adapter contents,
 * so an instance reused for another call would mix both calls' data.
 */
class CallTrackHelper(private val statHelper: HttpStatHelper) {

    private var requestHeadersTime: Long = 0L
    private var requestBodyTime: Long = 0L
    private var responseHeadersTime: Long = 0L
    private var responseBodyTime: Long = 0L
    private var requestTime: Long = 0L

    private var dnsTime: Long = 0L
    private var connectTime: Long = 0L
    private var tlsTime: Long = 0L
    private var callStartTime: Long = 0L
    private var raceStartTime: Long = 0L
    private var connRetryStartTime: Long = 0L
    private var tlsVersion: String? = null

    /**
     * Starts at -1 and is overwritten by secureConnectEnd, possibly with null; track reports it
     * only for connections that were not reused.
     */
    private var tlsReuse: Int? = -1
    private var dnsStartTime: Long = 0L
    private var connectStartTime: Long = 0L
    private var tlsStartTime: Long = 0L
    private var requestHeadersStartTime: Long = 0L
    private var requestBodyStartTime: Long = 0L
    private var responseHeadersStartTime: Long = 0L
    private var responseBodyStartTime: Long = 0L
    private val logger: Logger = statHelper.logger
    /**
     * Each time list gets one entry per occurrence of its phase across all stream attempts, while
     * the matching scalar field keeps only the latest value; track sends both.
     */
    private var requestHeadersTimeList: ArrayList<Long> = ArrayList()
    private var requestBodyTimeList: ArrayList<Long> = ArrayList()
    private var responseHeadersTimeList: ArrayList<Long> = ArrayList()
    private var responseBodyTimeList: ArrayList<Long> = ArrayList()
    private var requestTimeList: ArrayList<Long> = ArrayList()
    private var tlsTimeList: ArrayList<Long> = ArrayList()
    private var connTimeList: ArrayList<Long> = ArrayList()
    /**
     * These totals accumulate over every stream of the call, unlike failedIpCount, which newSteam
     * resets per stream.
     */
    private var totalFailedIpCount: Int = 0
    private var totalConnCount: Int = 0
    private var retryStartTime: Long = 0L

    // retry 的序列
    private var retryCount: Int = -1
    /**
     * Set by raceStart and never cleared, so every later connectStart in this call attaches the
     * race info to its ConnRetry.
     */
    private var isRace: Boolean = false
    /**
     * These point at the newest entries of connInfoList, retryInfoList and the current ConnInfo's
     * conn_retry_list, so event methods edit the current attempt in place while the lists keep the
     * history for track.
     */
    private var connInfo: ConnInfo? = null
    private var retryRquest: RetryRquest? = null
    private var connRetry: ConnRetry? = null
    private var raceInfo: RaceInfo? = null
    private val connInfoList: ArrayList<ConnInfo> = ArrayList()
    private val retryInfoList: ArrayList<RetryRquest> = ArrayList()
    /**
     * Key/value pairs accumulate on this adapter from callStart onward, and track finally sends
     * them all in one event.
     */
    private val trackAdapter = TrackAdapter.create(statHelper.context, statHelper.statisticSdkCaller, logger)
    /**
     * The thread id is the one that constructed this helper, not the thread that later logs.
     */
    private val TAG = "CallTrackHelper " + Thread.currentThread().id
    private var carrierType: String = ""
    private var stage: String = CallStage.UNKNWON.value()
    /**
     * Starts at 1 for the call's own end. Each race start adds one, and callEnd, callFailed and
     * each race result subtract one, so track runs once at zero. For example, a raced call goes 1
     * to 3, then 2 after the TCP result, 1 after the QUIC result and 0 at callEnd. Because the
     * decrement is atomic, only one caller sees zero.
     */
    private var callend: AtomicInteger = AtomicInteger(1)
    private var failedIpCount: Int = 0
    private var desp_ip: String = ""
    private var protocolStr = ""
    private var statRateHelper: StatRateHelper = statHelper.statRateHelper
    private val deviceInfo = statHelper.deviceInfo
    /**
     * Race start methods copy raceInfo and raceStartTime into the calling thread, so the matching
     * result method reads that snapshot even if raceStart runs again. A result method called on
     * another thread gets null and skips its race block.
     */
    private var threadLocalRaceStartTime = ThreadLocal<Long>()
    private var threadLocalRaceInfo = ThreadLocal<RaceInfo>()
    /**
     * Resolved on first use, which is the package_name entry in callStart.
     */
    private val apkInfo by lazy {
        HeyCenter.getService(IApkInfo::class.java)
    }


    //上传数据
    private fun track() {
        // When the rate helper refuses, the method returns without saving or sending, so nothing
        // collected for this call is reported.
        if (!statRateHelper.canUpload()) {
            return
        }
        // The list fields are turned into text with toString and passed through jsonReplace before
        // being added.
        trackAdapter
                .add("dns_time", "$dnsTime")
                .add("connect_time", "$connectTime")
                .add("connect_time_list", jsonReplace(connTimeList.toString()))
                .add("tls_time", "$tlsTime")
                .add("tls_time_list", jsonReplace(tlsTimeList.toString()))
                .add("write_header_time", "$requestHeadersTime")
                .add("write_header_time_list", jsonReplace(requestHeadersTimeList.toString()))
                .add("write_body_time", "$requestBodyTime")
                .add("write_body_time_list", jsonReplace(requestBodyTimeList.toString()))
                .add("request_time", "$requestTime")
                .add("request_time_list", jsonReplace(requestTimeList.toString()))
                .add("read_header_time", "$responseHeadersTime")
                .add("read_header_time_list", jsonReplace(responseHeadersTimeList.toString()))
                .add("read_body_time", "$responseBodyTime")
                .add("read_body_time_list", jsonReplace(responseBodyTimeList.toString()))
                .add("dest_ip", desp_ip)
                .add("protocol", protocolStr)
                .add("conn_extra", jsonReplace(connInfoList.toString()))
                .add("is_race", "$isRace")
                .add("total_failed_ip_count", "$totalFailedIpCount")
                .add("total_conn_count", "$totalConnCount")
                .add("retry_count", "$retryCount")
                .add("is_reuse", "${connInfo?.is_reuse}")
                .add("tls_version", tlsVersion)
                .add("tap_glsb_key", deviceInfo?.tapGlsbKey)
        // newSteam marks a ConnInfo as reused, and connectStart clears that flag. tls_reuse is
        // therefore added only when a new connection was dialed, or when no stream was ever
        // started.
        if (connInfo == null || connInfo?.is_reuse != true) {
            trackAdapter.add("tls_reuse", if (tlsReuse != null) "$tlsReuse" else null)
        }
        // Saving happens only after canUpload has passed, just before the event is sent.
        statRateHelper.save()
        trackAdapter.track(20214, "10000", "10012")
    }

    /**
     * This overload and the two below only write debug logs and change no tracked state.
     */
    fun log(connectTimeout: Int, retryCount: Int, route: Route?) {
        logger.d(TAG, " connect_muti_race  connectTimeout=${connectTimeout} "
                + "retryCount=$retryCount  route=$route")
    }

    fun log(
            protocol: String,
            readTimeout: Int,
            writeTimeout: Int,
            retryCount: Int,
            route: Route?
    ) {
        logger.d(TAG, "request_protocol =$protocol " +
                "readTimeout=$readTimeout writeTimeout=$writeTimeout retryCount=$retryCount"
                + "  route=$route")
    }

    fun log(protocol: String, connectTimeout: Int, retryCount: Int, route: Route?) {
        logger.d(TAG, "connect_protocol =$protocol connectTimeout=${connectTimeout} "
                + "retryCount=$retryCount  route=$route")
    }

    /**
     * callStartTime is the base for call_time in callEnd and callFailed. carrierType is cached
     * here so that each ConnInfo created by newSteam can copy it.
     */
    fun callStart(call: Call) {
        logger.d(TAG, "callStart:${call.request().url()}" +
                " connectMode:${call.request().connectMode} reUseMode:${call.request().reUseMode}" +
                " isZeroRtt:${call.request().isZeroRtt}")
        callStartTime = SystemClock.uptimeMillis()
        carrierType = "${deviceInfo?.getCarrierNameIfWifi()}"
        trackAdapter
                .add("method", call.request()?.method())
                .add("sdk_version", "3.12.12.338.3")
                .add("path", call.request()?.url()?.encodedPath()?.default())
                .add("package_name", apkInfo?.packageName())
                .add("os_version", Build.VERSION.RELEASE)
                .add("model", Build.MODEL)
                .add("network_type", deviceInfo?.getNetworkType())
                .add("network_connected", "${deviceInfo?.isConnectNet}")
                .add("carrier", carrierType)
                .add("domain", call.request().url().host())
                .add("connect_mode", call.request().connectMode.toString())
    }

    /**
     * If the failure happened while connecting (socket or TLS stage), the connect span from
     * connectStartTime is closed and recorded as failed on the current ConnInfo. This method does
     * not touch callend, so a later callEnd or callFailed is still needed to upload.
     */
    fun streamFailed(call: Call, e: Exception) {
        logger.d(TAG, "streamFailed ${call.request().url()},start recover judge:${detail(e)}")
        if (CallStage.SOKCET_CONNECT.value() == stage || CallStage.TLS_CONNECT.value() == stage) {
            connectTime = SystemClock.uptimeMillis() - connectStartTime
            connTimeList.add(connectTime)
            connInfo?.apply {
                conn_time = connectTime
                conn_success = false
                conn_ex_name = e.javaClass.name
                conn_ex_message = e.message
                conn_ex_cause_name = e.cause?.javaClass?.name
                conn_ex_cause_message = e.cause?.message
                failed_ip_count = failedIpCount
            }
        }
        // Cleared so that the next connectStart begins a new connect span instead of extending
        // this failed one.
        connectStartTime = 0L
        // The newest retry record gets this stream's duration, exception details and the stage
        // where it broke.
        retryInfoList.lastOrNull()?.apply {
            retry_time = SystemClock.uptimeMillis() - retryStartTime
            retry_ex_name = e.javaClass.name
            retry_ex_message = e.message
            retry_ex_cause_name = e.cause?.javaClass?.name
            retry_ex_cause_message = e.cause?.message
            request_success = false
            retry_ex_stage = stage
        }
    }

    /**
     * Closes the latest retry record with the failure and adds retry_extra only if a record
     * exists, that is, after at least one newSteam. response_code is derived from the throwable by
     * type().
     */
    fun callFailed(call: Call, ioe: Throwable) {
        logger.d(TAG, "callFailed ${call.request().url()} ex ${detail(ioe)}")
        retryInfoList.lastOrNull()?.apply {
            retry_time = SystemClock.uptimeMillis() - retryStartTime
            retry_ex_name = ioe.javaClass.name
            retry_ex_message = ioe.message
            retry_ex_cause_name = ioe.cause?.javaClass?.name
            retry_ex_cause_message = ioe.cause?.message
            request_success = false
            retry_ex_stage = stage
            trackAdapter.add("retry_extra", jsonReplace(retryInfoList.toString()))
        }
        // Measured from callStart, so it spans every retry and race of the call.
        val call_time = SystemClock.uptimeMillis() - callStartTime
        trackAdapter
                .add("call_exception", ioe.toString())
                .add("response_code", type(ioe))
                .add("call_success", "false")
                .add("call_time", "$call_time")
        if (callend.decrementAndGet() == 0) {
            track()
        }
    }

    /**
     * retryCount starts at -1 and the first newSteam makes it 0, so retry_extra is added only
     * after a second stream attempt. For example, two newSteam calls give retryCount 1 and a list
     * of two records.
     */
    fun callEnd(call: Call) {
        logger.d(TAG, "callEnd ${call.request().url()}")
        retryInfoList.lastOrNull()?.apply {
            retry_time = SystemClock.uptimeMillis() - retryStartTime
            if (retryCount > 0) {
                trackAdapter.add("retry_extra", jsonReplace(retryInfoList.toString()))
            }
        }
        val call_time = SystemClock.uptimeMillis() - callStartTime
        trackAdapter
                .add("call_success", "true")
                .add("call_time", "$call_time")
        logger.d(TAG, "call_time : $call_time")
        logger.d(TAG, "callEnd ${call.request().url()}")
        if (callend.decrementAndGet() == 0) {
            track()
        }
    }

    /**
     * requestHeadersStartTime also starts the requestTime span, which responseHeadersStart closes.
     */
    fun requestHeadersStart(call: Call) {
        logger.d(TAG, "requestHeadersStart ${call.request().url()}")
        retryRquest?.retry_dest_ip = desp_ip
        requestHeadersStartTime = SystemClock.uptimeMillis()
        stage = CallStage.WRITE_HEADER.value()
    }

    fun requestHeadersEnd(call: Call, request: Request) {
        logger.d(TAG, "requestHeadersEnd ${call.request().url()}")
        requestHeadersTime = SystemClock.uptimeMillis() - requestHeadersStartTime
        requestHeadersTimeList.add(requestHeadersTime)
    }

    fun requestBodyStart(call: Call) {
        logger.d(TAG, "requestBodyStart ${call.request().url()}")
        requestBodyStartTime = SystemClock.uptimeMillis()
        stage = CallStage.WRITE_BODY.value()
    }

    fun requestBodyEnd(call: Call, l: Long) {
        logger.d(TAG, "requestBodyEnd ${call.request().url()}")
        requestBodyTime = SystemClock.uptimeMillis() - requestBodyStartTime
        requestBodyTimeList.add(requestBodyTime)
        trackAdapter.add("request_body_size", "$l")
    }

    fun responseHeadersStart(call: Call) {
        logger.d(TAG, "responseHeadersStart ${call.request().url()}")
        responseHeadersStartTime = SystemClock.uptimeMillis()
        // Covers writing the request plus waiting for the server. For example, headers start at
        // 1000 ms and response headers start at 1350 ms, so requestTime is 350 ms.
        requestTime = responseHeadersStartTime - requestHeadersStartTime
        requestTimeList.add(requestTime)
        stage = CallStage.READ_HEADER.value()
    }

    fun responseHeadersEnd(call: Call, response: Response, connection: Connection) {
        logger.d(TAG, "responseHeadersEnd ${call.request().url()}")
        responseHeadersTime = SystemClock.uptimeMillis() - responseHeadersStartTime
        responseHeadersTimeList.add(responseHeadersTime)
        trackAdapter.add("response_code", "${response.code()}")
        // Defaults to an empty string when the response has no such header.
        val x_ff_ips = response.header("X-IP-Source", "")
        trackAdapter.add("response_code", "${response.code()}")
        trackAdapter.add("X-IP-Source", x_ff_ips)
        // QUIC statistics are refreshed only when the protocol recorded at connect or acquire time
        // is QUIC and the connection is a HybridConnection. The current ConnInfo then gets the
        // counters as of the response headers.
        val isNeedZeroRttTrack = protocolStr == Protocol.QUIC.toString()
        if (connection is HybridConnection && isNeedZeroRttTrack) {
            val quicInfo = connection.quicReportInfo()
            connInfo?.let {
                setQuicReportInfo(it, quicInfo)
                // A mismatch between the connection's 0-RTT state and the recorded is_0rtt is only
                // logged; the flag is not changed.
                if (connection.isZeroRttRequested() && connection.isZeroRttUsed()) {
                    if (!it.is_0rtt)
                        logger.d(TAG, "!!0rtt status error!! responseHeadersEnd")
                }
                logger.d(TAG, "responseHeadersEnd connection:${it.connect_id}")
                logger.d(TAG, "responseHeadersEnd isZeroSucc : ${it.is_0rtt_success}")
            }
        }
    }

    fun responseBodyStart(call: Call) {
        logger.d(TAG, "responseBodyStart ${call.request().url()}")
        responseBodyStartTime = SystemClock.uptimeMillis()
        stage = CallStage.READ_BODY.value()
    }

    /**
     * Repeats the QUIC refresh from responseHeadersEnd, so the final ConnInfo counters include the
     * body transfer.
     */
    fun responseBodyEnd(call: Call, byteCount: Long, connection: Connection) {
        logger.d(TAG, "responseBodyEnd ${call.request().url()}")
        responseBodyTime = SystemClock.uptimeMillis() - responseBodyStartTime
        responseBodyTimeList.add(responseBodyTime)
        trackAdapter.add("response_body_size", "$byteCount")
        val isNeedZeroRttTrack = protocolStr == Protocol.QUIC.toString()
        if (connection is HybridConnection && isNeedZeroRttTrack) {
            val quicInfo = connection.quicReportInfo()
            connInfo?.let {
                setQuicReportInfo(it, quicInfo)
                if (connection.isZeroRttRequested() && connection.isZeroRttUsed()) {
                    if (!it.is_0rtt)
                        logger.d(TAG, "!!0rtt status error!! responseBodyEnd")
                }
                logger.d(TAG, "responseBodyEnd isZeroSucc : ${it.is_0rtt_success}")
            }

        }
    }

    /**
     * This method and requestEnd only log.
     */
    fun responseEnd(call: Call, success: Boolean, response: Response?) {
        logger.d(TAG, "responseEnd ${call.request().url()}")
    }

    fun requestEnd(call: Call, success: Boolean) {
        logger.d(TAG, "requestEnd ${call.request().url()}")
    }

    fun secureConnectStart(call: Call) {
        logger.d(TAG, "secureConnectStart ${call.request().url()}")
        tlsStartTime = SystemClock.uptimeMillis()
        stage = CallStage.TLS_CONNECT.value()
    }

    /**
     * The tlsReuse argument replaces the field even when it is null, and track then reports
     * tls_reuse as null.
     */
    fun secureConnectEnd(call: Call, handshake: Handshake?, tlsReuse: Int?) {
        logger.d(TAG, "secureConnectEnd ${call.request().url()}")
        tlsTime = SystemClock.uptimeMillis() - tlsStartTime
        tlsTimeList.add(tlsTime)
        tlsVersion = getTlsVersion(handshake)
        this.tlsReuse = tlsReuse
    }

    /**
     * The destination IP comes from the connection's route. If any part of that chain is null,
     * toString yields the text "null".
     */
    fun connectionAcquired(call: Call, connection: Connection) {
        logger.d(TAG, "connectionAcquired ${call.request().url()}")
        desp_ip = connection.route()?.socketAddress()?.address?.hostAddress.toString()
        protocolStr = "${connection.protocol()}"
        if (connection is HybridConnection) {
            connInfo?.acquired_time = connection.acquiredTime()
            connInfo?.protocol = protocolStr
            // An idleAtNanos of Long.MAX_VALUE selects acquired_time as alive_duration. Otherwise
            // the milliseconds since idleAtNanos are used, for example (5_000_000_000 -
            // 2_000_000_000) / 1_000_000 = 3000 ms.
            if (connection.idleAtNanos == Long.MAX_VALUE) {
                connInfo?.apply {
                    alive_duration = acquired_time!!
                }
            } else {
                connInfo?.apply {
                    alive_duration = (System.nanoTime() - connection.idleAtNanos) / 1000 / 1000
                }
            }

            if (protocolStr == Protocol.QUIC.toString()) {
                connInfo?.apply {
                    connect_id = connection.connectId
                    // When 0-RTT was both requested and used, only the flag is set. Otherwise the
                    // QUIC statistics are pulled right away at acquire time.
                    if (connection.isZeroRttRequested() && connection.isZeroRttUsed()) {
                        is_0rtt = true
                    } else {
                        is_0rtt = false
                        val quicInfo = connection.quicReportInfo()
                        connInfo?.let { setQuicReportInfo(it, quicInfo) }
                        logger.d(TAG, "connectionAcquired connection:${connInfo?.connect_id}")
                        logger.d(TAG, "connectionAcquired isZero : " + connInfo?.is_0rtt)
                        logger.d(TAG, "connectionAcquired isZeroSucc : " + connInfo?.is_0rtt_success)
                    }
                }
            }

        }
        // Runs for every connection type: acquiring a connection marks the current ConnInfo
        // successful and stamps its destination.
        connInfo?.apply {
            dest_ip = desp_ip
            conn_success = true
        }
        retryRquest?.apply {
            retry_dest_ip = desp_ip
        }
    }

    fun connectionReleased(call: Call, connection: Connection) {
        logger.d(TAG, "connectionReleased ${call.request().url()}")
    }

    /**
     * failedIpCount counts this stream's failed addresses, while the totals count the whole call.
     * totalConnCount grows here and in connectEnd, so it counts every attempt, failed or not.
     * conn_count on the retry record holds the failures so far.
     */
    fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy?,
            protocol: Protocol?,
            ioe: IOException
    ) {
        logger.d(TAG, "connectFailed ${call.request().url()} ex ${detail(ioe)}")
        // The protocol is only overwritten when one is given, so a null keeps the value from an
        // earlier event.
        protocol?.apply {
            protocolStr = this.toString()
        }
        failedIpCount += 1
        totalFailedIpCount += 1
        totalConnCount += 1
        connRetry?.apply {
            conn_retry_time = SystemClock.uptimeMillis() - connRetryStartTime
            conn_retry_success = false
            conn_retry_ex_name = ioe.javaClass.name
            conn_retry_ex_message = ioe.message
            conn_retry_ex_cause_name = ioe.cause?.javaClass?.name
            conn_retry_ex_cause_message = ioe.cause?.message
            conn_retry_ex_stage = stage
        }
        retryRquest?.conn_count = failedIpCount
        connInfo?.apply {
            conn_success = false
            failed_ip_count = failedIpCount
        }
    }

    /**
     * Each dial attempt appends a new ConnRetry to the current ConnInfo and makes it current for
     * connectFailed and connectEnd. If no ConnInfo exists yet, connRetry keeps its previous value.
     */
    fun connectStart(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy?
    ) {
        logger.d(TAG, "connectStart ${call.request().url()}")
        desp_ip = inetSocketAddress.address.hostAddress
        connRetryStartTime = SystemClock.uptimeMillis()
        // Set only on the first attempt after a reset, so connectTime covers every IP tried for
        // this stream, while connRetryStartTime below times each single attempt. newSteam and
        // streamFailed set it back to 0 for the next stream.
        if (connectStartTime == 0L) {
            connectStartTime = connRetryStartTime
        }
        connInfo?.apply {
            dest_ip = desp_ip
            // Dialing a socket means this stream did not reuse a pooled connection, so it
            // overrides the default set in newSteam.
            is_reuse = false
            val l = ConnRetry().also {
                if (isRace) {
                    it.race_extra = raceInfo
                }
            }
            conn_retry_list.add(l)
            connRetry = l
        }
        retryRquest?.apply {
            retry_dest_ip = desp_ip
        }
        // The socket-connect stage lets streamFailed recognise a failure during connecting.
        stage = CallStage.SOKCET_CONNECT.value()
    }

    fun connectSocketEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy?
    ) {
        logger.d(TAG, "connectSocketEnd ${call.request().url()}")
    }

    /**
     * connectTime runs from the first attempt of the stream, so it includes time lost on failed
     * addresses. conn_count counts those failures plus this success. For example, two failed IPs
     * then one success give conn_count 3 and add 3 to totalConnCount.
     */
    fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy?,
            protocol: Protocol?
    ) {
        logger.d(TAG, "connectEnd ${call.request().url()}")
        protocolStr = "$protocol"
        connectTime = SystemClock.uptimeMillis() - connectStartTime
        connTimeList.add(connectTime)
        totalConnCount += 1
        connInfo?.apply {
            conn_time = connectTime
            conn_success = true
            failed_ip_count = failedIpCount
        }
        retryRquest?.conn_count = failedIpCount + 1
        connRetry?.apply {
            conn_retry_time = SystemClock.uptimeMillis() - connRetryStartTime
        }
    }

    /**
     * Sets the stage used to tag failures during lookup.
     */
    fun dnsStart(call: Call, domainName: String) {
        logger.d(TAG, "dnsStart ${call.request().url()}")
        dnsStartTime = SystemClock.uptimeMillis()
        stage = CallStage.NDS.value()
    }

    /**
     * dnsTime keeps only the latest lookup; unlike other phases, no list is kept.
     */
    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        logger.d(TAG, "dnsEnd ${call.request().url()}")
        dnsTime = SystemClock.uptimeMillis() - dnsStartTime
    }

    /**
     * Returns the suite's Java name, or null when there is no handshake; getTlsVersion below works
     * the same way for the protocol version.
     */
    fun getCipherSuite(shake: Handshake?): String? {
        return shake?.cipherSuite()?.javaName()
    }

    fun getTlsVersion(shake: Handshake?): String? {
        return shake?.tlsVersion()?.javaName()
    }

    /**
     * Begins a stream attempt. It advances retryCount (the first call makes it 0), resets the
     * per-stream failure count and the connect span, and creates the RetryRquest and ConnInfo that
     * later events fill in.
     */
    fun newSteam(call: Call) {
        logger.d(TAG, "newSteam:${call.request().url()}")
        retryCount += 1
        retryStartTime = SystemClock.uptimeMillis()
        failedIpCount = 0
        connectStartTime = 0L
        val l = RetryRquest().also {
            retryInfoList.add(it)
            retryRquest = it
        }
        // is_reuse starts true, and only connectStart sets it false, so a stream served from an
        // existing connection stays marked as reused.
        val c = ConnInfo().also {
            it.carrier = carrierType
            it.is_race = false
            it.is_reuse = true
            connInfoList.add(it)
            connInfo = it
        }
    }

    /**
     * Replaces raceInfo with a fresh object and flags both the current ConnInfo and the whole call
     * as raced; later connectStart calls attach this RaceInfo.
     */
    fun raceStart(call: Call) {
        logger.d(TAG, "raceStart ")
        raceStartTime = SystemClock.uptimeMillis()
        raceInfo = RaceInfo()
        connInfo?.is_race = true
        isRace = true
    }

    /**
     * Takes the thread-local snapshot used by raceQuicResult, and raises callend so upload waits
     * for this branch's result.
     */
    fun raceQuicStart(call: Call, connectTimeout: Int) {
        threadLocalRaceInfo.set(raceInfo)
        threadLocalRaceStartTime.set(raceStartTime)
        logger.d(TAG, "raceQuicStart  ${call.request().url()}" + "connectTimeout: $connectTimeout")
        callend.getAndIncrement()
    }

    fun raceTcpStart(call: Call) {
        threadLocalRaceInfo.set(raceInfo)
        threadLocalRaceStartTime.set(raceStartTime)
        logger.d(TAG, "raceTcpStart ${call.request().url()}")
        callend.getAndIncrement()
    }

    /**
     * Records the TCP branch in the RaceInfo captured by raceTcpStart on this thread. A successful
     * branch sets the winner to the protocol name, and cost is measured from the shared
     * raceStartTime. Each call replaces the tcp entry, so only the last result is kept.
     */
    fun raceTcpResult(call: Call, success: Boolean, e: Throwable?, protocol: Protocol?) {
        logger.d(TAG, "raceTcpResult ${call.request().url()} success= $success  protocol= ${protocol?.name?.default()}   ex ${e?.let { detail(e) }}")
        val l: RaceInfo? = threadLocalRaceInfo.get()
        val startTime: Long? = threadLocalRaceStartTime.get()
        l?.let {
            if (success) {
                it.winner = protocol?.name?.default()
            }
            it.tcp = RaceTcpInfo()
            if (startTime != null)
                it.tcp?.tcp_cost = SystemClock.uptimeMillis() - startTime
            if (e != null) {
                it.tcp?.is_ex_happen = true
                it.tcp?.tcp_ex_name = e.javaClass.name
                it.tcp?.tcp_ex_message = e.message
                it.tcp?.tcp_ex_cause_name = e.cause?.javaClass?.name
                it.tcp?.tcp_ex_cause_message = e.cause?.message
            }
        }
        if (callend.decrementAndGet() == 0) {
            track()
        }
    }

    /**
     * Parses only strings starting with "##"; other strings leave connInfo unchanged. After the
     * prefix, the text is split on ';' and fields 0 to 16 are read by position as integers. For
     * example, "##10;8;..." gives s_rtt 10 and min_rtt 8. Fewer than 17 fields, or a non-integer
     * field, throws.
     */
    fun setQuicReportInfo(connInfo: ConnInfo, info: String) {
        logger.d(TAG, "setQuicReportInfo " + info)
        if (info.startsWith("##")) {
            val array = info.substring(2).split(';')
            connInfo.apply {
                protocol = Protocol.QUIC.toString()
                s_rtt = array[0].toInt()
                min_rtt = array[1].toInt()
                max_rtt = array[2].toInt()
                cwnd = array[3].toInt()
                lost_bytes = array[4].toInt()
                recv_bytes = array[5].toInt()
                sent_bytes = array[6].toInt()
                stream_retrans_bytes = array[7].toInt()
                delivery_rate = array[8].toInt()
                concurrent_stream_cnt = array[9].toInt()
                dealed_stream_cnt = array[10].toInt()
                pmtu = array[11].toInt()
                // Field 12 counts as 0-RTT success only when it equals 1.
                is_0rtt_success = array[12].toInt() == 1
                recv_pc_count = array[13].toInt()
                recv_pr_count = array[14].toInt()
                sent_pc_count = array[15].toInt()
                sent_pr_count = array[16].toInt()
            }
        }
    }

    /**
     * Same bookkeeping as raceTcpResult for the QUIC branch, except that a success always records
     * the winner as "quic".
     */
    fun raceQuicResult(call: Call, success: Boolean, e: Throwable?) {
        logger.d(TAG, "raceQuicResult ${call.request().url()} success= $success   ex ${e?.let { detail(e) }}")
        val l: RaceInfo? = threadLocalRaceInfo.get()
        val startTime: Long? = threadLocalRaceStartTime.get()
        l?.let {
            if (success) {
                it.winner = "quic"
            }
            it.quic = RaceQuicInfo()
            if (startTime != null) it.quic?.quic_cost = SystemClock.uptimeMillis() - startTime
            if (e != null) {
                it.quic?.is_ex_happen = true
                it.quic?.quic_ex_name = e.javaClass.name
                it.quic?.quic_ex_message = e.message
                it.quic?.quic_ex_cause_name = e.cause?.javaClass?.name
                it.quic?.quic_ex_cause_message = e.cause?.message
            }
        }
        // This decrement balances the increment in raceQuicStart; the call's own end or one of the
        // race results may be the one that reaches zero.
        if (callend.decrementAndGet() == 0) {
            track()
        }
    }
}
