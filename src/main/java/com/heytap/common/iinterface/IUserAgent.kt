package com.heytap.common.iinterface

/** Supplies the default User-Agent. */
interface IUserAgent {
    fun userAgent(): String
}
