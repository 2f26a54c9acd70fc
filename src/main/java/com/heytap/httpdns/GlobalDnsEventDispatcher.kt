package com.heytap.httpdns

import com.heytap.common.iinterface.DnsEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands HTTP DNS changes to every registered listener. Listeners are held weakly, so one that is no
 * longer used drops out.
 */
object GlobalDnsEventDispatcher {
    private val listeners = CopyOnWriteArrayList<WeakReference<DnsEventListener>>()

    fun registerWeakListener(listener: DnsEventListener) {
        listeners.add(WeakReference(listener))
    }

    fun notifyIPListChange(host: String, ipList: List<String>) {
        forEachListener { it.notifyIPListChange(host, ipList) }
    }

    fun notifyWhiteListChange(whiteList: List<String>) {
        forEachListener { it.notifyWhiteListChange(whiteList) }
    }

    private fun forEachListener(action: (DnsEventListener) -> Unit) {
        listeners.removeAll { it.get() == null }
        listeners.forEach { ref -> ref.get()?.let(action) }
    }
}
