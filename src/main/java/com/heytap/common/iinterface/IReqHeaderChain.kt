package com.heytap.common.iinterface

/**
 * Adds headers to outgoing requests.
 */
interface IReqHeaderChain {
    /** The headers for a request to [url]; an empty value removes that header. */
    fun addRequestHeader(url: String): Map<String, String>
}
