/*
 * Stores HTTP DNS state in a SQLite-backed TapDatabase: white-listed domains, domain unit sets,
 * server hosts, address records and the per-IP rows that belong to them. One shared instance is
 * created lazily by getDataBase with double-checked locking, and processFlag picks its database
 * file name. Each data operation runs inside executeSafely, so an exception is logged and becomes
 * null or an empty result instead of being thrown. Writes run in doTransaction callbacks that
 * return true, and replace-style updates delete the matching rows before inserting with
 * replace-on-conflict. An address lookup reads an AddressInfo row and then fills its ipList from
 * IpInfo rows that share its host, dnsType and carrier.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.default
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/**
 * The constructor is private, so getDataBase is the only way to get an instance. logger may be
 * null, and then every log call is skipped.
 */
class HttpDnsDao private constructor(private val logger: Logger? = null,private var processFlag: String? = ""){
    /**
     * getDataBase assigns this right after construction. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database:TapDatabase

    companion object {
        const val TAG = "HttpDnsDao"
        const val DB_NAME_BASE = "net_okhttp_v3"
        const val DB_VERSION = 1
        /**
         * Every query passes this as its row limit, so no query returns more than 10000 rows.
         */
        const val LIMIT = "10000"

        /**
         * Volatile is needed for the double-checked locking in getDataBase, so a thread that skips
         * the lock sees a fully assigned instance.
         */
        @Volatile
        private var DATABASE: HttpDnsDao? = null

