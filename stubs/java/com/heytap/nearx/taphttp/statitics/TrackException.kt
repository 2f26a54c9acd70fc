// Stands in for the exception collector of the vendor's HTTP SDK: it only records that collection
// was asked for; uncaught exceptions go where the platform sends them.
package com.heytap.nearx.taphttp.statitics

import android.content.Context

object TrackException {
    @Volatile
    var appCode: String? = null
        private set

    fun initExceptionProcess(context: Context, appCode: String) {
        this.appCode = appCode
    }
}
