package com.heytap.common.iinterface

import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import java.io.IOException

/** Sends one plain HTTP request for the SDK's own services. */
interface IRequestHandler {
    @Throws(IOException::class)
    fun doRequest(request: IRequest): IResponse
}
