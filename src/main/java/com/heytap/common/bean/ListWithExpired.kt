/*
 * Pairs a nullable list with an expired flag; toString reports a null list as size 0.
 */
package com.heytap.common.bean

import java.util.Locale

class ListWithExpired<T> {
    var list: List<T>? = null
    var expired = false

    override fun toString(): String {
        val size = if (list == null) 0 else list!!.size
        return String.format(Locale.US, "size:%d, expired:%b", size, expired)
    }
}
