/*
 * Holds three string codes that other code can read but only the companion can reassign.
 */
package com.heytap.httpdns.env

class DnsRequestConstant {
    companion object {
        var HOST_IN_WHITE_LIST = "CODE_HOST_NOT_IN_WHITE_LIST"
            private set
        var FORCE_LOCAL = "CODE_FORCE_LOCAL"
            private set
        var DOMAIN_UNIT_SET = "DOMAIN_UNIT_SET"
            private set
    }
}
