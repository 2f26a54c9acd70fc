package com.heytap.ipswitcher.strategy

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/** Chooses and orders the addresses of a lookup. */
interface IPStrategy {
    /** The addresses to use, in order; null or empty when none fit. */
    fun filterAddressList(addresses: List<InetAddress>): List<InetAddress>?

    object Factory {
        /** "ipv4", "ipv6", "ipv4_first", "ipv6_first"; any other name keeps the addresses as they are. */
        fun createStrategy(name: String): IPStrategy = when (name) {
            "ipv4" -> Ordered(v4 = true, v6 = false, v6First = false)
            "ipv6" -> Ordered(v4 = false, v6 = true, v6First = true)
            "ipv4_first" -> Ordered(v4 = true, v6 = true, v6First = false)
            "ipv6_first" -> Ordered(v4 = true, v6 = true, v6First = true)
            else -> Ordered(v4 = true, v6 = true, v6First = null)
        }
    }
}

private class Ordered(val v4: Boolean, val v6: Boolean, val v6First: Boolean?) : IPStrategy {
    override fun filterAddressList(addresses: List<InetAddress>): List<InetAddress> {
        val kept = addresses.filter { (v4 && it is Inet4Address) || (v6 && it is Inet6Address) || (it !is Inet4Address && it !is Inet6Address) }
        return when (v6First) {
            null -> kept
            true -> kept.sortedBy { it !is Inet6Address }
            false -> kept.sortedBy { it !is Inet4Address }
        }
    }
}
