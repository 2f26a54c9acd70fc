package com.heytap.httpdns.whilteList

/** A host resolved through HTTP DNS. */
data class DomainWhiteEntity(var host: String = "")
