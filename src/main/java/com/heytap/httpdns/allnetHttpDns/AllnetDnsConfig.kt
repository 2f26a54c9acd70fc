package com.heytap.httpdns.allnetHttpDns

/**

 * EN:
 *
 * **Description:**
 * - The `AllnetDnsConfig` class configures the Allnet DNS resolution settings, including region and control parameters.
 *
 * CN:
 *
 * **描述:**
 * - `AllnetDnsConfig` 类用于配置Allnet DNS解析设置，包括区域和控制参数。
 *
 */
data class AllnetDnsConfig(
    val enable: Boolean,
    val region: String,
    val appId: String = "",
    val appSecret: String = "",
    val extDnsCallback: AllnetHttpDnsCallback? = null
)
