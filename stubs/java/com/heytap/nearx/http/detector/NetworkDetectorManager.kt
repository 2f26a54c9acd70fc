// Stands in for the network detector of the vendor's HTTP SDK (an engine that probes hosts when
// asked): it keeps its settings and runs no probes.
package com.heytap.nearx.http.detector

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.ExecutorService

class NetworkDetectorManager(
    val context: Context,
    val productId: String,
    val cloudConfigCtrl: CloudConfigCtrl,
    val threadPool: ExecutorService
)
