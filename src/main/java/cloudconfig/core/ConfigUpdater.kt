/*
 * Describes an updater that exposes its update URL and attaches to a CloudConfigCtrl host.
 */
package cloudconfig.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl

interface ConfigUpdater {
    val configUpdateUrl: String

    fun attach(host: CloudConfigCtrl)

}
