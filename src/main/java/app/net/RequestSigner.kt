/*
 * Builds a SHA-256 hex request signature: buildQuery joins the parameters, ordered by key, into a
 * query string, and sign appends the secret and then the nonce before hashing.
 */
package app.net

import androidx.annotation.VisibleForTesting
import app.crypto.DigestHelper
import app.util.NullSafeCompare

object RequestSigner {
    @JvmStatic
    @VisibleForTesting
    fun buildQuery(paraMap: Map<String, String>): String {
        val buf = StringBuilder()
        paraMap.toList().sortedWith { o, o1 -> NullSafeCompare.compareNullable(o.first, o1.first) }
            .forEach { p ->
                val key = p.first
                val value = p.second
                // Pairs with a blank key or value are left out, so {a=1, b=" "} gives "a=1".
                if (key.isNotBlank() && value.isNotBlank()) {
                    buf.append(key).append("=").append(value).append("&")
                }
            }

        var buff = buf.toString()
        if (buff.isNotEmpty()) {
            // Drops the trailing '&'; an empty or all-blank map yields an empty string.
            buff = buff.substring(0, buff.length - 1)
        }
        return buff
    }

    @JvmStatic
    fun sign(mapNew: Map<String, String>, nonce: Int, appsrt: String): String {
        val result = buildQuery(mapNew) + appsrt + nonce
        return DigestHelper.sha256Hex(result)
    }
}
