/*
 * Carries per-response connection details: resolved addresses, the connected socket, TLS details
 * and timing.
 */
package com.heytap.common.bean

import java.net.InetSocketAddress

class ResponseAttachInfo {
    var socketAddresses: List<InetSocketAddress>? = null
    var socket: InetSocketAddress? = null
    var cipherSuite: String? = null
    var tlsVersion: String? = null
    var timeStat = TimeStat()

    /**
     * Only the timing and socket carry over; resolved addresses, cipher suite and TLS version stay
     * null in the copy.
     */
    fun copy(): ResponseAttachInfo {
        val info = ResponseAttachInfo()
        info.timeStat.copy(timeStat)
        info.socket = socket
        return info
    }

    fun copyTimeStat(stat: TimeStat?) {
        timeStat.copy(stat)
    }

    fun socketAddress(): InetSocketAddress? {
        return socket
    }

    fun getConnectIpAddress(): String? {
        return socket?.address?.hostAddress
    }

    /**
     * Unresolved addresses have a null InetAddress and are skipped; a null list gives an empty
     * result.
     */
    fun getResolvedRemoteIps(): List<String> {
        val ips = mutableListOf<String>()
        socketAddresses?.forEach { socketAddress ->
            socketAddress.address?.hostAddress?.let { ips.add(it) }
        }
        return ips
    }
}
