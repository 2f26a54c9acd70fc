// Stands in for the service regions of the second vendor cloud-config SDK and the host of each.
package com.oplus.nearx.cloudconfig.api

enum class AreaCode(private val host: String) {
    CN("https://cloudconfig-cn.assistance.example"),
    SEA("https://cloudconfig-sea.assistance.example"),
    EU("https://cloudconfig-eu.assistance.example");

    fun host(): String = host
}
