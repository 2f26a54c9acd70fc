/*
 * Collects header names and storage keys as compile-time string constants. DeviceResource uses
 * TAP_GSLB_KEY as both its header-cache key and its SharedPreferences key.
 */
package com.heytap.httpdns.env

object HeaderField {
    const val HEYTAP_GSLB = "TAP-GSLB"
    const val HEYTAP_APP = "TAP-APP"
    const val HEYTAP_RETRY_IP = "TAP-RETRY-IP"
    const val GSLB_OKHTTP = "GSLB-OKHTTP"
    const val KEY_HEADER_REQUEST_ID = "t-request-id"
    const val LOCAL_DNS = "LOCAL-DNS"
    const val MAX_RETRY = "MAX-RETRY"
    const val TAP_GSLB_KEY = "TAP-GSLB-KEY"
    const val HEADER_DN_UNIT_SET = "TAP-SET"
    const val KEY_GSLB_FORCE_LOCAL_DNS = "gslb_force_local_dns_"
    const val PACKAGE_NAME = "Package-Name"
    const val LAST_IP = "Last-Ip"
    const val ROUTE_DATA = "Route-Data"
    const val LEVEL = "level"
    const val TRACE_ID = "traceId"
    const val FORCE_HTTPS = "forceHttps"

    const val HTTP_DNS_SERVER_PORT_DEBUG = "httpdns_debug_port"
    const val HTTPDNS_SIGNATURE = "httpdns-signature"
}
