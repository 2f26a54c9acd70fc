@file:JvmName("ConfigNamesKt")

package com.heytap.baselib.cloudctrl.database

import com.heytap.baselib.cloudctrl.device.MatchConditions
import com.heytap.baselib.cloudctrl.util.md5
import java.util.Locale

/** The cloud-config service regions. */
enum class AreaCode {
    CN,
    SEA,
    EU,
    SA
}

/** The check-update address of a region, in the test or release environment. */
fun cloudConfigUrl(debug: Boolean, areaCode: AreaCode): String {
    val area = areaCode.name.lowercase(Locale.US)
    val host = if (debug) "https://cloudctrl-test-$area.assistance.example" else "https://cloudctrl-$area.assistance.example"
    return "$host/v2/checkUpdate"
}

/** The MD5 of the match conditions, the same for equal conditions whatever the map order. */
fun genMD5(matchConditions: MatchConditions): String =
    matchConditions.toMap().toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }.md5()

/**
 * Local names of a module's config: "cc_<paramsMd5>_<moduleId>_<version>" for a database, with
 * ".fc" after it for a file. paramsMd5 is "<productId>-<conditions md5>".
 */
fun databaseName(moduleId: Long, version: Int, paramsMd5: String): String = "cc_${paramsMd5}_${moduleId}_$version"

fun fileConfigName(moduleId: Long, version: Int, paramsMd5: String): String = databaseName(moduleId, version, paramsMd5) + ".fc"

/** True for a config of this product and match conditions. */
fun matchModule(configName: String, paramsMd5: String): Boolean = configName.startsWith("cc_${paramsMd5}_")

/** True for a config of this product, whatever its match conditions. */
fun matchProduct(configName: String, productId: Long, processName: String): Boolean =
    configName.startsWith("cc_$productId-")

/** The module id and version in a config name. */
fun parseDBName(configName: String): Pair<Long, Int> {
    val parts = configName.removeSuffix(".fc").split('_')
    return parts[parts.size - 2].toLong() to parts[parts.size - 1].toInt()
}
