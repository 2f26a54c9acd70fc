/*
 * Declares one hook taking a header string and a String-to-nullable-String function.
 */
package com.heytap.common.iinterface

interface IRspHeaderChain {
    /**
     * 拦截经过服务器之后的response携带的header信息
     */
    fun handleRspHeader(header: String, call: (String) -> String?)
}
