package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import java.security.SecureRandom

object MathUtils {
    private val random = SecureRandom()

    /** A random int in 0 until [bound]; 0 when [bound] is not positive. */
    fun random(bound: Int): Int = if (bound <= 0) 0 else random.nextInt(bound)

    /** One address drawn with probability its weight (at least 1) over the sum; null for none. */
    fun randomByWeight(list: List<IpInfo>): IpInfo? = list.toList().randomWeight().firstOrNull()
}
