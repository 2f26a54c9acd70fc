/*
 * Keeps two in-memory host sets. One holds the built-in hosts from setInnerWhiteList. The other is
 * loaded from HttpDnsDao and replaced by each successful fetch from the service. init loads the
 * stored set and fetches again when the last successful refresh, kept as a timestamp in spConfig,
 * is more than a day old. Membership checks consult both sets. A refresh writes the database, the
 * in-memory set and the timestamp, then notifies GlobalDnsEventDispatcher, in that order.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.util.timeMillis
import com.heytap.httpdns.GlobalDnsEventDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The hosts resolved through HTTP DNS: the built-in ones, the list the service hands out (stored,
 * and fetched again once a day) and hosts added at run time.
 */
class DomainWhiteLogic(
    val envVar: EnvironmentVariant,
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val dnsServerClient: DnsServerClient?,
    val statHelper: HttpStatHelper?
) {
    companion object {
        private const val TAG = "DomainWhiteLogic"
        private const val KEY_WHITE_LIST_UPDATE = "white_list_update_time"
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        private const val WHITE_LIST_LIFETIME = 24 * 60 * 60 * 1000L
    }

    /**
     * Concurrent sets, so interceptor lookups can read them while init or a refresh writes. Each
     * write copies the set.
     */
    private val innerList = CopyOnWriteArraySet<String>()
    private val storedList = CopyOnWriteArraySet<String>()

    fun setInnerWhiteList(hosts: List<String>) {
        innerList.addAll(hosts)
    }

    fun inDnList(host: String): Boolean = host in innerList || host in storedList

    /** Loads the stored list, and fetches a new one when it has expired. */
    fun init() {
        // Adds to what is already in memory rather than replacing it, so hosts saved before init
        // stay.
        storedList.addAll(databaseHelper.getWhiteDomainList().map { it.host })
        if (isWhiteDomainDataExpire()) {
            refreshWhiteList()
        }
    }

    /**
     * A missing timestamp reads as 0, so a list that was never refreshed counts as expired
     * whenever timeMillis() is past one day.
     */
    fun isWhiteDomainDataExpire(): Boolean =
        timeMillis() - deviceResource.spConfig.getLong(KEY_WHITE_LIST_UPDATE, 0L) > WHITE_LIST_LIFETIME

    /** Fetches the list from the service and stores it; false when no valid list came back. */
    fun refreshWhiteList(): Boolean {
        // The parser reports every attempt to statistics. It then splits a successful body into
        // trimmed, non-blank lines; for example " a.com\n\nb.com " gives [a.com, b.com]. A failed
        // response gives null. The check rejects null and empty lists, so an empty answer makes
        // the client try the next host.
        val request = DnsServerRequest<List<String>>(ServerConstants.HttpDnsPath.GET_WHITE_LIST)
            .check { !it.isNullOrEmpty() }
            .parse { response ->
                statHelper?.reportHttpDns(response?.success == true, ServerConstants.HttpDnsPath.GET_WHITE_LIST,
                    "", envVar.region, deviceResource.deviceInfo.adg(), dnsConfig.aug(), response?.msg)
                response?.takeIf { it.success }?.getBodyText()?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() }
            }
        request.param("region", envVar.region)
        // Returns false with no stored state touched when there is no client or when no host
        // returned a non-empty list.
        val hosts = dnsServerClient?.call(request) ?: return false
        databaseHelper.updateWhiteDomainList(hosts.map { DomainWhiteEntity(it) })
        // The fetched list replaces the stored set entirely. Hosts added by saveInWhiteList that
        // the service does not list leave memory here.
        storedList.clear()
        storedList.addAll(hosts)
        // The timestamp is written only after a successful fetch, so a failed refresh leaves the
        // list expired and the next init tries again.
        deviceResource.spConfig.edit().putLong(KEY_WHITE_LIST_UPDATE, timeMillis()).apply()
        deviceResource.logger.d(TAG, "white list refreshed: $hosts")
        GlobalDnsEventDispatcher.notifyWhiteListChange(hosts)
        return true
    }

    fun saveInWhiteList(host: String) {
        // add returns false for a host already in the stored set, so the database is written only
        // for hosts new to memory.
        if (storedList.add(host)) {
            databaseHelper.addWhiteList(listOf(DomainWhiteEntity(host)))
        }
    }
}
