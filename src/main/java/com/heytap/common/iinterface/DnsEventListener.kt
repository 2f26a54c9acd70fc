package com.heytap.common.iinterface

/** @Description events of the httpDns 用于dns配置，事件的上报及回调 */
interface DnsEventListener {
    /**
     * notifyWhiteListChange 白名单变化通知
     * @param whiteList 变化后的白名单
     */
    fun notifyWhiteListChange(whiteList: List<String>)

    /**
     * notifyDnUnitChange dn单元组变化通知
     * @param host 域名
     * @param dnUnitSet 变化后的dn单元组
     */
    fun notifyDnUnitChange(host: String, dnUnitSet: String)

    /**
     * notifyIPListChange dns的IP变化通知
     * @param host 域名
     * @param ipList 变化后的ip
     */
    fun notifyIPListChange(host: String, ipList: List<String>)
}
