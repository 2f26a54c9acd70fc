// Stands in for okhttp3.httpdns.IpInfo of a vendor fork of OkHttp (plain OkHttp has no such
// class): one resolved address of a host, with where it came from, how long it lives and its last
// failure.
package okhttp3.httpdns

import com.heytap.baselib.database.annotation.DbColumn
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

data class IpInfo(
    var host: String = "",
    var dnsType: Int = 0,
    /** Lifetime in seconds. */
    var ttl: Long = 0L,
    var carrier: String = "",
    var ip: String = "",
    var port: Int = 0,
    var weight: Int = 0,
    @field:DbColumn("dn_unit_set")
    var dnUnitSet: String? = null,
    var failCount: Int = 0,
    var failTime: Long = 0L,
    var failMsg: String? = null,
    /** Absolute expiry in epoch milliseconds. */
    var expire: Long = System.currentTimeMillis() + ttl * 1000L,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) {
    val isExpire: Boolean
        get() = expire < System.currentTimeMillis()

    /** Clears the failure record; true when there was one to clear. */
    fun markSuccess(): Boolean {
        val changed = failCount != 0 || failTime != 0L || failMsg != null
        failCount = 0
        failTime = 0L
        failMsg = null
        return changed
    }

    fun markFailed(count: Int, time: Long, msg: String?) {
        failCount = count
        failTime = time
        failMsg = msg
    }

    /** True when the address failed less than [withinMillis] ago. */
    fun isFailedRecently(withinMillis: Long = 30 * 60 * 1000L): Boolean =
        failCount > 0 && System.currentTimeMillis() - failTime < withinMillis
}
