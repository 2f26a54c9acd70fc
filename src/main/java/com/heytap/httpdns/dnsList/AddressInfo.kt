package com.heytap.httpdns.dnsList

import com.heytap.common.bean.DnsType
import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The addresses known for a host on one carrier from one DNS source. The row stores the key; the
 * addresses are stored as IpInfo rows of the same key.
 */
data class AddressInfo(
    var host: String = "",
    var dnsType: Int = DnsType.TYPE_HTTP.value(),
    var carrier: String = ""
) {
    @Transient
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    /** The address the last successful connection used. */
    @Transient
    var latelyIp: IpInfo? = null

    /** True while some address is neither expired nor failed recently. */
    fun isAddressAvailable(): Boolean = ipList.any { !it.isExpire && !it.isFailedRecently() }
}
