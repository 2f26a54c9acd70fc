/*
 * Nothing is sent until the observable is subscribed. Each subscriber then runs the whole request
 * on the subscribing thread, unless subscribeOn moves it. Every outcome, including a failure, ends
 * in a response, so a subscriber always gets a value and a failure is told only by error_code.
 */
package com.heytap.baselib.cloudctrl.request

import com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigItem
import com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigRequest
import com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigResponse
import com.heytap.baselib.cloudctrl.device.MatchConditions
import com.heytap.baselib.cloudctrl.observable.Observable
import com.heytap.baselib.net.ICloudHttpClient
import com.heytap.baselib.net.IRequest
import com.heytap.common.Logger

/**
 * Asks the cloud-config service which of the modules (with the versions held here) have newer
 * configs: a protobuf CheckUpdateConfigRequest POSTed to the update URL, answered by a
 * CheckUpdateConfigResponse. A failed request gives a response with the HTTP code (or -1) as
 * error code.
 */
class CheckUpdateRequest(
    private val client: ICloudHttpClient,
    private val logger: Logger,
    private val updateUrl: String,
    private val productId: Long,
    private val items: List<CheckUpdateConfigItem>,
    private val conditions: MatchConditions
) {
    /**
     * The request is built, sent and decoded anew for each subscriber. The answer is never cached.
     */
    fun requestUpdateConfig(): Observable<CheckUpdateConfigResponse> = Observable.just {
        // Brand, Android version and model fall back to this device's build values when the
        // conditions leave them unset. processName is not sent.
        val request = CheckUpdateConfigRequest(
            item_list = items,
            package_name = conditions.package_name,
            version_code = conditions.version_code,
            build_number = conditions.build_number,
            channel_id = conditions.channel_id,
            platform_brand = conditions.platform_brand,
            platform_os_version = conditions.platform_os_version,
            platform_android_version = conditions.platform_android_version,
            model = conditions.model,
            productId = productId,
            region_code = conditions.region_code,
            adg_model = conditions.adg_model,
            custom_params = conditions.custom_params
        )
        try {
            // This call blocks until the service answers or the client throws.
            val response = client.sendRequest(
                IRequest.Builder().url(updateUrl).post("application/x-protobuf", request.encode()).build()
            )
            val body = response.body()
            // A success code with no body also counts as a failure, and it reports the HTTP code.
            if (response.isSuccess && body != null) {
                CheckUpdateConfigResponse.ADAPTER.decode(body)
            } else {
                logger.w("CheckUpdate", "check update of $productId failed: ${response.code}")
                CheckUpdateConfigResponse(error_code = response.code)
            }
        } catch (e: Exception) {
            // An exception from sending or from decoding the body ends here, with error code -1.
            logger.w("CheckUpdate", "check update of $productId failed", e)
            CheckUpdateConfigResponse(error_code = -1)
        }
    }
}
