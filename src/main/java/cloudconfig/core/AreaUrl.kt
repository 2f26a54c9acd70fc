/*
 * Builds the update-check URL by appending "/v2/checkUpdate" to the area code's host.
 */
package cloudconfig.core

import com.oplus.nearx.cloudconfig.api.AreaCode

internal val AreaCode.areaUrl: String
	get() = "${this.host()}/v2/checkUpdate"