        /**
         * Only the first successful call uses its logger and processFlag. Later calls return the
         * cached instance and ignore their arguments until close resets it.
         */
        fun getDataBase(context: Context, logger: Logger? = null, processFlag: String? = "",appIdSuffix:String = ""): HttpDnsDao {
            if (DATABASE == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (DATABASE == null) {
                        val dao = HttpDnsDao(logger, processFlag)
                        // The database is assigned before the instance is published to DATABASE,
                        // so other threads never get a dao whose database is unset.
                        dao.database =
                            TapDatabase(context, DbConfig(dao.dbName, DB_VERSION, arrayOf(DomainUnitEntity::class.java,
                                DomainWhiteEntity::class.java,ServerHostInfo::class.java, IpInfo::class.java,
                                DomainUnitEntity::class.java, AddressInfo::class.java)))
                        DATABASE = dao
                    }
                }
            }
            return DATABASE!!
        }

        /**
         * Closes the current database and clears the singleton. The next getDataBase call then
         * builds a new instance, possibly under another file name.
         */
        fun close() {
            DATABASE?.database?.close()
            DATABASE = null
        }
    }
    /**
     * Example: a null or empty processFlag gives "net_okhttp_v3.db", and processFlag "push" gives
     * "net_okhttp_v3_push.db". getDataBase reads this lazily when it builds the DbConfig.
     */
    val dbName by lazy {
        if (processFlag.isNullOrEmpty()) {
            "$DB_NAME_BASE.db"
        } else {
            "${DB_NAME_BASE}_${processFlag}.db"
        }
    }

    // 统一的数据库操作包装方法
    private inline fun <T> executeSafely(operation: String, block: () -> T?): T? {
        // Only Exception is caught, so Errors still propagate. The log names the operation but not
        // the exception. Callers see null on failure, and several of them map that to an empty
        // list or map.
        return try {
            block()
        } catch (e: Exception) {
            logger?.v(TAG, "$operation sqlite error")
            null
        }
    }

    /**
     * Quotes a value for inline SQL, doubling any single quotes: O'Brien becomes 'O''Brien'. A
     * null value is turned into the text "null" and matched as that string, not as SQL NULL.
     */
    private fun sqlValue(value: Any?): String = DatabaseUtils.sqlEscapeString(value.toString())

    fun clearWhiteList() {
        executeSafely("clearWhiteList") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // The same empty where clause is used by every clear and drop-all method here.
                    db.delete("", DomainWhiteEntity::class.java)
                    return true
                }
            })
        }
    }

    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        executeSafely("addWhiteList") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Rows that clash on a key replace the stored ones, and all other existing
                    // rows stay. updateWhiteDomainList, by contrast, empties the table first.
                    db.insert(
                        dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })

        }
    }

    fun dropDnUnit(host: String, aug: String?) {
        executeSafely("dropDnUnit") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // A null or empty aug removes every unit row for the host, whatever its aug.
                    // Otherwise only the row with that exact aug is removed.
                    if (aug == null || aug.isEmpty()) {
                        db.delete("host = ${sqlValue(host)}", DomainUnitEntity::class.java)
                    } else {
                        db.delete("host=${sqlValue(host)} and aug=${sqlValue(aug)}", DomainUnitEntity::class.java)
                    }
                    return true
                }
            })
        }
    }

    fun clearAddressInfoList() {
        executeSafely("clearAddressInfoList") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", AddressInfo::class.java)
                    return true
                }
            })
        }
    }

    fun clearIpInfolist() {
        executeSafely("clearIpInfolist") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", IpInfo::class.java)
                    return true
                }
            })
        }
    }

    fun queryServerHostList(): List<ServerHostInfo>? {
        // No selection is given, so this returns up to LIMIT rows from the whole table, or null on
        // failure.
        return executeSafely("queryServerHostList") {
            database.query(
                QueryParam(
                    false, null, null, null,
                    null, null, null, LIMIT
                ), ServerHostInfo::class.java
            )
        }
    }

    fun dropServerList() {
        executeSafely("dropServerList") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", ServerHostInfo::class.java)
                    return true
                }
            })
        }
    }

    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        executeSafely("updateServerHostList") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // The delete and the insert share one transaction, which replaces the whole
                    // server list for presetHost. Before the insert, each item's carrier is
                    // overwritten with the normalised carrier, which changes the caller's objects.
                    db.delete("presetHost = ${sqlValue(presetHost)}", ServerHostInfo::class.java)
                    list.forEach { it.carrier = carrier.default() }
                    db.insert(
                        list,
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    return true
                }
            })

        }
    }

    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return executeSafely("queryServerListByHost") {
            // Lookups bind their values as "?" arguments, while the deletes here build their where
            // clauses inline with sqlValue.
            database.query(
                QueryParam(
                    false,
                    null,
                    "presetHost = ?",
                    arrayOf(host),
                    null,
                    null,
                    null,
                    LIMIT
                ),
                ServerHostInfo::class.java
            )
        }
    }

    /**
     * A failed or null query gives an empty list, never null.
     */
    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        return executeSafely("getWhiteDomainList") {
            database.query<DomainWhiteEntity>(QueryParam(
                false, null, null,
                null, null, null, null, LIMIT
            ), DomainWhiteEntity::class.java)
        }.orEmpty()
    }

    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        executeSafely("updateWhiteDomainList") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Clearing the table first means it holds only dnList afterwards.
                    db.delete("", DomainWhiteEntity::class.java)
                    db.insert(
                        dnList,
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    return true
                }
            })

        }
    }

    fun dropAllUnitData() {
        executeSafely("dropAllUnitData") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", DomainUnitEntity::class.java)
                    return true
                }
            })
        }
    }

    fun clearDnUnitSet(host: String, aug: String) {
        executeSafely("clearDnUnitSet") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // This is the same host and aug rule as dropDnUnit. The delete result is
                    // logged, but the transaction returns true either way.
                    val delRet = if (aug.default().isEmpty()) {
                        db.delete("host = ${sqlValue(host)}", DomainUnitEntity::class.java)
                    } else {
                        db.delete("host=${sqlValue(host)} and aug=${sqlValue(aug)}", DomainUnitEntity::class.java)
                    }
                    logger?.d(TAG, "updateDnUnitSet del $host: $delRet")
                    return true
                }
            })
        }
    }

    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        executeSafely("updateDnUnitSet") {
            val host = setInfo.host
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Old rows for the host are removed first, and for every host's rows when aug
                    // is empty. After that, setInfo is the only row left for that host and aug.
                    // Example: host a.com with aug "" removes all a.com units before the insert.
                    val delRet = if (setInfo.aug.default().isEmpty()) {
                        db.delete("host = ${sqlValue(host)}", DomainUnitEntity::class.java)
                    } else {
                        db.delete(
                            "host=${sqlValue(host)} and aug=${sqlValue(setInfo.aug)}",
                            DomainUnitEntity::class.java
                        )
                    }
                    val insertRet = db.insert(
                        listOf(setInfo),
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    // Only the first insert result is logged, because exactly one entity is
                    // inserted.
                    logger?.d(TAG, "updateDnUnitSet del $setInfo: $delRet and insertRet:${insertRet?.firstOrNull()}")
                    return true
                }
            })
        }
    }

    /**
     * Only host is matched, so rows for every aug of that host come back.
     */
    fun getDnUnitSet(host: String): List<DomainUnitEntity> {
        return executeSafely("getDnUnitSet") {
            database.query(
                QueryParam(
                    false, null, "host = ?", arrayOf(host),
                    null, null, null, LIMIT
                ),
                DomainUnitEntity::class.java
            )
        }.orEmpty()
    }

    fun getAllDnUnitSet(): List<DomainUnitEntity> {
        return executeSafely("getAllDnUnitSet") {
            database.query(
                QueryParam(
                    false, null, null,
                    null, null, null, null, LIMIT
                ),
                DomainUnitEntity::class.java
            )
        }.orEmpty()
    }

    /**
     * dnsType is compared by its value() rendered as a string, which is the same form the IpInfo
     * query uses.
     */
    fun queryAddressInfoList(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        return executeSafely("queryAddressInfoList") {
            val addressInfo = database.query(
                QueryParam(
                    false, null, "host = ? AND dnsType = ? AND carrier = ?",
                    arrayOf(host, dnsType.value().toString(), carrier),
                    null, null, null, LIMIT
                ),
                AddressInfo::class.java
            )?.firstOrNull()
            // This nested call has its own executeSafely. If it fails it returns null, and the
            // stored ipList then stays as loaded. It runs even when no AddressInfo row was found.
            val ips = queryIpInfoList(host, dnsType, carrier)

            addressInfo?.ipList?.apply {
                // A non-null result, even an empty one, replaces the ipList contents entirely.
                ips?.let {
                    clear()
                    addAll(it)
                }
            }
            addressInfo
        }
    }

    fun queryAddressInfoAll(): List<AddressInfo>? {
        return executeSafely("queryAddressInfoAll") {
            val addressInfos = database.query(
                QueryParam(
                    false, null, null,
                    null, null, null, null, LIMIT
                ),
                AddressInfo::class.java
            )
            // This runs one IpInfo query per address row. The IPs are appended without clearing
            // ipList first, unlike queryAddressInfoList. DnsType.typeOf maps the stored dnsType
            // back to the enum.
            addressInfos?.forEach { addressInfo ->
                val ips = queryIpInfoList(addressInfo.host, DnsType.typeOf(addressInfo.dnsType), addressInfo.carrier)
                ips?.let { addressInfo.ipList.addAll(it) }
            }
            addressInfos
        }
    }

    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        executeSafely("insertOrReplaceIpInfo") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Each entry removes every stored row of its host, carrier and dnsType group.
                    // Example: two new IPs for one group first wipe all of that group's old IPs,
                    // and then both are inserted. Repeated deletes for the same group have no
                    // further effect.
                    ipList.forEach { ipInfo ->
                        db.delete(
                            "host = ${sqlValue(ipInfo.host)} AND carrier = ${sqlValue(ipInfo.carrier)} AND dnsType = ${sqlValue(ipInfo.dnsType)}",
                            IpInfo::class.java
                        )
                    }
                    db.insert(
                        ipList,
                        ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT
                    )
                    return true
                }
            })

        }
    }

    fun updateIpInfo(ipList: List<IpInfo>) {
        executeSafely("updateIpInfo") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    ipList.forEach { ipInfo ->
                        val values = ContentValues().apply {
                            put("failCount", ipInfo.failCount)
                            put("failTime", ipInfo.failTime)
                            put("failMsg", ipInfo.failMsg)
                        }
                        val updateRet = db.update(
                            values,
                            "host = ${sqlValue(ipInfo.host)} AND carrier = ${sqlValue(ipInfo.carrier)} AND dnsType = ${sqlValue(ipInfo.dnsType)} AND ip = ${sqlValue(ipInfo.ip)} AND port = ${sqlValue(ipInfo.port)} AND dn_unit_set = ${sqlValue(ipInfo.dnUnitSet)}",
                            IpInfo::class.java
                        )
                        logger?.v(TAG, "updateIpInfo $ipInfo" + " result $updateRet")
                    }
                    return true
                }
            })

        }
    }

    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        return executeSafely("queryIpInfoList") {
            database.query(
                QueryParam(
                    false, null, "host = ? AND dnsType = ? AND carrier = ?",
                    arrayOf(host, dnsType.value().toString(), carrier),
                    null, null, null, LIMIT
                ),
                IpInfo::class.java
            )
        }
    }

    /**
     * The key joins host and carrier with no separator: host "a.com" with carrier "cmcc" gives
     * "a.comcmcc". A failure or null result gives an empty map.
     */
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        return executeSafely("queryIpInfoByType") {
            database.query(
                QueryParam(
                    false, null, "dnsType = ?", arrayOf(dnsType.value().toString()),
                    null, null, null, LIMIT
                ),
                IpInfo::class.java
            )?.groupBy {
                "${it.host}${it.carrier}"
            }?: emptyMap()
        }.orEmpty()
    }

    /**
     * One transaction replaces both the address row and its group's IP rows, taken from
     * addressInfo.ipList. An empty ipList leaves the group with no IP rows.
     */
    fun updateAddressInfos(addressInfo: AddressInfo) {
        executeSafely("updateAddressInfos") {
            database.doTransaction(object :IDbTransactionCallback{
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete(
                        "host = ${sqlValue(addressInfo.host)} AND carrier = ${sqlValue(addressInfo.carrier)} AND dnsType = ${sqlValue(addressInfo.dnsType)}",
                        AddressInfo::class.java)
                    db.insert(listOf(addressInfo),ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    db.delete(
                        "host = ${sqlValue(addressInfo.host)} AND carrier = ${sqlValue(addressInfo.carrier)} AND dnsType = ${sqlValue(addressInfo.dnsType)}",
                        IpInfo::class.java)
                    db.insert(addressInfo.ipList,ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }

            })

        }
    }
}
