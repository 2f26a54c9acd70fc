/*
 * Holds an app build's channel id, build number, region, adg value and custom parameters, each
 * with a default, and compares instances by those five values. An internal productId is kept
 * beside them, and the hash is computed lazily and then cached.
 */
package com.heytap.baselib.cloudctrl.device

data class ApkBuildInfo @JvmOverloads constructor(
        val channelId: String = "0",
        val buildNo: String = "0",
        val region: String = "CN",
        val adg: Int = 0,
        val customParams: Map<String, String> = mutableMapOf()
) {
    /**
     * Evaluated once, on the first hashCode call, and then reused; it mixes productId and each
     * constructor value in steps of 37.
     */
    private val hashcode: Int by lazy {
        var result = (productId xor (productId ushr 32)).toInt()
        result = 37 * result + (adg xor (adg ushr 32))
        result = 37 * result + channelId.hashCode()
        result = 37 * result + buildNo.hashCode()
        result = 37 * result + region.hashCode()
        result = 37 * result + customParams.hashCode()
        result
    }

    internal var productId: Long = 0L
    override fun toString(): String {
        return "ApkBuildInfo(channelId=$channelId, buildNo=$buildNo, region=$region, adg=$adg, customParams=$customParams)"
    }

    override fun hashCode(): Int {
        return hashcode
    }

    /**
     * Checks identity first, then each constructor value in turn; productId takes no part.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
                || other is ApkBuildInfo
                && channelId == other.channelId
                && buildNo == other.buildNo
                && region == other.region
                && adg == other.adg
                && customParams == other.customParams
    }
}
