package com.heytap.baselib.cloudctrl.device

import android.os.Build

/**
 * What the service matches configs on: process, region, app, build and channel, platform and
 * model (this device's when not given), device group and custom parameters.
 */
data class MatchConditions(
    val processName: String,
    val region_code: String,
    val package_name: String,
    val version_code: Int,
    val build_number: String,
    val channel_id: String,
    private val brand: String?,
    private val androidVersion: Int,
    val platform_os_version: String,
    private val deviceModel: String?,
    val adg_model: Int,
    val custom_params: Map<String, String>
) {
    val platform_brand: String
        get() = brand ?: Build.BRAND

    val platform_android_version: Int
        get() = if (androidVersion > 0) androidVersion else Build.VERSION.SDK_INT

    val model: String
        get() = deviceModel ?: Build.MODEL

    fun toMap(): Map<String, String> = mapOf(
        "process_name" to processName,
        "region_code" to region_code,
        "package_name" to package_name,
        "version_code" to version_code.toString(),
        "build_number" to build_number,
        "channel_id" to channel_id,
        "platform_brand" to platform_brand,
        "platform_android_version" to platform_android_version.toString(),
        "platform_os_version" to platform_os_version,
        "model" to model,
        "adg_model" to adg_model.toString()
    ) + custom_params

    /** The conditions sent with a check; a non-zero [dimen] goes along as custom parameter "dimen". */
    fun requestConditions(dimen: Int): MatchConditions =
        if (dimen == 0) this else copy(custom_params = custom_params + ("dimen" to dimen.toString()))
}
