@file:JvmName("IpUtilsKt")

package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import java.net.Inet6Address
import java.net.InetAddress

private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

/** True for a dotted IPv4 literal such as "10.0.0.1". */
@JvmName("isIpv4Of")
fun String?.isIpv4(): Boolean = this != null && IPV4.matches(this)

fun isIpv4(ip: String?): Boolean = ip.isIpv4()

/** True for an IPv6 literal, with or without brackets; never looks a name up. */
@JvmName("isValidIpv6Of")
fun String?.isValidIpv6(): Boolean {
    if (this == null || !contains(':')) return false
    val literal = removePrefix("[").removeSuffix("]")
    if (!literal.all { it.isLetterOrDigit() || it == ':' || it == '.' || it == '%' }) return false
    return try {
        InetAddress.getByName(literal) is Inet6Address
    } catch (e: Exception) {
        false
    }
}

fun isValidIpv6(ip: String?): Boolean = ip.isValidIpv6()

@JvmName("isValidIPOf")
fun String?.isValidIP(): Boolean = isIpv4() || isValidIpv6()

fun isValidIP(ip: String?): Boolean = ip.isValidIP()

/** The four bytes of an IPv4 literal. */
@JvmName("textToByteV4Of")
fun String.textToByteV4(): ByteArray = split('.').map { it.toInt().toByte() }.toByteArray()

fun textToByteV4(ip: String): ByteArray = ip.textToByteV4()

/**
 * Orders the addresses by a weighted random draw: an address of weight w (its own weight plus what
 * [ipWeight] adds for its IP, at least 1) is drawn first with probability w over the sum. An ArrayList
 * is reordered in place; the ordered list is returned either way.
 */
fun List<IpInfo>.randomWeight(ipWeight: ((String) -> Int)? = null): List<IpInfo> {
    val pool = map { it to maxOf(1, it.weight + (ipWeight?.invoke(it.ip) ?: 0)) }.toMutableList()
    val ordered = ArrayList<IpInfo>(size)
    while (pool.isNotEmpty()) {
        var draw = MathUtils.random(pool.sumOf { it.second })
        var index = 0
        while (draw >= pool[index].second) {
            draw -= pool[index].second
            index++
        }
        ordered.add(pool.removeAt(index).first)
    }
    if (this is ArrayList<IpInfo>) {
        clear()
        addAll(ordered)
    }
    return ordered
}
