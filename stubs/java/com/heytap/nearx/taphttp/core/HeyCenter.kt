// Stands in for the service center of the vendor's HTTP SDK (com.heytap.nearx.taphttp.core.HeyCenter):
// the per-client registry of components (device info, HTTP DNS, statistics ...), the process-wide
// services, the header handlers, and the host lookup chain the client's Dns runs: the common steps
// (such as the IP switcher), then the system resolver as fallback, then the lookup steps (such as
// HTTP DNS).
package com.heytap.nearx.taphttp.core

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.iinterface.IReqHeaderChain
import com.heytap.common.iinterface.IRspHeaderChain
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.interceptor.RealDnsChain
import com.heytap.common.interceptor.RealDnsInterceptor
import com.heytap.httpdns.dnsList.DnsIndex
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HeyCenter(val context: Context, val logger: Logger) {

    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val commonInterceptors = CopyOnWriteArrayList<ICommonInterceptor>()
    private val lookupInterceptors = CopyOnWriteArrayList<ICommonInterceptor>()

    val reqHeaderInterceptors = CopyOnWriteArrayList<IReqHeaderChain>()
    val rspHeaderInterceptors = CopyOnWriteArrayList<IRspHeaderChain>()

    fun <T : Any> regComponent(clazz: Class<T>, component: T) {
        components[clazz] = component
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(clazz: Class<T>): T? = components[clazz] as T?

    /** A step run before the fallback to the system resolver, so it sees every answer. */
    fun addInterceptors(interceptor: ICommonInterceptor) {
        commonInterceptors.add(interceptor)
    }

    /** A lookup source tried, in the order added, before the system resolver. */
    fun addLookupInterceptors(interceptor: ICommonInterceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun addRequestHeaderHandle(handler: IReqHeaderChain) {
        reqHeaderInterceptors.add(handler)
    }

    fun addResponseHeaderInterceptors(handler: IRspHeaderChain) {
        rspHeaderInterceptors.add(handler)
    }

    /** The addresses of [host] for a connection on [port]; [localDns] is the system resolver. */
    @Throws(UnknownHostException::class)
    fun lookup(host: String, port: Int, isRetry: Boolean, url: String, localDns: (String) -> List<IpInfo>): List<IpInfo> {
        val chain = commonInterceptors + RealDnsInterceptor(localDns, logger) + lookupInterceptors
        val request = DnsRequest(DnsIndex(host, port), url, isRetry)
        return RealDnsChain(chain, 0, request).start().ipInfoList()
    }

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()

        /** The shared pool for the SDK's background work. */
        @JvmField
        val IOExcPool: ExecutorService = Executors.newCachedThreadPool()

        val ioExcPool: ExecutorService
            get() = IOExcPool

        fun <T : Any> addService(clazz: Class<T>, service: T) {
            services[clazz] = service
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
    }
}
